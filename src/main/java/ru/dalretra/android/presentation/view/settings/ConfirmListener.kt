package ru.dalretra.android.presentation.view.settings

import ru.dalretra.android.support.Lifecycle2

class ConfirmListener(
    private val fragment: SettingsFragment
) : Lifecycle2 {
    override fun start() {}

    /**
     * The reset runs on stop; start does nothing.
     */
    override fun stop() {
        SettingsFragment.resetAccountFrom(fragment)
    }
}
