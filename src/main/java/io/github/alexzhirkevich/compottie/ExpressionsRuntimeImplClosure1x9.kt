/*
 * Exposes the runtime's merge operation as a suspending function over the runtime and an argument
 * list.
 */
package io.github.alexzhirkevich.compottie

import unnamed.ExpressionValue
import unnamed.ExpressionsRuntime

internal class ExpressionsRuntimeImplClosure1x9 : suspend (ExpressionsRuntime, List<ExpressionValue>) -> Any? {

    // Merges the first two arguments
    override suspend fun invoke(
        runtime: ExpressionsRuntime,
        args: List<ExpressionValue>
    ): Any? {
        // Fewer than two arguments makes indexing throw; any beyond the second are ignored.
        return runtime.merge(args[0], args[1])
    }
}
