/*
 * Coroutine body that waits until the handler's activity is at least started, then shows the given
 * text through that activity's showMessage with no action button or listener attached.
 */
package ru.dalretra.android.presentation.view.mainscreen.handler

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.runWhenStateAtLeast

internal class ScrapeEventActivityHandlerHandleScrapeEventClosure(
  private val handler: ScrapeEventActivityHandler,
  private val text: String
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    handler.activity.runWhenStateAtLeast(Lifecycle.State.STARTED) {
      handler.activity.showMessage(
        textResId = 0,
        text = text,
        action = null,
        actionListener = null
      )
    }
  }
}
