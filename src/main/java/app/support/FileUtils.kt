/*
 * Detects a symbolic link by comparing a file's absolute and canonical paths.
 */
package app.support

import java.io.File
import java.io.IOException

object FileUtils {
    @JvmStatic
    @Throws(IOException::class)
    fun isSymbolicLink(file: File): Boolean {
        return file.absoluteFile != file.canonicalFile
    }
}
