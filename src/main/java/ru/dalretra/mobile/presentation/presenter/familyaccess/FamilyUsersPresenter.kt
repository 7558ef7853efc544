/*
 * Keeps an in-memory member list that `onStart` loads, changes it from interactor results, and
 * redraws the view after each change. Each action runs as a coroutine in `scope`, wraps its
 * interactor call in showLoading/hideLoading, and reads `view` on resume. If the view has been
 * detached by then, all output is skipped. `users` stays null until the load finishes or a first
 * entry is added.
 */
package ru.dalretra.mobile.presentation.presenter.familyaccess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyAccessInteractor
import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyAccessMarker
import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyUserVO
import delegates.DelegateFactory
import ru.dalretra.mobile.util.Either

class FamilyUsersPresenter(
        private val interactor: FamilyAccessInteractor,
        private val scope: CoroutineScope
) : FamilyAccessPresenter, FamilyAccessMarker {

    private var users: MutableList<FamilyUserVO>? = null

    override fun removeUser(user: FamilyUserVO) {
        scope.launch {
            view?.showLoading()
            val result = interactor.inviteMember(user)
            view?.hideLoading()
            // A Left result, or a call made before the list exists, changes nothing and shows no
            // error.
            if (result is Either.Right && users != null) {
                users!!.remove(user)
                view?.showMembers(users!!)
            }
        }
    }

    override fun onEmailEntered(email: String) {
        scope.launch {
            view?.showLoading()
            val result = interactor.removeMember(email)
            view?.hideLoading()
            when (result) {
                is Either.Left -> view?.showCreateUserError(result.value)
                else -> {
                    // The list is created on demand so that an entry added before the load
                    // finishes is still shown; `onStart` then replaces it with the loaded list.
                    if (users == null) {
                        users = ArrayList()
                    }
                    users!!.add((result as Either.Right<FamilyUserVO>).value)
                    view?.showMembers(users!!)
                    view?.showUsers()
                }
            }
        }
    }

    var view: FamilyAccessView? by DelegateFactory()

    override fun onStart() {
        scope.launch {
            // A mutable copy is stored so later add and remove calls can edit it in place.
            users = interactor.loadMembers().toMutableList()
            view?.showMembers(users!!)
        }
    }
}
