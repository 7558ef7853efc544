/*
 * A queued callback that ignores its arguments and, on each result, has the settings fragment send
 * the sync log.
 */
package ru.dalretra.android.presentation.view.settings

import ru.dalretra.android.support.QueuedCallback

class SecondActionCallback(
    private val fragment: SettingsFragment,
) : QueuedCallback() {
    override fun onResult(vararg arguments: Any?) {
        SettingsFragment.sendSyncLogFrom(fragment)
    }
}
