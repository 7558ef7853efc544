/*
 * Gives plugins a document URI's contents as bytes plus a MIME type, reading both through the
 * infrastructure reader; readDocumentOrNull passes non-null URIs to readDocument.
 */
package ru.dalretra.android.zenplugin

import android.content.ContentResolver
import android.net.Uri

class DocumentReader(contentResolver: ContentResolver) {
    private val documentReader = ru.dalretra.android.infrastructure.documentreader.DocumentReader(contentResolver)

    /**
     * Arguments run in the order written, so a missing MIME type throws before any bytes are read.
     */
    fun readDocument(uri: Uri): PluginBridge.ByteContent {
        return LoadedDocument(
            mimeType = documentReader.getMimeType(uri) ?: throw Exception("Could not get mime type for uri $uri"),
            bytes = documentReader.readBytes(uri)
        )
    }

    fun readDocumentOrNull(uri: Uri?): PluginBridge.ByteContent? {
        return uri?.let { readDocument(it) }
    }

    private class LoadedDocument(private val mimeType: String, private val bytes: ByteArray) : PluginBridge.ByteContent {
        override fun toBytes() = bytes
        override fun getMimeType() = mimeType
    }
}
