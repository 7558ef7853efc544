/*
 * Builds a new JsonSpec from whatever text shieldAnimationJson holds at the moment of each call.
 */
package ru.dalretra.mobile.presentation.view.plugin

import unnamed.ChartRadiusState
import unnamed.JsonSpec

internal class ComposableSingletonsPluginSecurityButtonKtLambda_377265974CompositionClosure1x2x1(
    private val shieldAnimationJson: ChartRadiusState,
) : suspend () -> JsonSpec {
    override suspend fun invoke(): JsonSpec {
        return JsonSpec(shieldAnimationJson.value)
    }
}
