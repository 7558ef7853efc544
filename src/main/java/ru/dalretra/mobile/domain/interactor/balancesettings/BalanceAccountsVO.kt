/*
 * Data holders for a list of accounts, each carrying its type, an optional company and an
 * inclusion flag.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings

data class BalanceAccountsVO(
    val accounts: List<Account>
) {
    /**
     * The nested name shadows the entity Account, so the type field must spell out the fully
     * qualified entity type.
     */
    data class Account(
        val id: String,
        val title: String,
        val type: ru.dalretra.mobile.domain.model.entity.Account.Type,
        val company: String?,
        val isIncluded: Boolean
    )
}
