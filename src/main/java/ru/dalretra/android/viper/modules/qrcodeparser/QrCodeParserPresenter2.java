/*
 * Presenter contract that receives each scanned code as a string.
 */
package ru.dalretra.android.viper.modules.qrcodeparser;

import mvp.Presenter;

public interface QrCodeParserPresenter2 extends Presenter {
    void onCodeScanned(String code);
}
