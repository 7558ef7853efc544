/*
 * Declares reading and saving of the SMS recognition setting.
 */
package ru.dalretra.mobile.data.preferences

interface UserPreferences {
    fun savePreferences(smsRecognitionEnabled: Boolean? = null)
    fun isSmsParsingEnabled(): Boolean
}
