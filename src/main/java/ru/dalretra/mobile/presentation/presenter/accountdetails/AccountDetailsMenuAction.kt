/*
 * Turns a tapped menu entry into a request to the view actions to add a money object of the
 * matching type to this account.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

import ru.dalretra.mobile.domain.model.entity.MoneyObject

internal fun AccountDetailsViewModel.onMenuActionClicked(action: TimelineItem) {
    // Four branches pass the same accountId and differ only in MoneyObject.Type.
    when (action) {
        IncomeAction -> viewActions().addMoneyObject(accountId, MoneyObject.Type.INCOME)
        ScanAction -> TODO("Scan operation not supported")
        DebtAction -> viewActions().addMoneyObject(accountId, MoneyObject.Type.DEBT)
        OutcomeAction -> viewActions().addMoneyObject(accountId, MoneyObject.Type.OUTCOME)
        TransferAction -> viewActions().addMoneyObject(accountId, MoneyObject.Type.TRANSFER)
    }
}
