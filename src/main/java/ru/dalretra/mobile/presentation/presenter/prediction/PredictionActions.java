/*
 * A start event and a changed FreeMoneyNotificationState from the prediction screen.
 */
package ru.dalretra.mobile.presentation.presenter.prediction;

import prediction.FreeMoneyNotificationState;

public interface PredictionActions {
    void onStart();
    void onPredictionChanged(FreeMoneyNotificationState state);
}
