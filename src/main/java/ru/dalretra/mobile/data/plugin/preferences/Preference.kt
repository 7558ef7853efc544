package ru.dalretra.mobile.data.plugin.preferences

/**
 * A plugin setting with its key, its display text, whether it must be filled in, and its typed
 * value.
 */
interface Preference<T> {

    val title: String

    val describing: String?

    val key: String

    val isObligatory: Boolean

    var value: T?
}
