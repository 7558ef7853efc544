/*
 * Carries an account's id, title, balance and new flag together.
 */
package ru.dalretra.mobile.domain.interactor.plugin.accountimport

import amount.Amount
import app.budget.Instrument2

/**
 * Data class equality compares all four fields.
 */
data class ZenAccountVO(val id: String, val title: String, val balance: Amount<Instrument2.Data>, val isNew: Boolean)
