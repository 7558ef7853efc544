package ru.dalretra.mobile.data.plugin

/** Пропущенный аккаунт плагина. */
data class PluginAccountSkipped(val id: String, val title: String)
