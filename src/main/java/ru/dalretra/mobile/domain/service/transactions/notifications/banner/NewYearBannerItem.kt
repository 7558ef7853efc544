/*
 * New Year banner carrying only an id and a link.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

data class NewYearBannerItem(
        override val id: String,
        val link: String
) : BannerItem(id = id, type = BannerItem.Type.NEW_YEAR)
