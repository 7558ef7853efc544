/*
 * Supplies notification content for the timeline: a row built from an account balance difference,
 * a banner and a list of notifications for a given date, and a check of whether an id is
 * dismissed.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications;

import java.util.List;

import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder;
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerNotification;
import ru.dalretra.mobile.platform.PlatformDate;

public interface NotificationSource {
    TimelineRowBuilder createNotificationRow(PendingBalanceDiffNotification.AccountBalanceDiff accountBalanceDiff);

    BannerNotification createBanner(PlatformDate platformDate);

    List loadNotifications(PlatformDate platformDate);

    boolean isDismissed(String id);
}
