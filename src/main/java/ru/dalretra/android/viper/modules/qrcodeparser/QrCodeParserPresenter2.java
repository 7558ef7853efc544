package ru.dalretra.android.viper.modules.qrcodeparser;

import mvp.BasePresenter;

/**
 * Receives raw scanned text from the camera.
 */
public interface QrCodeParserPresenter2 extends BasePresenter {
    void onCodeScanned(String str);
}
