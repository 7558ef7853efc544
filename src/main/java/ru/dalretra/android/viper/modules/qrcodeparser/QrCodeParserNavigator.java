/*
 * Navigation contract with one step that shows a parsed result string.
 */
package ru.dalretra.android.viper.modules.qrcodeparser;

public interface QrCodeParserNavigator {
    void showParsedResult(String result);
}
