/*
 * Builds a calendar row from a ReminderMarker2. It copies the identity, date and comment fields,
 * wraps the tags, payee and accounts in row types, and turns the instrument amounts into signed
 * Amount values.
 */
package ru.dalretra.mobile.domain.service.plan

import amount.Amount
import operation.PlanCalendarRowItem
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.Payee
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TagItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineAccount
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Converts ReminderMarker to PlanCalendarRowItem
 */
fun ReminderMarker2.toPlanItem(today: PlatformDate, userId: String): PlanCalendarRowItem {
    // isExpired holds only for dates strictly before today. The outcome is negated, so an
    // instrument outcome of 100 appears as -100 in the row. toInstrumentAmounts is called
    // separately for each of its four fields.
    return PlanCalendarRowItem(
        id = id,
        date = date,
        type = type,
        isExpired = date < today,
        isForecast = isForecast,
        tags = tag?.map { TagItem(it) },
        payee = Payee.create(
            merchant,
            payee
        ),
        incomeAccount = TimelineAccount(incomeAccount, userId),
        outcomeAccount = TimelineAccount(outcomeAccount, userId),
        income = Amount(toInstrumentAmounts().income, toInstrumentAmounts().incomeInstrument.toData()),
        outcome = Amount(toInstrumentAmounts().outcome.negate(), toInstrumentAmounts().outcomeInstrument.toData()),
        comment = comment,
        reminderId = reminder.id
    )
}
