package ru.dalretra.mobile.presentation.presenter.timeline

import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import range.DateRange
import ru.dalretra.android.presentation.subcomponents.TimelineModule
import ru.dalretra.android.presentation.subcomponents.TransactionServicesSubcomponent
import ru.dalretra.mobile.domain.interactor.timeline.QuickFilterBuilder
import ru.dalretra.mobile.domain.interactor.timeline.TimelineInteractor
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.domain.service.specials.SpecialsService
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import timeline.DefaultTimelineGroupController

/** The timeline screen's presenter, built by the timeline module over the app's interactor. */
class TimelinePresenterTest {
    private inline fun <reified T> unused() = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private val calls = mutableMapOf<String, List<Any?>>()

    // Kept here: the presenter holds its view weakly, as the screen holds itself.
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TimelineView::class.java)) { _, method, args ->
        calls[method.name] = args?.toList().orEmpty(); null
    } as TimelineView

    @Test
    fun aFilteredTimelineShowsItsRowsAndMarksThemViewed() {
        val book = Book()
        val card = book.account("card", 0)
        val (first, second, april) = listOf("first" to day(3, 5), "second" to day(3, 20), "april" to day(4, 2)).map { (id, date) ->
            book.transaction(id, date, card, card, 10, 0).apply { viewed = false }
        }
        val interactor = TimelineInteractor(
            book.eventBus,
            TransactionServicesSubcomponent().createTransactionListService(book.repository, DefaultTimelineGroupController(), unused(), unused()),
            QuickFilterBuilder(ManagedObjectContextFactory(book.repository), book.reportPreferences),
            SpecialsService(unused()),
            Dispatchers.Unconfined
        )
        val presenter = TimelineModule(view, CoroutineScope(Dispatchers.Unconfined)).createTimelinePresenter(interactor)

        presenter.showFilter(TransactionFilter(date = DateRange(day(3, 1), day(4, 1))))
        @Suppress("UNCHECKED_CAST")
        val shown = (calls.getValue("showTransactions")[0] as List<TimelineSectionVO>).flatMap { it.rows }.mapNotNull { (it.data as? TimelineTransaction)?.id }
        assertEquals(setOf("first", "second"), shown.toSet())

        presenter.onMarkAllAsViewedClick()
        assertEquals(listOf(true, true, false), listOf(first.viewed, second.viewed, april.viewed))
    }
}
