/*
 * Outcome listener for the QR flow: either a ready transaction or a cancellation.
 */
package ru.dalretra.android.viper.modules.qrcodeparser;

import ru.dalretra.android.tableobjects.Transaction;

public interface QrCodeParserListener {
    void onCancelled();

    void onTransactionReady(Transaction transaction);
}
