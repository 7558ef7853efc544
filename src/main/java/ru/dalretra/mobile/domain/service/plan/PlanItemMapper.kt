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
    // Maps a reminder marker to a calendar row with dates and amounts relative to today.
    return PlanCalendarRowItem(
        id = id,
        date = date2,
        type = type,
        isExpired = date2 < today,
        isForecast = isForecast2(),
        tags = tag2?.map { TagItem(it) },
        payee = Payee.create(
            merchant2,
            payee2
        ),
        incomeAccount = TimelineAccount(incomeAccount2, userId),
        outcomeAccount = TimelineAccount(outcomeAccount2, userId),
        income = Amount(toInstrumentAmounts().income, toInstrumentAmounts().incomeInstrument.toCurrency()),
        outcome = Amount(toInstrumentAmounts().outcome.negate(), toInstrumentAmounts().outcomeInstrument.toCurrency()),
        comment = comment2,
        reminderId = reminder2.id
    )
}
