/*
 * Gathers rows of any row model type under one account section value, starting with a new empty
 * mutable list when no rows are passed.
 */
package app.accounts.view

import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.RowModel
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionModel

internal class AccountSection(
    value: AccountSectionValue,
    rows: MutableList<RowModel<*, *>> = mutableListOf()
) : SectionModel<AccountSectionValue, RowModel<*, *>>(value, rows)
