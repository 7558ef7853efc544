/*
 * Bound function reference that, for each navigation context, builds a coroutine scope on
 * Dispatchers.Main.immediate and returns a new MessagesModule on it.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import unnamed.MessagesModule
import unnamed.NavigationContext
import unnamed.ScopeFactory

internal class MainActivityOnCreateClosure4x1x1x9x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (NavigationContext) -> Any {

    override fun invoke(navigationContext: NavigationContext): Any {
        // A new scope is made per call, so no two returned modules share one.
        val scope = ScopeFactory.create(null, 1, null, Dispatchers.Main.immediate, navigationContext)
        return MessagesModule(scope)
    }
}
