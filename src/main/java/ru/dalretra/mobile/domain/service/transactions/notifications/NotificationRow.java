/*
 * Subclass of the timeline row builder for notification rows that adds no members.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications;

import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder;

public abstract class NotificationRow extends TimelineRowBuilder {
}
