/*
 * Holds one chart entry: a tag name and its amount.
 */
package ru.dalretra.android.presentation.view.prediction

import amount.Amount

data class PredictionBarChartItem(
    val tag: String,
    val amount: Amount<*>
)
