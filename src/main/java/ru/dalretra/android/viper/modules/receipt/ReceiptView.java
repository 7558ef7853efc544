/*
 * View contract for receipts. It toggles choose, split and edit, sets the title and mode, and
 * shows progress, an empty state or items with a table UpdateBatch.
 */
package ru.dalretra.android.viper.modules.receipt;

import java.util.List;

import mvp.PresenterView;

import tableview.UpdateBatch;

public interface ReceiptView extends PresenterView {
    public void setChooseEnabled(boolean enabled);

    public void setEditable(boolean editable);

    public void setSplitEnabled(boolean enabled);

    public void setTitle(String qrCode);

    public void setViewMode(ReceiptViewMode receiptViewMode, String title);

    public void showEmptyState();

    public void showProgress();

    public void showReceiptItems(List<ReceiptVO> list, UpdateBatch updateBatch);
}
