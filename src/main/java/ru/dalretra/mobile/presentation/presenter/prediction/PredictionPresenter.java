/*
 * Supplies a title and attaches or detaches a given PredictionDetailsView instance.
 */
package ru.dalretra.mobile.presentation.presenter.prediction;

public interface PredictionPresenter {
    String getTitle();
    void attachView(PredictionDetailsView view);
    void detachView(PredictionDetailsView view);
}
