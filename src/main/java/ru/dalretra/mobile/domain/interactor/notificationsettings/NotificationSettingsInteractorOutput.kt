/*
 * Declares one callback, onChanged, which takes no arguments.
 */
package ru.dalretra.mobile.domain.interactor.notificationsettings

interface NotificationSettingsInteractorOutput {
    fun onChanged()
}
