/*
 * Binds an account row value to its account list item, giving the table view a row model typed on
 * both.
 */
package app.accounts.view

import ru.dalretra.mobile.domain.interactor.accounts.model.AccountRowValue
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.RowModel

internal class AccountRowSection(value: AccountRowValue, data: AccountListItem) :
    RowModel<AccountRowValue, AccountListItem>(value, data)
