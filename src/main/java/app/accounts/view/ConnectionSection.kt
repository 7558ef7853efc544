/*
 * Gathers rows of any row model type under one connection section value, which comes from the
 * domain model package. Each section gets a new empty list when no rows are passed.
 */
package app.accounts.view

import ru.dalretra.mobile.domain.interactor.accounts.model.ConnectionSectionValue
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.RowModel
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionModel

internal class ConnectionSection(
    value: ConnectionSectionValue,
    rows: MutableList<RowModel<*, *>> = mutableListOf()
) : SectionModel<ConnectionSectionValue, RowModel<*, *>>(value, rows)
