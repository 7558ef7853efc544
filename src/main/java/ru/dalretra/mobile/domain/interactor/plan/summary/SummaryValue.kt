package ru.dalretra.mobile.domain.interactor.plan.summary

import ru.dalretra.mobile.platform.Decimal

/**
 * A sum as a summary shows it: what is left or made is never below zero.
 */
fun summaryValue(value: Decimal): Decimal = maxOf(Decimal.ZERO, value)

/**
 * The total of a summary line, shown like every summary value.
 */
fun summarize(value: Decimal): Decimal = summaryValue(value)
