/*
 * Two plain constants, CONTINUOUS and PAGED, with no logic attached.
 */
package ru.dalretra.android.presentation.view.plan.calendar.views

enum class ScrollMode {
    CONTINUOUS,
    PAGED
}
