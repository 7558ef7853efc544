/*
 * Three plain constants naming a style option, with no logic attached.
 */
package ru.dalretra.android.presentation.view.plan.calendar.views

enum class OutDateStyle {
    END_OF_ROW,
    END_OF_GRID,
    NONE
}
