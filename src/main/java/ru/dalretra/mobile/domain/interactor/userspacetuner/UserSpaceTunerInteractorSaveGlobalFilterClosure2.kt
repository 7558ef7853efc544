/*
 * Writes a filter into one global preset whose uuid is kept in the interactor's
 * globalFilterSetting. The stored uuid selects the preset to fetch. When the setting is null, has
 * no value, or names no preset, a new preset is created under a generated uuid. The filter is then
 * applied, the preset's uuid is written back to the setting if it differs, and the data session is
 * saved.
 */
package ru.dalretra.mobile.domain.interactor.userspacetuner

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.IdQuery
import unnamed.ModelLookup
import ru.dalretra.mobile.platform.UuidGenerator
import unnamed.IdsCondition
import unnamed.FilterPreset
import unnamed.UserSpaceFilter
import unnamed.applyFilter
import unnamed.collectionOf

internal class UserSpaceTunerInteractorSaveGlobalFilterClosure2(
    private val interactor: UserSpaceTunerInteractor,
    private val filter: UserSpaceFilter,
) : suspend (CoroutineScope) -> Unit {

    // Writes the filter into the global preset and remembers that preset's uuid in the setting.
    override suspend fun invoke(scope: CoroutineScope) {
        val data = AnalyticsUser(interactor.dataSource)
        // If the setting or its value is null, no lookup happens and a new preset is made.
        val currentUuid = interactor.globalFilterSetting?.value()
        val existingPreset = currentUuid?.let { uuid ->
            data.fetch(
                EntityQuery(
                    type = FilterPreset::class,
                    conditions = IdsCondition(6, collectionOf(uuid)),
                    emptySet(),
                    emptyList(),
                    0,
                ),
            ).firstOrNull()
        }
        val preset = (
            existingPreset
                ?: data.create(
                    IdQuery(
                        uuid = UuidGenerator.generate().toString(),
                        create = ModelLookup.creator(FilterPreset::class.java, Model.Companion),
                    ),
                ) as FilterPreset
            )
        val filterUuid = preset.uuid
        preset.applyFilter(filter)
        // The setting is only written on a change. A found preset keeps its uuid, so nothing is
        // written; a newly created preset's uuid differs, so it is written.
        if (interactor.globalFilterSetting?.value() != filterUuid) {
            interactor.globalFilterSetting?.set(filterUuid)
        }
        // Saving last persists the created preset and the applied filter together in one call.
        data.save()
    }
}
