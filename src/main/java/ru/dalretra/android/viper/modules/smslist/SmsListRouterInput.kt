package ru.dalretra.android.viper.modules.smslist

import ru.dalretra.android.fragments.EditAccountFragment

interface SmsListRouterInput {
    /**
     * Implemented by SmsListRouter, which starts the edit screen for a result.
     */
    fun openEditAccountScreen(event: EditAccountFragment.EditEvent)
}
