/*
 * Acts as a no-argument callback that dispatches a CategoryPresenterAction built from the
 * presenter and the code 1.
 */
package ru.dalretra.mobile.presentation.view.category

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.category.CategoryPresenterAction
import unnamed.CategoryDetailsListener
import unnamed.CategoryDetailsListenerHolder

internal class CategoryDetailsScreenCategoryDetailsBodyClosure2x1x5x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {

    override fun invoke() {
        val receiver = this.receiver as CategoryDetailsListenerHolder

        // The presenter is read from the bound receiver on every call. That receiver must
        // implement both the holder and the listener types, or a cast throws before dispatch.
        val presenter = (receiver as CategoryDetailsListener).presenter
        presenter.dispatch(CategoryPresenterAction(presenter, 1))
    }
}
