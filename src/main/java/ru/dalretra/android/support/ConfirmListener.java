/*
 * Callback pair for a yes/no confirmation, one method per answer.
 */
package ru.dalretra.android.support;

public interface ConfirmListener {

    void onNo();


    void onYes();
}
