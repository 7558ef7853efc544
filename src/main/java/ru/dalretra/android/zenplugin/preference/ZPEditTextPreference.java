/*
 * Text-field setting: it stores text and input type from XML and builds a dialog-based
 * EditTextPreference for them. getText falls back to defaultValue when no text is set, and
 * getEntry returns that text, so a summary template shows the current value. toPreference creates
 * the nested EditTextPreference subclass, which hides the soft keyboard before its dialog is built
 * and after it closes. Its change listener saves the new string in mText and refreshes the
 * summary, then returns false so the framework does not store the value; getPreferencesJson reads
 * getText.
 */
package ru.dalretra.android.zenplugin.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceManager;

import ru.dalretra.android.support.ZenUtils;

public class ZPEditTextPreference extends ZPDialogPreference {

    protected String mText;
    protected int mInputType;

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        // Returns null only when neither a text attribute, a change, nor a defaultValue has
        // supplied a string.
        return mText != null ? mText : defaultValue;
    }

    @Override
    public String getEntry() {
        return getText();
    }

    public int getInputType() {
        return mInputType;
    }

    public void setInputType(String text) {
        // The int from ZenUtils.parseInputType is kept as is; toPreference treats zero as "no
        // input type set".
        mInputType = ZenUtils.parseInputType(text);
    }

    @Override
    protected boolean applyAttribute(String attribute, String attributeValue) {
        boolean isApplied = true;
        switch (attribute) {
            case "text":
                setText(attributeValue);
                break;
            case "inputType":
                setInputType(attributeValue);
                break;
            default:
                isApplied = super.applyAttribute(attribute, attributeValue);
        }
        return isApplied;
    }

    @Override
    protected Preference toPreference(Preference pref, PreferenceManager prefMgr) {
        EditTextPreference result;
        result = (EditTextPreference) super.toPreference(pref == null ? new EditTextPreference(ZenUtils.getCurrentContext()) : pref, prefMgr);
        // With zero the EditText keeps its default input type instead of being set to 0.
        if (getInputType() != 0) result.getEditText().setInputType(getInputType());
        result.setDefaultValue(defaultValue);
        result.setText(getText());
        result.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // mText is set before getSummary is called because getSummary reads the text
                // through getEntry.
                mText = (String) newValue;
                preference.setSummary(getSummary());
                return false;
            }
        });
        return result;
    }

    /**
     * Improved EditTextPreference, gets rid of soft keyboard on dismiss.
     */
    protected static class EditTextPreference extends android.preference.EditTextPreference {

        public EditTextPreference(Context context) {
            super(context);
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            ZenUtils.hideSoftKeyboard();
            super.onPrepareDialogBuilder(builder);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            ZenUtils.hideSoftKeyboard();
        }

    }

}
