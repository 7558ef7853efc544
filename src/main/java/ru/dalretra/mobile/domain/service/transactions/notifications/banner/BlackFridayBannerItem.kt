/*
 * Black Friday banner with a price and a link; as a data class it compares all three fields.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

import amount.Amount

data class BlackFridayBannerItem(
        override val id: String,
        val price: Amount<*>,
        val link: String
) : BannerItem(id = id, type = BannerItem.Type.BLACK_FRIDAY)
