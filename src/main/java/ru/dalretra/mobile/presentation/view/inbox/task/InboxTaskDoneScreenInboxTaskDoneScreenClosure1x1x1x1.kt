/*
 * Runs the completion animation when invoked with a CoroutineScope. Five tweens run at the same
 * time, and each writes every frame's value into its own MutableState, which the caller reads to
 * draw the check box, check mark and ripple. After all five end and a fixed 500 ms pause passes,
 * onFinished is called.
 */
package ru.dalretra.mobile.presentation.view.inbox.task

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll

/**
 * Выполняет анимации завершения задачи во входящих и вызывает [onFinished]
 * только после завершения последовательности показа иконки.
 */
internal class InboxTaskDoneScreenInboxTaskDoneScreenClosure1x1x1x1(
    private val onFinished: () -> Unit,
    private val checkBoxScaleDelegate: MutableState<Float>,
    private val checkBoxAlphaDelegate: MutableState<Float>,
    private val checkAlphaDelegate: MutableState<Float>,
    private val initialRippleScale: Float,
    private val checkBoxRippleScaleDelegate: MutableState<Float>,
    private val checkBoxRippleAlphaDelegate: MutableState<Float>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Each async starts at once in the given scope, and joinAll suspends until every one
        // completes, so the longest tweens, the 1500 ms ripple ones, set the wait.
        listOf(
            scope.async {
                animate(
                    initialValue = 0f,
                    targetValue = 1f,
                    animationSpec = tween(durationMillis = 300),
                ) { value, _ ->
                    checkBoxScaleDelegate.value = value
                }
            },
            scope.async {
                // The fade starts 100 ms late and ends at 250 ms, while the 300 ms scale is still
                // running.
                delay(100)
                animate(
                    initialValue = 0f,
                    targetValue = 1f,
                    animationSpec = tween(durationMillis = 150),
                ) { value, _ ->
                    checkBoxAlphaDelegate.value = value
                }
            },
            scope.async {
                animate(
                    initialValue = 0f,
                    targetValue = 1f,
                    animationSpec = tween(durationMillis = 200),
                ) { value, _ ->
                    checkAlphaDelegate.value = value
                }
            },
            scope.async {
                // The ripple grows from initialRippleScale to 1 while the next tween fades it from
                // 1 to 0 over the same 1500 ms, so it vanishes as it reaches full size.
                animate(
                    initialValue = initialRippleScale,
                    targetValue = 1f,
                    animationSpec = tween(durationMillis = 1500),
                ) { value, _ ->
                    checkBoxRippleScaleDelegate.value = value
                }
            },
            scope.async {
                animate(
                    initialValue = 1f,
                    targetValue = 0f,
                    animationSpec = tween(durationMillis = 1500),
                ) { value, _ ->
                    checkBoxRippleAlphaDelegate.value = value
                }
            },
        ).joinAll()

        // For example, 1500 ms of animation plus this pause calls onFinished about 2000 ms after
        // invoke starts.
        delay(500)
        onFinished()
    }
}
