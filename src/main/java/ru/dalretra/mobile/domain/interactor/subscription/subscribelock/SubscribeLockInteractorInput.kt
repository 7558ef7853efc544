package ru.dalretra.mobile.domain.interactor.subscription.subscribelock

interface SubscribeLockInteractorInput {
    suspend fun isLocked(): Boolean

    suspend fun getLockedFeature(): SubscribeUnlockVO

    suspend fun getLockDetails(): SubscribeLockVO
}
