/*
 * Screen commands: open or remove a marker by ID, close it, toggle loading, and show the empty
 * state.
 */
package ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist;

public interface ExpiredReminderMarkerView {
    void openMarker(String id);

    void showLoading();

    void hideLoading();

    void removeMarker(String id);

    void showEmptyState();

    void closeMarker();
}
