/*
 * Deletes the preset the original filter refers to, posts the returned filter through
 * postUpdateNow as a deletion update, and then sends an analytics event with the preset count.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import kotlin.collections.mapOf
import kotlinx.coroutines.CoroutineScope
import unnamed.FilterDeletedUpdate
import unnamed.UserSpaceTunerState

internal class UserSpaceTunerViewModelOnDeleteFilterClosure1x1(
  private val presenter: UserSpaceTunerViewModel,
  private val state: UserSpaceTunerState
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val actualFilter = presenter.interactor.deletePreset(
      presenter.originalFilter.preset
    )
    presenter.postUpdateNow(
      FilterDeletedUpdate(
        2,
        state,
        actualFilter
      )
    )
    // The count is read only after deletePreset has returned.
    presenter.analytics.send(
      "analytics_preset.deleted",
      mapOf("count" to presenter.interactor.getPresetCount())
    )
  }
}
