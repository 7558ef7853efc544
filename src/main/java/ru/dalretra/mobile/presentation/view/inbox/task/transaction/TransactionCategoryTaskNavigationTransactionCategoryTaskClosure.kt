/*
 * Builds a no-argument callback from NavStack.open. Because the signatures differ, the callback
 * supplies the arguments itself: the stored NavStack and TaskDestination.Root.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.transaction

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.NavStack
import unnamed.NavigationOptions
import unnamed.TaskDestination

// Adapted reference to NavStack.open with fixed arguments
internal class TransactionCategoryTaskNavigationTransactionCategoryTaskClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The caller cannot choose the target. A new NavigationOptions(7) is created on every
     * invocation.
     */
    override fun invoke() {
        (receiver as NavStack).open(TaskDestination.Root, NavigationOptions(7))
    }
}
