/*
 * Sale banner with a price, a year or lifetime period and a link; as a data class it compares all
 * four fields.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

import amount.Amount

data class SupportingSaleBannerItem(
        override val id: String,
        val price: Amount<*>,
        val periodType: PeriodType,
        val link: String
) : BannerItem(id = id, type = BannerItem.Type.SUPPORTING_SALE) {
    enum class PeriodType { YEAR, LIFETIME }
}
