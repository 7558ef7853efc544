package ru.dalretra.mobile.domain.model.predicate

import org.junit.Assert.assertEquals
import org.junit.Test
import range.DateRange
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day

/** The transaction filter that the timeline, reports and plans fetch with. */
class TransactionFilterTest {
    private val book = Book()
    private val card = book.account("card", 0)
    private val cash = book.account("cash", 0)
    private val food = book.tag("food")
    private val car = book.tag("car")

    init {
        book.transaction("food", day(3, 1), card, card, 10, 0, food)
        book.transaction("car", day(3, 31, 23), card, card, 20, 0, car)
        book.transaction("none", day(4, 1), card, card, 30, 0)
        book.transaction("transfer", day(3, 10), card, cash, 40, 40)
        book.transaction("deleted", day(3, 11), card, card, 50, 0, food).state = MoneyOperation.State.DELETED
    }

    private fun fetch(filter: TransactionFilter) = book.context.fetch(FetchRequest<Transaction>(filter)).map { it.id }.toSet()

    @Test
    fun aMonthsTransactionsOfAnAccountOnEitherSideLeaveDeletedOnesOut() {
        assertEquals(setOf("food", "car", "transfer"), fetch(TransactionFilter(date = DateRange(day(3, 1), day(4, 1)))))
        assertEquals(setOf("transfer"), fetch(TransactionFilter(accountIds = listOf("cash"))))
        assertEquals(setOf("transfer"), fetch(TransactionFilter(type = MoneyObject.Type.TRANSFER)))
        assertEquals(setOf("deleted"), fetch(TransactionFilter(states = listOf(MoneyOperation.State.DELETED))))
    }

    @Test
    fun aNullCategoryStandsForTheUncategorizedAndAnExcludedOneDropsTheOperation() {
        assertEquals(setOf("food", "none", "transfer"), fetch(TransactionFilter(tagIds = listOf("food", null))))
        assertEquals(setOf("food", "none", "transfer"), fetch(TransactionFilter(excludedTagIds = listOf("car"))))
        assertEquals(setOf("food", "car"), fetch(TransactionFilter(excludedTagIds = listOf(null))))
    }
}
