/*
 * Checks a state captured when the lambda was built, not a live value, so a later state change is
 * unseen. A null state or a non-SUBMIT effect leaves focus unchanged.
 */
package ru.dalretra.mobile.presentation.view.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import unnamed.ConnectionSettingsScreenState
import unnamed.FieldFocus
import unnamed.FocusManager

/** Clears the focus once the state asks for submission. */
internal class PluginConnectionSettingsScreenPluginConnectionSettingsScreenClosure6x1(
  private val state: ConnectionSettingsScreenState?,
  private val focusManager: FocusManager,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    if (state?.effect == FieldFocus.SUBMIT) {
      focusManager.clearFocus()
    }
  }
}
