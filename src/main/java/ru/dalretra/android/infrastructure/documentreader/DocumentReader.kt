/*
 * Reads a document's bytes and MIME type through a ContentResolver held only weakly; each call
 * throws a generic Exception once the resolver has been released.
 */
package ru.dalretra.android.infrastructure.documentreader

import android.content.ContentResolver
import android.net.Uri
import delegates.weak as weakReference
import java.io.FileNotFoundException
import ru.dalretra.android.support.ZenUtils

class DocumentReader(contentResolver: ContentResolver) {
    private val weakContentResolver by weakReference(contentResolver)

    private fun requireResolver(): ContentResolver = weakContentResolver ?: throw Exception("[INU] Could not pick document")

    fun readBytes(uri: Uri): ByteArray = requireResolver().openInputStream(uri).use { stream ->
        if (stream == null) throw FileNotFoundException()
        ZenUtils.readStreamBytes(stream)
    }

    fun getMimeType(uri: Uri): String? = requireResolver().getType(uri)
}
