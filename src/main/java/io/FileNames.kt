/*
 * Cuts at the last dot, so archive.tar.gz gives archive.tar; names without a dot stay whole.
 */
package io

import java.io.File

public fun File.nameWithoutExtension(): String = name.substringBeforeLast(".")
