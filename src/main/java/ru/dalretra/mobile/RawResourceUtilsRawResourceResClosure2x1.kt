/*
 * Reads a bundled resource under a fixed generated-resources folder and returns its whole contents
 * decoded as UTF-8 text.
 */
package ru.dalretra.mobile

import unnamed.openResourceStream

internal class RawResourceUtilsRawResourceResClosure2x1(
    private val resourcePath: String,
) : suspend () -> String {

    override suspend fun invoke(): String {
        val path = "composeResources/ru.dalretra.mobile.mobile_ui.generated.resources/$resourcePath"
        // use closes the stream even if reading fails.
        val bytes = openResourceStream(path).use { stream -> stream.readBytes() }
        return bytes.decodeToString()
    }
}
