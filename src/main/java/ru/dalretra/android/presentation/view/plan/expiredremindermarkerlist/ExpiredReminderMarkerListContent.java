/*
 * Abstract class with no members; it holds no state and cannot be instantiated.
 */
package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist;

public abstract class ExpiredReminderMarkerListContent {}
