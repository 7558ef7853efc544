package ru.dalretra.mobile.presentation.presenter.tagpicker;

import java.util.List;

import tableview.UpdateBatch;

/**
 * Tag lists arrive as raw Lists; the grouped and filtered forms carry an UpdateBatch for in-place
 * changes.
 */
public interface TagPickerView {
    void showRecentTags(List tags);

    void showGroupedTags(List tags, UpdateBatch batch);

    void showFilteredTags(List tags, UpdateBatch batch);

    void showSelectedTags(List tags);

    void showTags(List tags);

    void showNoTags();
}
