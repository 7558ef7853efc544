package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Расширить диапазон дат
 *
 * @param key Ключ диапазона
 * @param from Начальная дата
 * @param to Конечная дата
 */
internal fun MutableMap<String, Pair<PlatformDate, PlatformDate>>.mergeDateRange(
    key: String,
    from: PlatformDate,
    to: PlatformDate,
) {
    // The first range for a key is stored as is; later ones only widen it, never shrink it.
    if (this[key] == null) {
        this[key] = from to to
    } else {
        val (currentFrom, currentTo) = this[key]!!
        // Keeps the earlier start; on equal dates the stored value is kept.
        val minFrom = if (from >= currentFrom) currentFrom else from
        // Keeps the later end, so merging 05..10 into 01..07 gives 01..10.
        val maxTo = if (to <= currentTo) currentTo else to
        this[key] = minFrom to maxTo
    }
}

/**
 * Найти индекс операции в диапазоне дат
 *
 * @param fromDate Начальная дата
 * @param toDate Конечная дата
 * @return Индекс операции или -1 если не найдено
 */
internal fun List<MoneyOperation>.indexOfOperationInRange(fromDate: PlatformDate, toDate: PlatformDate): Int {
    // Binary search: the list must be sorted by date ascending, otherwise the result is undefined.
    var low = 0
    var high = size - 1

    while (low <= high) {
        // Unsigned shift keeps the midpoint non-negative even if low + high overflows Int.
        val middle = (low + high) ushr 1
        when {
            // The range is half-open: fromDate is included and toDate is excluded.
            this[middle].date < fromDate -> low = middle + 1

            // A date equal to toDate lies outside the range, so the search moves left.
            this[middle].date >= toDate -> high = middle - 1

            // When the window's first element is in range, it is the earliest match, so that index
            // is returned.
            low == middle -> return middle

            else -> high = middle
        }
    }
    // Also returned for an empty list or when no date falls within [fromDate, toDate).
    return -1
}

/**
 * Проверить, различаются ли счета дохода и расхода операции
 *
 * @return true если счета дохода и расхода различаются
 */
internal fun MoneyOperation.hasDateChange(): Boolean = incomeAccount != outcomeAccount
