package ru.dalretra.android.presentation.view.settings.notificationsettings

import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettings

// The names the notification settings screen reads the settings under.
internal val NotificationSettings.transactions get() = transactionNotifications
internal val NotificationSettings.financialHealth get() = financialHealthNotifications
internal val NotificationSettings.freeMoney get() = freeMoneyNotifications
internal val NotificationSettings.reminder get() = reminderNotifications
internal val NotificationSettings.payOff get() = payOffNotifications
internal val NotificationSettings.freeMoneyForToday get() = freeMoneyForTodayNotifications
