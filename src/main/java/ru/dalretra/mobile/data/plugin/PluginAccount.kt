/*
 * Holds one account as a plugin reports it, in an immutable data class whose equality, hashing and
 * copy cover every field.
 */
package ru.dalretra.mobile.data.plugin

import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Only company must be given; every other field defaults to null, so a partial account can be
 * built with named arguments.
 */
data class PluginAccount(
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    val instrument: String? = null,
    val syncIds: List<String>? = null,
    val company: String,
    val balance: Decimal? = null,
    val available: Decimal? = null,
    val creditLimit: Decimal? = null,
    val isSavings: Boolean? = null,
    val isArchived: Boolean? = null,
    val openingAmount: Decimal? = null,
    val openingDate: PlatformDate? = null,
    val capitalization: Boolean? = null,
    val interestRate: Float? = null,
    val endDateOffset: Int? = null,
    val endDateOffsetInterval: String? = null,
    val payoffStep: Int? = null,
    val payoffInterval: String? = null,
    val gracePeriodEndDate: PlatformDate? = null,
    val totalAmountDue: Decimal? = null,
)
