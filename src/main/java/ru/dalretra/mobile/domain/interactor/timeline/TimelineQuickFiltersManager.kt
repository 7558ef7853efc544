/*
 * Builds the ordered list of quick filters for a timeline: a filter button, then optionally a
 * custom-filter chip, a factory-made filter and a current-period filter, each marked active from
 * the given filter. The context is fetched before the switch to the background context where the
 * list is built.
 */
package ru.dalretra.mobile.domain.interactor.timeline

import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.domain.service.transactions.ContextFactory
import ru.dalretra.mobile.platform.PlatformDate as CalendarDay
import ru.dalretra.mobile.platform.withBackgroundContext

class TimelineQuickFiltersManager(
        private val contextFactory: ContextFactory,
        private val backgroundContext: CoroutineContext) {

    suspend fun getQuickFilters(filter: TimelineFilter?, today: CalendarDay?): List<QuickFilter> {
        val context = contextFactory.getContext()
        return withBackgroundContext(backgroundContext) {
            // When the factory reports quick filters unavailable, the result is an empty list, so
            // even the filter button is left out.
            if (!QuickFilterFactory.isAvailable(context)) {
                emptyList<QuickFilter>()
            } else {
                mutableListOf<QuickFilter>().apply {
                    add(QuickFilter(QuickFilter.Type.FILTER_BUTTON))
                    // custom filter
                    if (filter != null) {
                        // A non-empty filter without tags gets its own active custom chip, and the
                        // filter button at index 0 is also marked active.
                        if (!filter.isEmpty && filter.tags.isNullOrEmpty()) {
                            add(QuickFilter(QuickFilter.Type.CUSTOM_FILTER, filter, 0, true))
                            this[0].isActive = true
                        }
                    }
                    QuickFilterFactory.createFilter(context, today)?.let { quickFilter ->
                        quickFilter.isActive = !filter?.tags.isNullOrEmpty()
                        add(quickFilter)
                    }
                    // current period filter
                    QuickFilterFactory.createPeriodFilter(context, today)?.let { quickFilter ->
                        quickFilter.isActive = filter != null && filter.isEmpty
                        add(quickFilter)
                    }
                }
            }
        }
    }
}
