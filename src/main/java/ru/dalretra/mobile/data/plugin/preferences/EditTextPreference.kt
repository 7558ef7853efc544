package ru.dalretra.mobile.data.plugin.preferences

/**
 * Text setting; getInputType tells the editor which kind of input to use.
 */
interface EditTextPreference : Preference<String> {

    val inputType: String

}
