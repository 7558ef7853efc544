package ru.dalretra.mobile.platform

import java.io.File

/**
 * A file or directory of the device's file system, named by its path.
 */
class PlatformDirectory(val path: String) {
    private val file = File(path)

    val isDirectory: Boolean
        get() = file.isDirectory

    val exists: Boolean
        get() = file.exists()

    // Names of the entries of this directory, or null when it is no directory.
    fun files(): List<String>? = file.list()?.toList()

    fun delete(): Boolean = file.delete()
}
