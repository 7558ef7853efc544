/*
 * Wraps a one-argument callback so each incoming value becomes a presenter dispatch. The value is
 * cast to CategoryDetailsEvent and placed in an IndexedTask (16) together with the presenter of
 * the bound listener.
 */
package ru.dalretra.mobile.presentation.view.category

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CategoryDetailsEvent
import unnamed.CategoryDetailsListener
import unnamed.CategoryDetailsListenerHolder
import unnamed.IndexedTask

internal class CategoryDetailsScreenCategoryDetailsBodyClosure2x1x4(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), BalanceCorrectionTypeCallback {

    override fun invoke(p1: Any?) {
        // A value of any other type throws ClassCastException here, so nothing is dispatched for
        // it.
        val p1 = p1 as CategoryDetailsEvent
        val receiver = this.receiver as CategoryDetailsListenerHolder

        val presenter = (receiver as CategoryDetailsListener).presenter
        presenter.dispatch(IndexedTask(16, presenter, p1))
    }
}
