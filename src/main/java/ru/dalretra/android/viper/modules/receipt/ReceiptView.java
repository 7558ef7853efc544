package ru.dalretra.android.viper.modules.receipt;

import java.util.List;

import mvp.PresenterView;

import tableview.UpdateBatch;

/**
 * Receipt screen contract; items come with an UpdateBatch so the list can apply incremental
 * updates.
 */
public interface ReceiptView extends PresenterView {
    public void setChooseEnabled(boolean z);

    public void setEditable(boolean z);

    public void setSplitEnabled(boolean z);

    public void setTitle(String str);

    /**
     * The string goes along with the mode change to the view.
     */
    public void setViewMode(ReceiptViewMode receiptViewMode, String str);

    public void showEmptyState();

    public void showProgress();

    public void showReceiptItems(List<ReceiptVO> list, UpdateBatch updateBatch);
}
