/*
 * Captures a predicate, report type, difference calculation mode and transfer-category flag, and
 * each invocation passes all four, in that order, to the interactor's loader.load. Nothing is
 * cached, so every call runs a fresh load.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2.filter

import ru.dalretra.mobile.domain.model.entity.UserSpace
import ru.dalretra.mobile.domain.service.report.ReportFilter
import unnamed.FilteredTimelineListInteractor
import predicate.Predicate

internal class FilteredTimelineListInteractorListClosure(
    private val interactor: FilteredTimelineListInteractor,
    private val predicate: Predicate,
    private val reportType: ReportFilter.Type,
    private val differenceCalculationMode: UserSpace.DifferenceCalculationMode,
    private val isTransferCategory: Boolean,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? =
        interactor.loader.load(predicate, reportType, differenceCalculationMode, isTransferCategory)
}
