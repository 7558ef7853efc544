/*
 * Callbacks the wizard connection screen exposes: showing a given data entry method, plus the
 * connecting, connected and error displays.
 */
package ru.dalretra.android.presentation.view.wizard.connection;

import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState;

public interface WizardConnectionView {

    void showDataEntryMethod(WizardConnectionViewState.DataEntryMethod method);

    void showConnecting();

    void showConnected();

    void showConnectionError();
}
