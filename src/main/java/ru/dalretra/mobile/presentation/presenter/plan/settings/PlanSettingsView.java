/*
 * Receives a mode choice as an int and a done click.
 */
package ru.dalretra.mobile.presentation.presenter.plan.settings;

public interface PlanSettingsView {
    void onModeSelected(int mode);
    void onDoneClicked();
}
