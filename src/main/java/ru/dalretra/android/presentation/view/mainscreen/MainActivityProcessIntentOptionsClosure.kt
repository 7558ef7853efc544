/*
 * Coroutine body that waits until the activity is at least resumed before it runs the
 * intent-options work.
 */
package ru.dalretra.android.presentation.view.mainscreen

import android.content.Intent
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.runWhenStateAtLeast

internal class MainActivityProcessIntentOptionsClosure(
  private val activity: MainActivity,
  private val intent: Intent
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Hands the same activity and intent on to MainActivityProcessIntentOptionsClosure1x1.
    activity.runWhenStateAtLeast(Lifecycle.State.RESUMED, MainActivityProcessIntentOptionsClosure1x1(activity, intent))
  }
}
