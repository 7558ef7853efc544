/*
 * Immutable description of one timeline quick-filter chip: its kind, optional predicate, count,
 * selection state and indicator flag.
 */
package ru.dalretra.mobile.domain.interactor.timeline

import predicate.Predicate

data class QuickFilter(
    val type: Type,
    val filter: Predicate? = null,
    val count: Int = 0,
    val selected: Boolean = false,
    val hasIndicator: Boolean = false
) {
    enum class Type {
        FILTER_BUTTON,
        CUSTOM_FILTER,
        NEW,
        EXPIRED,
        PLAN
    }
}
