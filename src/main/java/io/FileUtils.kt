/*
 * Reads and writes whole files as text or bytes, closing each stream through use. writeText
 * encodes the text and then hands it to writeBytes, which replaces the file's contents.
 */
package io

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

public fun File.readText(charset: Charset = Charsets.UTF_8): String = InputStreamReader(FileInputStream(this), charset).use { it.readText() }

public fun File.writeBytes(array: ByteArray): Unit = FileOutputStream(this).use { it.write(array) }

public fun File.writeText(text: String, charset: Charset = Charsets.UTF_8): Unit = writeBytes(text.toByteArray(charset))
