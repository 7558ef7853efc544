package ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller

/**
 * What one row change does at its index paths: a MOVE_OUT/MOVE_IN pair is a row that leaves one
 * place for another.
 */
enum class RowChangeType {
    DELETE,
    UPDATE,
    INSERT,
    MOVE_IN,
    MOVE_OUT
}
