/*
 * Opens the bound Navigator with StackOperations.DEFAULT as a no-argument callback; it extends
 * AdaptedFunctionReference rather than FunctionReferenceImpl.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.payee

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.Navigator
import unnamed.StackCallback
import unnamed.StackOperations

internal class PayeeCategoryTaskNavigationPayeeCategoryTaskClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The receiver must be a Navigator, and each call builds a new StackCallback.
     */
    override fun invoke() {
        (receiver as Navigator).open(StackOperations.DEFAULT, StackCallback(3))
    }
}
