/*
 * RxJava contract for QR receipts. parseQrCode can force a refresh, parseReceipt works from an
 * existing receipt plus a code, and createTransaction reports only completion or error.
 */
package ru.dalretra.android.viper.modules.qrcodeparser;

import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionReceipt;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface QrCodeParserInteractor2 {

    public Completable createTransaction(Transaction transaction);
    public Single parseQrCode(String qrCode, boolean forceRefresh);
    public Single parseReceipt(TransactionReceipt transactionReceipt, String qrCode);
}
