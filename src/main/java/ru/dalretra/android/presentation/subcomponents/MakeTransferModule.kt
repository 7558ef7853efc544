/*
 * Builds the transfer presenter for the stored view and scope from a MakeTransferInteractor2. When
 * that is the concrete MakeTransferInteractor, it sets the interactor's output to the presenter so
 * the two reference each other.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferInteractor
import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferInteractor2
import ru.dalretra.mobile.presentation.presenter.maketransfer.MakeTransferActions
import ru.dalretra.mobile.presentation.presenter.maketransfer.MakeTransferPresenter
import ru.dalretra.mobile.presentation.presenter.maketransfer.MakeTransferView

class MakeTransferModule(private val view: MakeTransferView, private val scope: CoroutineScope) {
    fun createPresenter(interactor: MakeTransferInteractor2): MakeTransferActions {
        val presenter = MakeTransferPresenter(interactor, scope)
        presenter.view = view
        // Other MakeTransferInteractor2 implementations keep no link to the presenter.
        if (interactor is MakeTransferInteractor) interactor.output = presenter
        return presenter
    }
}
