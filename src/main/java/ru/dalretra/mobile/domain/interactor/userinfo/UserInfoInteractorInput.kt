package ru.dalretra.mobile.domain.interactor.userinfo

import ru.dalretra.mobile.util.Either

interface UserInfoInteractorInput {
    suspend fun getUser(): UserVO

    suspend fun addTelegramBot(): Either<Unit, String?>

    suspend fun confirmLogout(): Boolean

    fun logout()
}

/**
 * The name the injection code gives the same interface.
 */
typealias UserInfoInteractor2 = UserInfoInteractorInput
