package ru.dalretra.mobile.domain.service.subscription

import ru.dalretra.mobile.platform.PlatformDate

/**
 * The result of a completed purchase: the date the account is now paid till.
 */
data class CurrencyGrouper(val paidTill: PlatformDate?)
