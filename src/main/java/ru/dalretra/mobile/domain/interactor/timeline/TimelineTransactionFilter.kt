/*
 * Holds the mutable set of criteria for selecting and grouping timeline transactions, and is
 * serialized with kotlinx.serialization: both dates go through CalendarDateSerializer and the sum
 * through ChartValue.
 */
package ru.dalretra.mobile.domain.interactor.timeline

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.CalendarDateSerializer
import ru.dalretra.mobile.platform.ChartValue
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Every property has a default, so decoding tolerates any missing key. The tag, merchant and payee
 * sets accept null elements, while accounts, ids and comment do not.
 */
@Serializable
data class TimelineTransactionFilter(
    var type: Type = Type.ANY,
    var strictType: Boolean = false,
    var groupPeriod: GroupPeriod = GroupPeriod.MONTH,
    var source: Source? = null,
    @Serializable(with = CalendarDateSerializer::class)
    var fromDate: PlatformDate? = null,
    @Serializable(with = CalendarDateSerializer::class)
    var toDate: PlatformDate? = null,
    var accounts: Set<String>? = null,
    var tags: Set<String?>? = null,
    var excludeTags: Set<String?>? = null,
    var firstTags: Set<String?>? = null,
    var merchants: Set<String?>? = null,
    var payees: Set<String?>? = null,
    var excludedPayees: Set<String?>? = null,
    var expired: Boolean = false,
    var ids: Set<String>? = null,
    var showFutureTransactions: Boolean = false,
    var strictTransfer: Boolean = false,
    var searchString: String? = null,
    @Serializable(with = ChartValue::class)
    var sum: Decimal? = null,
    var strictPayee: Boolean = true,
    var comment: Set<String>? = null,
    var groupBy: Group = Group.TAG
) {
    /**
     * Constants are encoded by name, so renaming one breaks previously stored filters.
     */
    enum class Type {
        OUTCOME, INCOME, TRANSFER, ANY, DEBT, LOAN
    }

    enum class Source {
        TIMELINE, TAG_REPORT, TREND, BUBBLE_CHART, ACCOUNTS
    }

    enum class GroupPeriod {
        MONTH, WEEK
    }

    /**
     * Selects what groupBy groups by; the default is TAG.
     */
    enum class Group {
        TAG, PAYEE
    }
}
