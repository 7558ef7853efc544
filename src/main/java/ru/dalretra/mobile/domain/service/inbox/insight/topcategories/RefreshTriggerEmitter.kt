package ru.dalretra.mobile.domain.service.inbox.insight.topcategories

import kotlinx.coroutines.flow.FlowCollector

// Starts the insight flow with an initial refresh.
internal suspend fun FlowCollector<TopCategoriesInsightServiceImpl.Trigger>.emitRefresh() {
    // Emits Refresh so the first collected trigger loads the insight at once.
    emit(TopCategoriesInsightServiceImpl.Trigger.Refresh)
}
