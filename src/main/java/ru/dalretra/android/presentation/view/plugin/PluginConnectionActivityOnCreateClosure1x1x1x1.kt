/*
 * A function object that turns a ScopeContext into a ConnectionListViewModel. invoke builds a
 * coroutine scope from the context and passes it to the view model's constructor.
 */
package ru.dalretra.android.presentation.view.plugin

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import unnamed.ConnectionListViewModel
import unnamed.CoroutineScopes
import unnamed.ScopeContext

// Creates the view model on a main-thread scope
internal class PluginConnectionActivityOnCreateClosure1x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (ScopeContext) -> ConnectionListViewModel {
    override fun invoke(context: ScopeContext): ConnectionListViewModel {
        // Main.immediate runs work at once when already on the main thread instead of posting it.
        val scope = CoroutineScopes.create(null, 1, null, Dispatchers.Main.immediate, context)
        return ConnectionListViewModel(scope)
    }
}
