/*
 * Suspending function object pairing a focus requester with a State-held boolean callback,
 * consulted each time it runs.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2.search.component

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

// Requests focus on launch if the latest focus-on-launch callback allows it.
internal class TimelineSearchBarTimelineSearchBarClosure4x1(
  private val focusRequester: FocusRequester,
  private val currentFocusOnLaunch: State<() -> Boolean>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Reads the State at run time, so the newest callback decides.
    if (currentFocusOnLaunch.value()) {
      focusRequester.requestFocus()
    }
  }
}
