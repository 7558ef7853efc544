/*
 * A queued callback that ignores its arguments and, on each result, has the settings fragment post
 * its info dialog.
 */
package ru.dalretra.android.presentation.view.settings

import ru.dalretra.android.support.QueuedCallback

class FirstActionCallback(
    private val fragment: SettingsFragment,
) : QueuedCallback() {
    override fun onResult(vararg arguments: Any?) {
        SettingsFragment.postShowInfoDialogFrom(fragment)
    }
}
