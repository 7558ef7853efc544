package ru.dalretra.mobile.compose.navigation.decompose.jetpack

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.compose.navigation.decompose.consume
import unnamed.ConsumableState
import kotlin.coroutines.CoroutineContext

/**
 * Treats the original flow as consumable state and collects it only when the lifecycle is at least [minActiveState].
 */
internal class StateWithLifecycleConsumeWithLifecycleClosure1x1(
    private val lifecycle: Lifecycle,
    private val minActiveState: Lifecycle.State,
    private val consumable: ConsumableState,
    private val key: Any?,
    private val context: CoroutineContext,
    private val block: suspend (Any?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // repeatOnLifecycle cancels the inner block when the lifecycle drops below minActiveState
        // and restarts it on return, so consume may run many times; this call suspends until the
        // lifecycle is destroyed.
        lifecycle.repeatOnLifecycle(minActiveState) {
            consumable.consume(key, context, block)
        }
    }
}
