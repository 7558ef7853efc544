/*
 * Display callbacks for the expired-reminder list: a title, details at an IndexPath, a loading
 * flag, PlannedOperationVO items with an UpdateBatch, and a count.
 */
package ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist;

import java.util.List;

import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO;
import tableview.IndexPath;
import tableview.UpdateBatch;

public interface ExpiredReminderMarkerOutput {
    void showMarkerTitle(String title);

    void showMarkerDetails(IndexPath indexPath);

    void setLoading(boolean isLoading);

    void showMarkers(List<PlannedOperationVO> items, UpdateBatch changes);

    void showCount(int count);
}
