/*
 * View contract for the QR screen: close it, hide progress, or show the camera or the result.
 */
package ru.dalretra.android.viper.modules.qrcodeparser;

import mvp.PresenterView;

public interface QrCodeParserView extends PresenterView {
    void close();

    void hideProgress();

    void showCamera();

    void showResult();
}
