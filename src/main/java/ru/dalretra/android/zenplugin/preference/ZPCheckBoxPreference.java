/*
 * Models a checkbox setting read from XML attributes and turns it into an Android
 * CheckBoxPreference. applyAttribute fills summaryOn, summaryOff and checked, and hands any other
 * name to the parent classes. getEntry picks the on or off text from checked, and getSummary uses
 * that text as a fallback or as the value in a summary template. toPreference builds the widget
 * and installs a listener that flips checked itself and returns false, so the framework never
 * stores the value; the checked field is what getPreferencesJson exports.
 */
package ru.dalretra.android.zenplugin.preference;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import ru.dalretra.android.support.ZenUtils;

public class ZPCheckBoxPreference extends ZPPreference {

    public String summaryOn;
    public String summaryOff;
    public boolean checked;

    @Override
    public String getSummary() {
        String summary = super.getSummary();
        // super.getSummary is null only when no plain or three-part summary was given, so the on
        // or off text becomes the summary.
        if (summary == null) summary = checked ? summaryOn : summaryOff;
        return summary;
    }

    @Override
    public String getEntry() {
        return checked ? summaryOn : summaryOff;
    }

    @Override
    protected boolean applyAttribute(String attribute, String attributeValue) {
        boolean isApplied = true;
        switch (attribute) {
            case "summaryOn":
                summaryOn = attributeValue;
                break;
            case "summaryOff":
                summaryOff = attributeValue;
                break;
            case "checked":
                // Any value other than the exact lowercase "true", including null, leaves the box
                // unchecked.
                checked = attributeValue != null && attributeValue.equals("true");
                break;
            default:
                isApplied = super.applyAttribute(attribute, attributeValue);
        }
        return isApplied;
    }

    @Override
    protected Preference toPreference(Preference pref, PreferenceManager prefMgr) {
        CheckBoxPreference result;
        // A new CheckBoxPreference is made when none is passed, so the base class can set key,
        // title and summary on it; a passed pref that is not a CheckBoxPreference makes the cast
        // throw.
        result = (CheckBoxPreference) super.toPreference(pref == null ? new CheckBoxPreference(ZenUtils.getCurrentContext()) : pref, prefMgr);
        result.setDefaultValue(defaultValue != null && defaultValue.equals("true"));
        result.setChecked(true);
        result.setChecked(checked);
        result.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The model is toggled instead of reading newValue, because each checkbox change
                // is a single flip; the widget is then updated by hand, since returning false
                // stops the framework from applying it.
                checked = !checked;
                CheckBoxPreference curPref = (CheckBoxPreference) preference;
                curPref.setChecked(checked);
                curPref.setSummary(getSummary());
                return false;
            }
        });
        return result;
    }

}
