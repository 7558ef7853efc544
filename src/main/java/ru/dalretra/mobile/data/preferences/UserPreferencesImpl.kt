/*
 * Keeps the SMS recognition flag in Preferences under one fixed key.
 */
package ru.dalretra.mobile.data.preferences

import ru.dalretra.mobile.data.Preferences

class UserPreferencesImpl(private val preferences: Preferences) : UserPreferences {

    /**
     * A null argument writes nothing and skips apply().
     */
    override fun savePreferences(smsRecognitionEnabled: Boolean?) {
        if (smsRecognitionEnabled != null) {
            preferences.set(SMS_RECOGNITION_ENABLED_KEY, smsRecognitionEnabled)
            preferences.apply()
        }
    }

    override fun isSmsParsingEnabled(): Boolean {
        // Only an explicit false disables parsing; an absent key counts as enabled.
        return preferences.get<Boolean>(SMS_RECOGNITION_ENABLED_KEY) != false
    }

    companion object {
        private const val SMS_RECOGNITION_ENABLED_KEY = "ru.dalretra.SMSService.sms"
    }
}
