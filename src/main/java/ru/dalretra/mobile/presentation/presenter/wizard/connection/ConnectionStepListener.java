/*
 * Callback contract with one no-argument, void method for implementers.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.connection;

public interface ConnectionStepListener {

    void onStepChanged();
}
