/*
 * Listener notified through onUpdate, with no arguments, when reports update.
 */
package ru.dalretra.mobile.domain.interactor.report;

public interface ReportCallback {
    void onUpdate();
}
