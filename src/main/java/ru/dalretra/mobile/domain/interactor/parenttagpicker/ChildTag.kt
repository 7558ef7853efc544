/*
 * Holds the tag whose parent is being chosen, with its income and outcome flags.
 */
package ru.dalretra.mobile.domain.interactor.parenttagpicker

data class ChildTag(val id: String, val title: String, val parent: String?, val isIncome: Boolean, val isOutcome: Boolean)
