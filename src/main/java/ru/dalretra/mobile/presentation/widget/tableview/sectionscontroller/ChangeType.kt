package ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller

/**
 * How a row changed between two states of a list.
 */
enum class ChangeType {
    INSERT,
    UPDATE,
    DELETE,
    MOVE_IN,
    MOVE_OUT
}
