package ru.dalretra.mobile.domain.interactor.accounts.model.items

import ru.dalretra.mobile.platform.PlatformDate

/**
 * Every list entry carries itemId and type; ConnectionItem uses its id as itemId, ConnectionPromptItem uses
 * pluginId, and the add entry uses a fixed key.
 */
sealed class ConnectionListItem(
    val itemId: String,
    val type: Type,
    open val id: String? = null,
    open val title: String? = null,
    open val companyId: String? = null,
    open val lastScrapeDate: PlatformDate? = null,
    private val status: Status? = null,
    private val isScraping: Boolean? = null,
    open val pluginId: String = ""
) {

    data class ConnectionItem(
        override val id: String,
        override val title: String,
        override val companyId: String,
        override val lastScrapeDate: PlatformDate?,
        val status: Status,
        val isScraping: Boolean,
        override val pluginId: String,
    ) : ConnectionListItem(
        id,
        Type.CONNECTION,
        id,
        title,
        companyId,
        lastScrapeDate,
        status,
        isScraping,
        pluginId
    )

    /**
     * ConnectionPromptItem passes no id, status or scrape state, so those base values stay null for it.
     */
    data class ConnectionPromptItem(
        override val pluginId: String,
        override val title: String,
        override val companyId: String,
        val country: String?,
        val promptType: PromptType = PromptType.RECOMMENDATION,
        val isSubscriptionRequired: Boolean = false,
    ) : ConnectionListItem(
        pluginId,
        Type.CONNECTION_PROMPT,
        title = title,
        companyId = companyId,
        pluginId = pluginId
    )

    /**
     * A single shared instance, since the add entry holds no per-item data.
     */
    object AddConnectionItem : ConnectionListItem("CONNECTION_ADD", Type.CONNECTION_ADD)

    enum class Type { CONNECTION, CONNECTION_PROMPT, CONNECTION_ADD }

    enum class Status { ERROR, WARNING, OK, SUBSCRIPTION_REQUIRED }

    enum class PromptType { DISCONNECTED, RECOMMENDATION }
}
