/*
 * Relays interactor results to a weakly held view. Each handler launches a coroutine in the
 * supplied scope, calls the interactor there and then passes the result to the view. The view only
 * receives it if it is still set at that moment.
 */
package ru.dalretra.mobile.presentation.presenter.userinfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.userinfo.UserInfoInteractorInput
import ru.dalretra.mobile.domain.interactor.userinfo.UserInfoInteractorOutput
import ru.dalretra.mobile.domain.interactor.userinfo.UserVO
import delegates.weak
import ru.dalretra.mobile.util.Either

class UserInfoPresenter(
        private val interactor: UserInfoInteractorInput,
        private val scope: CoroutineScope
) : UserInfoPresenter2, UserInfoInteractorOutput {
    /**
     * Every use goes through view?., so while the view is null, results are discarded without
     * error.
     */
    var view: UserInfoView? by weak()

    override fun updateUserInfo(userVO: UserVO) {
        scope.launch { view?.showUser(userVO) }
    }

    override fun onEmailClick() {
        scope.launch {
            val r = interactor.addTelegramBot()
            // Only a Right result reaches the view; other results are dropped here.
            if (r is Either.Right) {
                view?.showEmail(r.value)
            }
        }
    }

    override fun onPasswordClick() {
        scope.launch {
            // showLoggedOut is called only after logout() returns, since both run in order in one
            // coroutine.
            interactor.logout()
            view?.showLoggedOut()
        }
    }

    override fun onLogoutClick() {
        scope.launch { view?.showProgress(interactor.confirmLogout()) }
    }

    override fun onDeleteClick() {
        // Same path as onStart: fetches the user and shows it.
        scope.launch { view?.showUser(interactor.getUser()) }
    }

    override fun onStart() {
        scope.launch { view?.showUser(interactor.getUser()) }
    }
}
