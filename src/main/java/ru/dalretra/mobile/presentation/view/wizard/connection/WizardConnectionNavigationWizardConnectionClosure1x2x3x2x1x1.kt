/*
 * No-argument callback that asks the router to open sync settings at the DEFAULT page, passing an
 * ErrorCallback built with 28.
 */
package ru.dalretra.mobile.presentation.view.wizard.connection

import unnamed.ErrorCallback
import unnamed.SyncSettingsPage
import unnamed.SyncSettingsRouter

internal class WizardConnectionNavigationWizardConnectionClosure1x2x3x2x1x1(
    private val router: SyncSettingsRouter
) : () -> Unit {
    override fun invoke() {
        router.openSyncSettings(SyncSettingsPage.DEFAULT, ErrorCallback(28))
    }
}
