/*
 * A function object that creates a ReminderMarkerActionsViewModel from a ScopeContext. invoke
 * builds a coroutine scope from the context and hands it to the view model's constructor.
 */
package ru.dalretra.android.presentation.view.remindermarkeractions

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import unnamed.CoroutineScopes
import unnamed.ReminderMarkerActionsViewModel
import unnamed.ScopeContext

// Creates the view model on a main-thread scope
internal class ReminderMarkerActionsFragmentOnCreateViewClosure1x1x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (ScopeContext) -> ReminderMarkerActionsViewModel {
    override fun invoke(context: ScopeContext): ReminderMarkerActionsViewModel {
        // Main.immediate avoids re-posting work when already on the main thread, so a new view
        // model is constructed on every call.
        val scope = CoroutineScopes.create(null, 1, null, Dispatchers.Main.immediate, context)
        return ReminderMarkerActionsViewModel(scope)
    }
}
