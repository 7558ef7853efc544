/*
 * Bridges a yes/no confirmation to the settings screen: yes resets the account through the
 * fragment, and no does nothing.
 */
package ru.dalretra.android.presentation.view.settings

import ru.dalretra.android.support.Lifecycle2

class ConfirmListener(
    private val fragment: SettingsFragment
) : Lifecycle2, ru.dalretra.android.support.ConfirmListener {
    override fun start() {}

    override fun onNo() = start()

    override fun onYes() = stop()

    override fun stop() {
        SettingsFragment.resetAccountFrom(fragment)
    }
}
