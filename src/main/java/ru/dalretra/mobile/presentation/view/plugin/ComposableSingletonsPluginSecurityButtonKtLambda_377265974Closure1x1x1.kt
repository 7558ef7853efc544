/*
 * Loads the bundled shield.json file from compose resources, decodes its bytes as UTF-8 and stores
 * the resulting text in shieldAnimationJson for later readers.
 */
package ru.dalretra.mobile.presentation.view.plugin

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.decodeUtf8
import unnamed.openResource

internal class ComposableSingletonsPluginSecurityButtonKtLambda_377265974Closure1x1x1(
    private val shieldAnimationJson: ChartRadiusState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val path = "composeResources/ru.dalretra.mobile.mobile_ui.generated.resources/files/shield.json"
        // Kotlin's use closes the resource stream after reading, even when reading or decoding
        // throws.
        val json = openResource(path).use { it.readBytes().decodeUtf8() }
        shieldAnimationJson.value = json
    }
}
