package ru.dalretra.android.viper.modules.receipt;

import changes.ChangeModifier;

/**
 * Reports dismissal or the receipt change chosen by the user.
 */
public interface ReceiptCallback {
    void onDismiss();

    void onReceiptSelected(ChangeModifier changeModifier);
}
