package ru.dalretra.mobile.domain.interactor.payoffnotification

import ru.dalretra.mobile.platform.PlatformDate

interface PayOffNotificationInteractorInput {
    suspend fun isEnabled(): Boolean

    suspend fun getNotifications(date: PlatformDate): List<PayOffNotification>
}
