package ru.dalretra.mobile.domain.interactor.transaction

/**
 * The kinds a transaction can be shown and changed as on the details screen's tabs.
 */
enum class TransactionType {
    INCOME,
    OUTCOME,
    TRANSFER
}
