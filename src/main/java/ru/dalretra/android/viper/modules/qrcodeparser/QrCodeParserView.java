package ru.dalretra.android.viper.modules.qrcodeparser;

import mvp.BaseView;

/**
 * Camera and result screen contract for QR scanning.
 */
public interface QrCodeParserView extends BaseView {
    void close();

    void hideProgress();

    void showCamera();

    void showResult();
}
