package ru.dalretra.mobile.presentation.ui.components.bubblechart

import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import unnamed.RawBubbleCoordinates
import unnamed.ScriptContext
import unnamed.ScriptRuntime

/**
 * Calculates bubble coordinates by evaluating the D3 layout script.
 *
 * @param data The list of numeric values representing the sizes of the bubbles.
 * @param size The size of the chart area available for layout.
 * @param padding The spacing between bubbles, in pixels.
 * @return The calculated [BubbleCoordinates].
 */
suspend fun D3BubbleCoordinatesCalculator.calculateCoordinates(
    data: List<Double>,
    size: IntSize,
    padding: Int
): List<BubbleCoordinates> = withContext(Dispatchers.Default) {
    // An empty input returns no coordinates without starting a script runtime.
    if (data.isEmpty()) return@withContext emptyList()

    // The lock allows only one script evaluation at a time on this calculator.
    mutex.withLock {
        val d3Script = getD3Script()
        val arguments = buildArguments(data, size, padding)
        // The argument text is appended after the library script, so the script's last expression
        // supplies the JSON result.
        val fullScript = "$d3Script$arguments"

        // The runtime and context are closed after each call, even when decoding throws.
        val coordinatesList = ScriptRuntime().use { runtime ->
            ScriptContext(runtime).use { context ->
                val responseJsonString = context.evaluate(fullScript).toString()
                Json.decodeFromString<List<RawBubbleCoordinates>>(responseJsonString)
            }
        }

        // Raw values are converted using the chart's width and height.
        coordinatesList.toBubbleCoordinates(size.width, size.height)
    }
}
