/*
 * Feeds loaded payee items into the view model by wrapping them in an UpdateItemsAction inside a
 * WrappedAction and running it through execute.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.payee

import ru.dalretra.mobile.presentation.presenter.inbox.task.UpdateItemsAction
import ru.dalretra.mobile.presentation.presenter.inbox.task.payee.PayeeCategoryTaskViewModel
import unnamed.PayeeCategoryTaskLoaded
import unnamed.WrappedAction

internal class PayeeCategoryTaskNavigationPayeeCategoryTaskClosure2x4x1(private val viewModel: PayeeCategoryTaskViewModel) :
    suspend (PayeeCategoryTaskLoaded) -> Unit {

    override suspend fun invoke(loaded: PayeeCategoryTaskLoaded) {
        // Only loaded.items is read, and the view model is passed both to the update action and as
        // the wrapper's last argument.
        viewModel.execute(WrappedAction(9, UpdateItemsAction(viewModel, loaded.items), viewModel))
    }
}
