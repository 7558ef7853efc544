package ru.dalretra.mobile.domain.interactor.userinfo

interface UserInfoInteractorOutput {
    fun updateUserInfo(userVO: UserVO)
}
