/*
 * Builds a WrappedAction around a ViewModelCallback and runs it through the view model's execute,
 * all as a no-argument callback bound to a PayeeCategoryTaskViewModel.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.payee

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.inbox.task.payee.PayeeCategoryTaskViewModel
import unnamed.ViewModelCallback
import unnamed.WrappedAction

internal class PayeeCategoryTaskContentScreenPayeeCategoryTaskContentScreenClosure4x1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        // The receiver must be a PayeeCategoryTaskViewModel, or this cast throws
        // ClassCastException.
        val viewModel = receiver as PayeeCategoryTaskViewModel
        // The same view model instance goes into both ViewModelCallback and the WrappedAction's
        // last argument.
        viewModel.execute(WrappedAction(9, ViewModelCallback(viewModel, 6), viewModel))
    }
}
