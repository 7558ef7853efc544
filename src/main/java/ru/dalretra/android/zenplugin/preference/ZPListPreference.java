/*
 * List setting: it keeps paired value and label arrays parsed from pipe-separated XML attributes
 * and builds an Android ListPreference. getValue resolves the current value, and getEntry maps it
 * to its label for summary templates. toPreference fills every widget field itself instead of
 * calling the parent classes, and its listener stores the chosen value in mValue and refreshes the
 * summary. It returns false, so only the model holds the choice.
 */
package ru.dalretra.android.zenplugin.preference;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import ru.dalretra.android.support.ZenUtils;

public class ZPListPreference extends ZPDialogPreference {

    public String[] entryValues;
    public String[] entries;
    protected String mValue;

    /**
     * Resolution order is mValue, then defaultValue, then the first entry value; e.g. entryValues
     * "a|b" with neither set gives "a".
     */
    public String getValue() {
        String result = mValue;
        if (result == null) {
            result = defaultValue;
            if (result == null && entryValues != null && entryValues.length > 0) {
                result = entryValues[0];
            }
        }
        return result;
    }

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public String getEntry() {
        String result = getValue();
        // The label is taken at the same index as the matching value; e.g. value "b" with
        // entryValues {"a","b"} and entries {"One","Two"} gives "Two". An unmatched value or a
        // missing array gives null.
        if (result != null && entryValues != null && entries != null) {
            for (int i = 0; i < entryValues.length; i++) {
                if (entryValues[i].equals(result)) {
                    return entries[i];
                }
            }
        }
        return null;
    }

    @Override
    protected boolean applyAttribute(String attribute, String attributeValue) {
        boolean isApplied = true;
        switch (attribute) {
            case "entryValues":
                // split without a limit drops trailing empty parts, so "x|y|" becomes {"x","y"}.
                entryValues = attributeValue.split("\\|");
                break;
            case "entries":
                entries = attributeValue.split("\\|");
                break;
            default:
                isApplied = super.applyAttribute(attribute, attributeValue);
        }
        return isApplied;
    }

    @Override
    protected Preference toPreference(Preference pref, PreferenceManager prefMgr) {
        // A passed pref must be a ListPreference or the cast throws.
        ListPreference result = pref != null ? (ListPreference) pref : new ListPreference(ZenUtils.getCurrentContext());
        result.setKey(key);
        result.setEnabled(enabled);
        result.setTitle(title);
        result.setSummary(getSummary());
        result.setDefaultValue(defaultValue);
        result.setDialogTitle(dialogTitle);
        result.setPositiveButtonText(positiveButtonText);
        result.setNegativeButtonText(negativeButtonText);
        result.setEntries(entries);
        result.setEntryValues(entryValues);
        result.setValue(getValue());
        result.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mValue = (String) newValue;
                ((ListPreference) preference).setValue(getValue());
                preference.setSummary(getSummary());
                return false;
            }
        });
        return result;
    }

}
