package ru.dalretra.android.viper.modules.qrcodeparser;

import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionReceipt;

import sb.a_2;
import sb.n_2;

/**
 * Turns scanned QR text and receipts into transactions.
 */
public interface QrCodeParserInteractor2 {

    public a_2 createTransaction(Transaction transaction);
    /**
     * The boolean is passed through to the parse along with the scanned text.
     */
    public n_2 parseQrCode(String str, boolean z);
    public n_2 parseReceipt(TransactionReceipt transactionReceipt, String str);
}
