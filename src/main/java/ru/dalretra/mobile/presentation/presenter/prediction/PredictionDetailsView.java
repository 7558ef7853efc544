/*
 * Details screen contract: one FreeMoneyNotificationState, a PredictionList, and a loading
 * indicator with paired show and hide calls.
 */
package ru.dalretra.mobile.presentation.presenter.prediction;

import prediction.FreeMoneyNotificationState;
import prediction.PredictionList;

public interface PredictionDetailsView {
    void showPredictionDetails(FreeMoneyNotificationState state);
    void showPredictionList(PredictionList predictions);
    void showLoading();
    void hideLoading();
}
