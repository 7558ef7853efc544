/*
 * Bound function reference whose invoke ignores both the navigation context and the receiver and
 * returns a PlainModule.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.NavigationContext
import unnamed.PlainModule

internal class MainActivityOnCreateClosure4x1x1x7x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (NavigationContext) -> Any {

    override fun invoke(navigationContext: NavigationContext): Any {
        // A new instance is created on every call, so no state is shared between calls.
        return PlainModule()
    }
}
