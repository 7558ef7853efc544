/*
 * Three plain constants naming a style option, with no logic attached.
 */
package ru.dalretra.android.presentation.view.plan.calendar.views

enum class InDateStyle {
    ALL_MONTHS,
    FIRST_MONTH,
    NONE
}
