/*
 * Holds an income amount and an expense amount together as one value.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.Decimal

data class PlanForecast(
    val income: Decimal,
    val expense: Decimal
)
