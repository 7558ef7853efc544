/*
 * Coroutine body that waits until the activity is at least started, then shows a snackbar through
 * the activity's material theme. If the user taps the action, it calls the action listener. When
 * text is null, nothing is shown.
 */
package ru.dalretra.android.presentation.view.mainscreen

import android.view.View
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.lifecycle.Lifecycle
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.runWhenStateAtLeast
import unnamed.SnackbarVisualsData

internal class MainActivityShowSnackbarClosure(
  private val activity: MainActivity,
  private val text: String?,
  private val duration: Int,
  private val action: String?,
  private val actionListener: View.OnClickListener?
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    activity.runWhenStateAtLeast(Lifecycle.State.STARTED) {
      val state = text?.let { text ->
        val snackbarDuration = when (duration) {
          // Maps the View-system Snackbar duration constants to Compose ones, so LENGTH_LONG or
          // any other value becomes Long.
          Snackbar.LENGTH_INDEFINITE -> SnackbarDuration.Indefinite
          Snackbar.LENGTH_SHORT -> SnackbarDuration.Short
          else -> SnackbarDuration.Long
        }
        activity.materialTheme.showSnackbar(SnackbarVisualsData(text, action, snackbarDuration))
      } ?: return@runWhenStateAtLeast
      when (state) {
        SnackbarResult.ActionPerformed -> {
          // The listener receives a null View, so it must not depend on its argument.
          actionListener?.onClick(null)
        }
        else -> {}
      }
    }
  }
}
