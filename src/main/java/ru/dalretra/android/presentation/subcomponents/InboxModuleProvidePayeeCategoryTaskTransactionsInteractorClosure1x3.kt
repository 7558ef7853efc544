package ru.dalretra.android.presentation.subcomponents

import unnamed.CashbackDate

/**
 * Supplies a fresh CashbackDate on every call; no instance is shared.
 */
internal object InboxModuleProvidePayeeCategoryTaskTransactionsInteractorClosure1x3 : () -> CashbackDate {
    override operator fun invoke(): CashbackDate {
        return CashbackDate()
    }
}
