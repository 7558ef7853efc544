/*
 * Exposes the runtime's combine operation as a suspending function value over an argument list.
 */
package io.github.alexzhirkevich.compottie

import unnamed.ExpressionValue
import unnamed.ExpressionsRuntime

internal class ExpressionsRuntimeImplClosure1x8 : suspend (ExpressionsRuntime, List<ExpressionValue>) -> Any? {

    // Combines the first two arguments
    override suspend fun invoke(
        runtime: ExpressionsRuntime,
        args: List<ExpressionValue>
    ): Any? {
        // Needs at least two arguments; indexing throws otherwise, and later ones are dropped.
        return runtime.combine(args[0], args[1])
    }
}
