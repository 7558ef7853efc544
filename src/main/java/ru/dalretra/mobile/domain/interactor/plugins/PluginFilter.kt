package ru.dalretra.mobile.domain.interactor.plugins

/**
 * loadPlugin sets only title here, leaving id null and cached true.
 */
data class PluginFilter(
    val id: Set<String>? = null,
    val title: String = "",
    val cached: Boolean = true
)
