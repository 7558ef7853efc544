/*
 * A function object producing a SyncSettingsViewModel from a ScopeContext. invoke wraps the
 * context in a coroutine scope and constructs the view model with it.
 */
package ru.dalretra.android.presentation.view.plugin

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import unnamed.CoroutineScopes
import unnamed.ScopeContext
import unnamed.SyncSettingsViewModel

// Creates the view model on a main-thread scope
internal class PluginConnectionActivityOnCreateClosure1x1x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (ScopeContext) -> SyncSettingsViewModel {
    override fun invoke(context: ScopeContext): SyncSettingsViewModel {
        // Main.immediate executes work directly if already on the main thread.
        val scope = CoroutineScopes.create(null, 1, null, Dispatchers.Main.immediate, context)
        return SyncSettingsViewModel(scope)
    }
}
