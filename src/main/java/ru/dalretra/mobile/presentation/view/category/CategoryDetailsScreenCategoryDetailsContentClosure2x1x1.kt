/*
 * Forwards a no-argument call to the bound listener's onBack callback. The stored receiver is cast
 * first to the holder type and then to the listener, so it must implement both or the call throws.
 */
package ru.dalretra.mobile.presentation.view.category

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.CategoryDetailsListener
import unnamed.CategoryDetailsListenerHolder

internal class CategoryDetailsScreenCategoryDetailsContentClosure2x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {

    override fun invoke() {
        val receiver = this.receiver as CategoryDetailsListenerHolder

        (receiver as CategoryDetailsListener).onBack.invoke()
    }
}
