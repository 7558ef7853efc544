package ru.dalretra.mobile.domain.interactor.search;

import java.util.List;

import tableview.UpdateBatch;

/**
 * Колбек для получения результатов поиска
 */
public interface SearchResultCallback {
    /**
     * The batch describes how the results differ from the previous list.
     */
    void onResults(List results, UpdateBatch batch);
}
