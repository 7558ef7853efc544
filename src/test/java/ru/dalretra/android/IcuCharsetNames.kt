package ru.dalretra.android

import java.nio.charset.Charset
import java.nio.charset.spi.CharsetProvider

/**
 * Android finds a charset as ICU does, ignoring case and punctuation, so "UTF_8" (as the plugin
 * preferences' parser names it) is UTF-8 there; the JVM under Robolectric knows only its own
 * aliases. This provider answers those names as a device would.
 */
class IcuCharsetNames : CharsetProvider() {
    override fun charsets(): Iterator<Charset> = emptyList<Charset>().iterator()

    override fun charsetForName(charsetName: String): Charset? =
        if (charsetName.filter { it.isLetterOrDigit() }.equals("UTF8", ignoreCase = true)) Charsets.UTF_8 else null
}
