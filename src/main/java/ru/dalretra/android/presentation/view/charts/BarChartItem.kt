/*
 * Holds one bar's value, the total it is set against, and an optional legend.
 */
package ru.dalretra.android.presentation.view.charts

import amount.Amount

data class BarChartItem(val value: Amount<*>, val total: Amount<*>, val legend: String?)
