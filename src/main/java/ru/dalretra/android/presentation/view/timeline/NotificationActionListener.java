/*
 * Click callbacks for title, subtitle, amount and date, each receiving a string id.
 */
package ru.dalretra.android.presentation.view.timeline;

public interface NotificationActionListener {
    void onTitleClick(String id);
    void onSubtitleClick(String id);

    void onAmountClick(String id);

    void onDateClick(String id);
}
