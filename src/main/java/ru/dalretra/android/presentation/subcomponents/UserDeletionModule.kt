/*
 * Builds the account deletion interactor from the repository, user and auth services and a
 * background context. It also builds a view model that takes that interactor along with localized
 * strings and the module's coroutine scope. The interactor is created first. The view model
 * accepts any UserDeletionInteractorInterface, and no link is set back from interactor to view
 * model.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.userdeletion.UserDeletionInteractor
import ru.dalretra.mobile.domain.interactor.userdeletion.UserDeletionInteractorInterface
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.auth.AuthService
import ru.dalretra.mobile.domain.service.user.UserService
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionViewModel

class UserDeletionModule(
    private val scope: CoroutineScope
) {
    fun createUserDeletionInteractor(
        repository: Repository,
        userService: UserService,
        authService: AuthService,
        backgroundContext: CoroutineContext
    ): UserDeletionInteractorInterface {
        return UserDeletionInteractor(
            repository,
            userService,
            authService,
            backgroundContext
        )
    }

    fun createUserDeletionViewModel(
        interactor: UserDeletionInteractorInterface,
        resources: LocalizedStrings
    ): UserDeletionViewModel {
        // This view model takes the scope last, unlike AuthViewModel and
        // WizardSmsParsingViewModel, which take it first.
        return UserDeletionViewModel(
            interactor,
            resources,
            scope
        )
    }
}
