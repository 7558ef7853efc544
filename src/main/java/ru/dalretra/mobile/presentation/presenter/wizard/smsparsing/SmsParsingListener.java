/*
 * Single-method callback with no arguments or result, for implementers.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.smsparsing;

public interface SmsParsingListener {

    void onSmsParsingDone();
}
