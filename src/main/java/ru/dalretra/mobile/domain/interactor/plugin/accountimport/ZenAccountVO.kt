package ru.dalretra.mobile.domain.interactor.plugin.accountimport

import amount.Amount

/**
 * Data class, so equals and hashCode compare all four fields, including balance.
 */
data class ZenAccountVO(val id: String, val title: String, val balance: Amount, val isNew: Boolean)
