package ru.dalretra.mobile.domain.interactor.transaction

/**
 * What the transaction type interactor reports to: its presenter.
 */
interface TransactionTypeInput
