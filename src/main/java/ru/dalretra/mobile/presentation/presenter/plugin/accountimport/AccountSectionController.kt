/*
 * Defines the table section model for account rows; each instance gets its own new empty row list
 * unless one is passed in.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.accountimport

import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.RowModel
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionModel

class AccountSectionController(
    value: AccountSectionValue,
    rows: MutableList<AccountRowController> = ArrayList()
) : SectionModel<AccountSectionValue, AccountRowController>(value, rows)
