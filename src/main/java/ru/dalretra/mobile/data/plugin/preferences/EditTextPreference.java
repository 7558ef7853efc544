package ru.dalretra.mobile.data.plugin.preferences;

/**
 * Text setting; getInputType tells the editor which kind of input to use.
 */
public interface EditTextPreference extends Preference<String> {

    String getInputType();

}
