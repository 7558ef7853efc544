/*
 * Wraps a media-type string; equality compares the text, with one shared JSON instance.
 */
package ru.dalretra.mobile.infrastructure.network

data class ContentType(val value: String) {
    object ContentTypeConstants {
        val json = ContentType("application/json")
    }
}
