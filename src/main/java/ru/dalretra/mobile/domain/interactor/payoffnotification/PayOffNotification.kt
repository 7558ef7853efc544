package ru.dalretra.mobile.domain.interactor.payoffnotification

import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.platform.PlatformDate

/**
 * A card or checking account whose grace period ends soon: the amount due and the day it is due.
 */
data class PayOffNotification(
    val accountTitle: String,
    val amount: Amount<Instrument2.Data>,
    val payOffDate: PlatformDate,
)
