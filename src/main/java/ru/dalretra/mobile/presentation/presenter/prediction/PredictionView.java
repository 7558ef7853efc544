/*
 * Shows a single FreeMoneyNotificationState as the prediction.
 */
package ru.dalretra.mobile.presentation.presenter.prediction;

import prediction.FreeMoneyNotificationState;

public interface PredictionView {
    void showPrediction(FreeMoneyNotificationState state);
}
