/*
 * A closed set of notification chart data: four range values, or one value rated good, normal or
 * bad against a mean.
 */
package ru.dalretra.mobile.presentation.notification

sealed class NotificationChart {

    class RangeChart(val first: Double, val second: Double, val third: Double, val fourth: Double) : NotificationChart()

    class CompareToMeanChart(val value: Double, val level: Level) : NotificationChart() {
        enum class Level {
            GOOD,
            NORMAL,
            BAD
        }
    }

}
