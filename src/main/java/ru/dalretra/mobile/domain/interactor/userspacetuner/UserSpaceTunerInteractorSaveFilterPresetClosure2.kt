/*
 * Saves a filter as a stored preset; the class is a suspend function object called with a
 * coroutine scope. It looks up a preset by the filter's uuid and updates it if found, or else
 * creates one under a freshly generated uuid. Either path applies the filter, saves the data
 * session, and returns the preset converted back to a filter.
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
import unnamed.toFilter

internal class UserSpaceTunerInteractorSaveFilterPresetClosure2(
    private val interactor: UserSpaceTunerInteractor,
    private val filter: UserSpaceFilter,
) : suspend (CoroutineScope) -> UserSpaceFilter {

    // Updates the preset stored under the filter's uuid, or creates a new preset if there is none.
    override suspend fun invoke(scope: CoroutineScope): UserSpaceFilter {
        val data = AnalyticsUser(interactor.dataSource)
        // A null uuid, or a uuid that matches no preset, falls through to the creation path below.
        filter.uuid?.let { uuid ->
            data.fetch(
                EntityQuery(
                    type = FilterPreset::class,
                    conditions = IdsCondition(6, collectionOf(uuid)),
                    emptySet(),
                    emptyList(),
                    0,
                ),
            ).firstOrNull()?.let { existingPreset ->
                existingPreset.applyFilter(filter)
                // The early return keeps the update path from also creating a second preset.
                data.save()
                return existingPreset.toFilter()
            }
        }
        // The new preset gets a generated uuid rather than the filter's uuid, so the two differ.
        val preset = (
            data.create(
                IdQuery(
                    uuid = UuidGenerator.generate().toString(),
                    create = ModelLookup.creator(FilterPreset::class.java, Model.Companion),
                ),
            ) as FilterPreset
            )
            .also { it.applyFilter(filter) }
        data.save()
        return preset.toFilter()
    }
}
