package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.data.plugin.PluginAccountSkipped

/**
 * Copies only id and title; every other field keeps its default.
 */
fun PluginAccountSkipped.toAccountState(): PluginAccountState =
    PluginAccountState().also {
        it.id = this.id
        it.title = this.title
    }

/**
 * Throws if title is null, so only call this on states that were given a title.
 */
fun PluginAccountState.toSkipped(id: String): PluginAccountSkipped =
    PluginAccountSkipped(id, title!!)
