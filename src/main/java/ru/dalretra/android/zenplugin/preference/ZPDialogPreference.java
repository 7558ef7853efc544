/*
 * Holds a dialog's title, message and button texts parsed from XML and copies them onto an Android
 * DialogPreference. applyAttribute handles these four names and passes the rest to ZPPreference.
 * toPreference lets the base class set key, title and summary first and then casts, so callers
 * must pass a DialogPreference instance, and a null pref comes back as null.
 */
package ru.dalretra.android.zenplugin.preference;

import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

public class ZPDialogPreference extends ZPPreference {

    public String dialogTitle;
    public String dialogMessage;
    public String positiveButtonText;
    public String negativeButtonText;

    @Override
    protected boolean applyAttribute(String attribute, String attributeValue) {
        boolean isApplied = true;
        switch (attribute) {
            case "dialogMessage":
                dialogMessage = attributeValue;
                break;
            case "dialogTitle":
                dialogTitle = attributeValue;
                break;
            case "positiveButtonText":
                positiveButtonText = attributeValue;
                break;
            case "negativeButtonText":
                negativeButtonText = attributeValue;
                break;
            default:
                isApplied = super.applyAttribute(attribute, attributeValue);
        }
        return isApplied;
    }

    @Override
    protected Preference toPreference(Preference pref, PreferenceManager prefMgr) {
        DialogPreference result = (DialogPreference) super.toPreference(pref, prefMgr);
        // The base class returns pref unchanged, so a null pref stays null and the dialog setters
        // are skipped.
        if (result != null) {
            result.setDialogTitle(dialogTitle);
            result.setDialogMessage(dialogMessage);
            result.setPositiveButtonText(positiveButtonText);
            result.setNegativeButtonText(negativeButtonText);
        }
        return result;
    }

}
