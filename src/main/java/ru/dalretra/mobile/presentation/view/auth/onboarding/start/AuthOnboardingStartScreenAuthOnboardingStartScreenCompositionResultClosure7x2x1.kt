/*
 * Wraps the captured animation string in a new CompositionSpec each time this suspend function is
 * invoked.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding.start

import unnamed.CompositionSpec

internal class AuthOnboardingStartScreenAuthOnboardingStartScreenCompositionResultClosure7x2x1(
    private val animation: String
) : suspend () -> CompositionSpec {

    override suspend fun invoke(): CompositionSpec {
        return CompositionSpec(animation)
    }
}
