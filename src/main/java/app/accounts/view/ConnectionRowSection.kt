/*
 * Binds a connection row value to its connection list item, giving the table view a row model
 * typed on both, like the account rows.
 */
package app.accounts.view

import ru.dalretra.mobile.domain.interactor.accounts.model.ConnectionRowValue
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.RowModel

internal class ConnectionRowSection(value: ConnectionRowValue, data: ConnectionListItem) :
    RowModel<ConnectionRowValue, ConnectionListItem>(value, data)
