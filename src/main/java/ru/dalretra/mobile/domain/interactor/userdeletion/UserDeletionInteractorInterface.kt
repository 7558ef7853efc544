package ru.dalretra.mobile.domain.interactor.userdeletion

import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionAccount

interface UserDeletionInteractorInterface {
    fun logout()

    suspend fun deleteUser()

    suspend fun fetchUser(): RestoreSubscriptionAccount
}
