/*
 * A no-argument function object that passes a dismissal to its ReminderMarkerActionsFragment's
 * actions presenter.
 */
package ru.dalretra.android.presentation.view.remindermarkeractions

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.ReminderMarkerActionsFragment

internal class ReminderMarkerActionsFragmentOnCreateViewClosure1x1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val fragment = receiver as ReminderMarkerActionsFragment
        // When canShowActions is false, onDismiss is not called and invoke does nothing.
        if (fragment.canShowActions) {
            fragment.actionsPresenter.onDismiss()
        }
    }
}
