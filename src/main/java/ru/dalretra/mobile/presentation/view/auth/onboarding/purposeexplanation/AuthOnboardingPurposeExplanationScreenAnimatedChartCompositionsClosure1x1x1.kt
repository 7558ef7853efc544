/*
 * Wraps the source string into a CompositionSpec when invoked; the string is passed on exactly as
 * given, with no checks here.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding.purposeexplanation

import unnamed.CompositionSpec

/**
 * Создаёт спецификацию композиции из строки [source].
 */
internal class AuthOnboardingPurposeExplanationScreenAnimatedChartCompositionsClosure1x1x1(
    val source: String,
) : suspend () -> CompositionSpec {

    override suspend fun invoke(): CompositionSpec {
        return CompositionSpec(source)
    }
}
