/*
 * Builds the family users interactor and its presenter, then wires them together for the
 * FamilyAccessView and coroutine scope given at construction. The interactor is made first and
 * then handed to createFamilyUsersPresenter.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyAccessInteractor
import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyUsersInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.user.UserService
import ru.dalretra.mobile.presentation.presenter.familyaccess.FamilyAccessPresenter
import ru.dalretra.mobile.presentation.presenter.familyaccess.FamilyAccessView
import ru.dalretra.mobile.presentation.presenter.familyaccess.FamilyUsersPresenter

class FamilyUsersModule(
    private val view: FamilyAccessView,
    private val scope: CoroutineScope
) {
    fun createFamilyUsersInteractor(
        repository: Repository,
        userService: UserService,
        backgroundContext: CoroutineContext
    ): FamilyAccessInteractor {
        return FamilyUsersInteractor(
            repository,
            userService,
            backgroundContext
        )
    }

    fun createFamilyUsersPresenter(interactor: FamilyAccessInteractor): FamilyAccessPresenter {
        val presenter = FamilyUsersPresenter(
            interactor,
            scope
        )
        // The view is set before the interactor gets its output. The output is set only when the
        // interactor is a FamilyUsersInteractor. Any other FamilyAccessInteractor gets a presenter
        // with a view, but no link back from the interactor.
        presenter.view = view
        if (interactor is FamilyUsersInteractor) (interactor as FamilyUsersInteractor)
            .output = presenter
        return presenter
    }
}
