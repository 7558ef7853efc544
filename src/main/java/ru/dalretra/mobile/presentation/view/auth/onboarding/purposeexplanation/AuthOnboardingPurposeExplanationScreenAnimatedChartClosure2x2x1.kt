package ru.dalretra.mobile.presentation.view.auth.onboarding.purposeexplanation

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import io.github.alexzhirkevich.compottie.d
import kotlinx.coroutines.CoroutineScope

/**
 * Когда анимация текущей композиции завершилась, переключаемся на следующую композицию,
 * если текущая не последняя в списке.
 */
internal class AuthOnboardingPurposeExplanationScreenAnimatedChartClosure2x2x1(
    val index: Int,
    val compositions: List<d>,
    val progress: State<Float>,
    val compositionIndex: MutableIntState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The index < lastIndex check keeps compositionIndex inside the list, so the last
        // composition stays on screen. An empty list never advances because its lastIndex is -1.
        if (progress.value >= 1f && index < compositions.lastIndex) {
            compositionIndex.intValue += 1
        }
    }
}
