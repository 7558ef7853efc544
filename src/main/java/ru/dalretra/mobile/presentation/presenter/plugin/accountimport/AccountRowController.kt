/*
 * Pairs an account row's display value with the imported account it stands for.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.accountimport

import ru.dalretra.mobile.domain.interactor.plugin.accountimport.ImportedAccount
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.RowModel

class AccountRowController(
    value: AccountRowValue,
    data: ImportedAccount
) : RowModel<AccountRowValue, ImportedAccount>(value, data)
