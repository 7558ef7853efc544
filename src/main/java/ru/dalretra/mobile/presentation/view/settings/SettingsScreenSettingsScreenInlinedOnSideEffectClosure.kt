/*
 * Passes only ShowMessage effects to the wrapped suspending handler; any other value, including
 * null, is ignored.
 */
package ru.dalretra.mobile.presentation.view.settings

import unnamed.ShowMessage

class SettingsScreenSettingsScreenInlinedOnSideEffectClosure(
    private val sideEffect: suspend (ShowMessage) -> Unit,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(effect: Any?) {
        if (effect is ShowMessage) sideEffect(effect)
    }
}
