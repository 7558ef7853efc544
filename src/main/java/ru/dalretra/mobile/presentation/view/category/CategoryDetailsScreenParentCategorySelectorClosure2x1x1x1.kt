/*
 * Acts as a no-argument callback that clears the parent category choice by passing null to
 * selectParentCategory on the bound listener's presenter.
 */
package ru.dalretra.mobile.presentation.view.category

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.CategoryDetailsListener
import unnamed.CategoryDetailsListenerHolder

internal class CategoryDetailsScreenParentCategorySelectorClosure2x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {

    override fun invoke() {
        // The receiver must be both holder and listener, or one of the two casts throws.
        val receiver = this.receiver as CategoryDetailsListenerHolder

        (receiver as CategoryDetailsListener).presenter.selectParentCategory(null)
    }
}
