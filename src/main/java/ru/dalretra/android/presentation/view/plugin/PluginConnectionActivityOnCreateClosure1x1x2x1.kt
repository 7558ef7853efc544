/*
 * Maps a ScopeContext to a ConnectionSettingsViewModel. Each invoke builds a coroutine scope from
 * the given context and constructs a new view model around it.
 */
package ru.dalretra.android.presentation.view.plugin

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import unnamed.ConnectionSettingsViewModel
import unnamed.CoroutineScopes
import unnamed.ScopeContext

// Creates the view model on a main-thread scope
internal class PluginConnectionActivityOnCreateClosure1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (ScopeContext) -> ConnectionSettingsViewModel {
    override fun invoke(context: ScopeContext): ConnectionSettingsViewModel {
        // Main.immediate skips re-dispatching when the caller is already on the main thread.
        val scope = CoroutineScopes.create(null, 1, null, Dispatchers.Main.immediate, context)
        return ConnectionSettingsViewModel(scope)
    }
}
