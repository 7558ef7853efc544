/*
 * Builds lower-bound transaction keys: a date paired with DateFactory.MIN_DATE as its creation
 * date and a fixed id.
 */
package ru.dalretra.mobile.domain.model

import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.DateUtils
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Only the date carries over, shifted by the given days; created and id are reset as in
 * toTransactionDate.
 */
fun TransactionDate.shift(days: Int = 0) = TransactionDate(
    date = DateUtils.addDays(this.date, days),
    created = DateFactory.MIN_DATE,
    id = "00000000-0000-0000-0000-000000000000"
)

fun Period.startTransactionDate() = this.startDate.toTransactionDate()

fun PlatformDate.toTransactionDate() = TransactionDate(
    date = this,
    created = DateFactory.MIN_DATE,
    id = "00000000-0000-0000-0000-000000000000"
)
