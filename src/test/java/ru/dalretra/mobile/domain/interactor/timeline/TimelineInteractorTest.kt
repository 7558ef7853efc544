package ru.dalretra.mobile.domain.interactor.timeline

import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import range.DateRange
import ru.dalretra.android.presentation.subcomponents.TransactionServicesSubcomponent
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.domain.service.specials.SpecialsService
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import timeline.DefaultTimelineGroupController

/** The timeline of a period, as the app's graph builds its interactor and services. */
class TimelineInteractorTest {
    // Notifications, analytics and the server's specials play no part in a filtered period.
    private inline fun <reified T> unused() = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @Test
    fun aPeriodShowsItsOperationsByDayNewestFirst() = runBlocking {
        val book = Book()
        val card = book.account("card", 0)
        listOf("february" to day(2, 28), "morning" to day(3, 5, 9), "evening" to day(3, 5, 18), "later" to day(3, 20), "april" to day(4, 1))
            .forEach { (id, date) -> book.transaction(id, date, card, card, 10, 0) }
        val services = TransactionServicesSubcomponent().createTransactionListService(book.repository, DefaultTimelineGroupController(), unused(), unused())
        val quickFilters = QuickFilterBuilder(ManagedObjectContextFactory(book.repository), book.reportPreferences)
        val interactor = TimelineInteractor(book.eventBus, services, quickFilters, SpecialsService(unused()), Dispatchers.Unconfined)

        val sections = interactor.loadTransactions(TransactionFilter(date = DateRange(day(3, 1), day(4, 1))), true)

        assertEquals(
            listOf(listOf("later"), listOf("evening", "morning")),
            sections.map { section -> section.rows.mapNotNull { (it.data as? TimelineTransaction)?.id } }.filter { it.isNotEmpty() }
        )
    }
}
