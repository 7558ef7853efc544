/*
 * Builds the same kind of dispatch callback as the one that sends code 1, but this one sends
 * CategoryPresenterAction with code 2. The presenter comes from the bound receiver at each invoke
 * and is not captured at construction.
 */
package ru.dalretra.mobile.presentation.view.category

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.category.CategoryPresenterAction
import unnamed.CategoryDetailsListener
import unnamed.CategoryDetailsListenerHolder

internal class CategoryDetailsScreenCategoryDetailsContentClosure2x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {

    override fun invoke() {
        val receiver = this.receiver as CategoryDetailsListenerHolder

        val presenter = (receiver as CategoryDetailsListener).presenter
        presenter.dispatch(CategoryPresenterAction(presenter, 2))
    }
}
