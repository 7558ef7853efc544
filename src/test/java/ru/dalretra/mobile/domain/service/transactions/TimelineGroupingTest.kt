package ru.dalretra.mobile.domain.service.transactions

import org.junit.Assert.assertEquals
import org.junit.Test
import range.DateRange
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import amount.Amount
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.domain.service.transactions.model.TitledData
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.DebtType
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.OperationMoneyObjects
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.Payee
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineAccount
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TransactionTransferItem
import ru.dalretra.mobile.platform.DateUtils
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.startOfDay
import timeline.DefaultTimelineGroupController

class TimelineGroupingTest {
    @Test
    fun operationsAreGroupedByDayNewestFirst() {
        val book = Book()
        val card = book.account("card", 0)
        val cash = book.account("cash", 0)
        val items = listOf(
            book.transaction("morning", day(3, 5, 9), card, card, 10, 0),
            book.transaction("evening", day(3, 5, 18), card, card, 20, 0),
            book.transaction("transfer", day(3, 7, 12), card, cash, 30, 30),
        ).map {
            if (it.type == MoneyObject.Type.TRANSFER) TransactionTransferItem.create(it, "user")!! else OperationMoneyObjects.create(it, "user")!!
        }

        val data = TitledData(items, day(3, 31), DefaultTimelineGroupController())

        assertEquals(
            listOf(listOf("transfer"), listOf("evening", "morning")),
            data.sections.map { section -> section.rows.map { (it.item as TimelineTransaction).id } }
        )
    }

    @Test
    fun aPeriodWithoutAStartBeginsAtItsOldestOperation() {
        val book = Book()
        val card = book.account("card", 0)
        book.transaction("old", day(3, 2), card, card, 10, 0)
        book.transaction("new", day(3, 20), card, card, 10, 0)

        val totals = TransactionQuery.create(book.context, TransactionFilter(date = DateRange(end = day(4, 1))), null, day(3, 31), false, false)

        assertEquals(day(3, 2), totals.period.startDate)
    }

    @Test
    fun aPlannedDebtReportsARenameOfItsAccount() {
        val book = Book()
        val card = TimelineAccount(book.account("card", 0), "user")
        val item = TimelinePlannedDebtItem("m", day(3, 5), 0, DebtType.DEBT, card, Amount(Decimal(10), book.rub.toData()), Payee(null, "Bob"), null)
        val renamed = card.copy(title = "wallet")

        val (type, updated) = item.split(mapOf(TimelineAccount::class to mapOf(ChangeType.UPDATE to mapOf("card" to renamed))))

        assertEquals(ChangeType.UPDATE to renamed, type to updated.account)
    }

    /** A first page with more to load both ways, newer (planned) and older, holds every one of its days within its bounds. */
    @Test
    fun aFirstPageWithMoreOnBothSidesHoldsItsDaysWithinItsBounds() {
        val book = Book()
        val card = book.account("card", 0)
        val today = PlatformDate().startOfDay()
        (-30..11).forEach { book.transaction("day $it", DateUtils.addDays(today, it), card, card, 10, 0) }
        val loader = TimelineLoaderDelegate(ManagedObjectContextFactory(book.repository), today)

        val days = loader.loadInitial().map { it.date }.distinct()

        assertEquals(days, days.filter { loader.isDateWithinBounds(it) })
    }
}
