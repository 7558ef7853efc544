package ru.dalretra.mobile.presentation.presenter.userinfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.userinfo.UserInfoInteractorInput
import ru.dalretra.mobile.domain.interactor.userinfo.UserInfoInteractorOutput
import ru.dalretra.mobile.domain.interactor.userinfo.UserVO
import delegates.weak as b
import sh.c_2

class UserInfoPresenter(
        private val interactor: UserInfoInteractorInput,
        private val scope: CoroutineScope
) : UserInfoViewOutput, UserInfoInteractorOutput {
    /**
     * The view is nullable and read at the moment each launched coroutine runs, so a view detached
     * in the meantime silently receives nothing.
     */
    var view: UserInfoViewInput? by b()

    override fun updateUserInfo(userVO: UserVO) {
        scope.launch { view?.showUser(userVO) }
    }

    override fun onAddTelegramBotClick() {
        scope.launch {
            val r = interactor.addTelegramBot()
            // Only the c_2.b_2 result reaches the view; other results are dropped here.
            if (r is c_2.b_2) {
                view?.showEmail(r.a())
            }
        }
    }

    override fun onLogoutConfirmed() {
        scope.launch {
            interactor.logout()
            // Runs only after logout() returns, so the view never shows the logged-out state while
            // logout is still in progress.
            view?.showLoggedOut()
        }
    }

    override fun onLogoutClick() {
        scope.launch { view?.showProgress(interactor.confirmLogout()) }
    }

    override fun onSubscriptionPurchase() {
        scope.launch { view?.showUser(interactor.getUser()) }
    }

    override fun onStart() {
        scope.launch { view?.showUser(interactor.getUser()) }
    }
}
