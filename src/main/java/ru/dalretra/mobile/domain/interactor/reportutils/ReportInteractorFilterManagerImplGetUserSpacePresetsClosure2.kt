/*
 * Lists the user's report presets as filters. Invoke fetches every ReportPreset through an
 * AnalyticsUser over the manager's storage, converts and prepares each one, and drops those whose
 * id equals the selected preset's id. If any remain, it adds the default filter flagged isDefault,
 * then returns everything sorted with PresetComparator(5).
 */
package ru.dalretra.mobile.domain.interactor.reportutils

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.CompactSet
import unnamed.CompactSetIterator
import unnamed.EntityQuery
import unnamed.FilterSettings
import unnamed.PresetComparator
import unnamed.ReportFilter
import unnamed.ReportPreset
import unnamed.ReportPresetFilter
import unnamed.SelectedPreset
import unnamed.prepareFilter
import unnamed.toReportFilter

internal class ReportInteractorFilterManagerImplGetUserSpacePresetsClosure2(
    private val manager: ReportInteractorFilterManagerImpl
) : suspend (CoroutineScope) -> List<ReportFilter> {
    override suspend fun invoke(scope: CoroutineScope): List<ReportFilter> {
        val userSpace = AnalyticsUser(manager.storage)
        val filterSettings = FilterSettings(manager.userSpace, userSpace, manager.settings)
        val presetsList = userSpace.fetch(
            EntityQuery(ReportPreset::class, ReportPresetFilter(), emptySet(), emptyList(), 0)
        ) as Iterable<ReportPreset>
        val filters = CompactSet<ReportFilter>(0)
        for (preset in presetsList) {
            filters.add(prepareFilter(toReportFilter(preset), userSpace))
        }
        // With no stored presets, the empty list is returned as is, without a default filter.
        if (!filters.isEmpty()) {
            val currentPresetId = (filterSettings.currentPreset as SelectedPreset?)?.id
            // Presets with the id of the current one are replaced by the default filter below
            val iterator = CompactSetIterator(filters)
            while (iterator.hasNext()) {
                val filter = iterator.next() as ReportFilter
                if (filter.id == currentPresetId) {
                    iterator.remove()
                }
            }
            // This is checked again after removal, so if the only stored preset was the current
            // one, the result stays empty instead of holding just the default filter.
            if (!filters.isEmpty()) {
                filters.add(filterSettings.defaultFilter().copy(isDefault = true))
            }
        }
        return filters.sortedWith(PresetComparator(5))
    }
}
