/*
 * Suspending factory that wraps the given animation string in a new CompositionSpec on each call.
 */
package ru.dalretra.mobile.presentation.view.wizard.connection.intro

import unnamed.CompositionSpec

internal class WizardConnectionIntroScreenChartCompositionClosure2x1(
    private val animation: String
) : suspend () -> CompositionSpec {
    override suspend fun invoke(): CompositionSpec = CompositionSpec(animation)
}
