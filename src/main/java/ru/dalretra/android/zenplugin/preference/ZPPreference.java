/*
 * Base model of a setting tree built from XML: it holds the common fields, a plain or three-part
 * summary template, and links to a parent group. preferenceFromXml reads a stream, makes one model
 * per recognized tag, applies each attribute through the subclass applyAttribute chain, and
 * indexes keyed and obligatory items in the root screen's caches. getSummary asks the subclass
 * getEntry for the current value and substitutes it into the template. toPreference copies common
 * fields onto an Android Preference that subclasses create. getPreferencesJson reads the root's
 * key map to export current values, and remove keeps that map in step with the tree.
 */
package ru.dalretra.android.zenplugin.preference;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ru.dalretra.android.tableobjects.ObjectTable;

public class ZPPreference {

    public String key;
    public String title;
    public boolean enabled = true;
    public boolean visible = true;
    public boolean obligatory = false;
    public String defaultValue;
    /**
     * Set only when the summary is not a three-part template; getSummary uses it as fixed text.
     */
    protected String mSummary;
    /**
     * Three parts split from "label|empty text|text with value"; getSummary uses only the second
     * and third.
     */
    protected String[] mSummaryValues;
    protected ZPPreferenceGroup mParent;

    public void setSummary(String summary) {
        // The -1 limit keeps trailing empty parts, so "Name||" splits into three parts instead of
        // one.
        String[] sv = summary != null ? summary.split("\\|", -1) : null;
        // Three parts with both variants empty, e.g. "Name||", collapse to plain text "Name".
        if (sv != null && sv.length == 3 && sv[1].length() == 0 && sv[2].length() == 0) {
            summary = sv[0];
            sv = null;
        }
        if (sv != null && sv.length == 3) {
            mSummaryValues = sv;
            mSummary = null;
        } else {
            mSummaryValues = null;
            // Anything other than three parts, e.g. "a|b", is kept whole as fixed text, pipe
            // included.
            mSummary = summary;
        }
    }

    public String getSummary() {
        String result = mSummary;
        String entry = getEntry();
        if (result == null && mSummaryValues != null) {
            result = entry != null && entry.length() > 0 ? mSummaryValues[2] : mSummaryValues[1]; // third variant when there is an entry, second when it is null or empty
        }
        // "{@s}" is replaced by the entry or by nothing; e.g. "Name|Not set|Name: {@s}" gives
        // "Name: Bob" for entry "Bob" and "Not set" for no entry.
        return result != null ? result.replace("{@s}", entry != null ? entry : "") : null;
    }

    public String getEntry() {
        // Subclasses override this with their current display value; here it returns null, so
        // templates resolve to their second variant.
        return null;
    }

    protected boolean applyAttribute(String attribute, String attributeValue) {
        boolean isApplied = true;
        switch (attribute) {
            case "key":
                key = attributeValue;
                break;
            case "title":
                title = attributeValue;
                break;
            case "summary":
                setSummary(attributeValue);
                break;
            case "defaultValue":
                defaultValue = attributeValue;
                break;
            case "obligatory":
                obligatory = attributeValue != null && attributeValue.equals("true");
                break;
            default:
                // false tells the caller the name was not recognized; subclasses try their own
                // names first and fall back here.
                isApplied = false;
        }
        return isApplied;
    }

    protected Preference toPreference(Preference pref, PreferenceManager prefMgr) {
        // A null pref is returned as null, so subclasses must supply the widget they want filled.
        if (pref != null) {
            pref.setKey(key);
            pref.setEnabled(enabled);
            pref.setTitle(title);
            pref.setSummary(getSummary());
        }
        return pref;
    }

    public ZPPreferenceScreen getRoot() {
        ZPPreference parent = this;
        while (parent.mParent != null) parent = parent.mParent;
        return ((ZPPreferenceScreen) parent);
    }

    public ZPPreferenceGroup getParent() {
        return mParent;
    }

    public void remove() {
        if (mParent != null) {
            mParent.mChildren.remove(this);
            // This runs while mParent is still set so getRoot reaches the screen; clearing the
            // parent first would make getRoot start from this item.
            ZPPreferenceScreen.updateRootCache(getRoot(), this, false);
            mParent = null;
        }
    }

    public static JSONObject getPreferencesJson(ZPPreferenceScreen p, boolean includeEmpty) {
        JSONObject r = null;
        try {
            r = new JSONObject();
            if (p != null) {
                // Only items with a key are in this map, so unkeyed items are never exported.
                for (String key : p.mAllPreferences.keySet()) {
                    ZPPreference cp = p.mAllPreferences.get(key);
                    if (cp instanceof ZPEditTextPreference) {
                        String text = ((ZPEditTextPreference) cp).getText();
                        // An edit text with no text and no default is skipped unless includeEmpty
                        // is true; checkbox and list values are always written.
                        if (text == null && !includeEmpty) continue;
                        ObjectTable.jsonPut(r, key, text);
                    } else if (cp instanceof ZPCheckBoxPreference) {
                        boolean checked = ((ZPCheckBoxPreference) cp).checked;
                        ObjectTable.jsonPut(r, key, Boolean.valueOf(checked));
                    } else if (cp instanceof ZPListPreference) {
                        String value = ((ZPListPreference) cp).getValue();
                        ObjectTable.jsonPut(r, key, value);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure gives null, not a partly filled object.
            r = null;
        }
        return r;
    }

    public static ZPPreference preferenceFromXmlFile(String file) {
        ZPPreference r = null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            r = preferenceFromXml(is);
        } catch (Exception ex) {
        } finally {
            if (is != null) try {
                is.close();
            } catch (Exception ex) {
            }
        }
        return r;
    }

    public static ZPPreference preferenceFromXml(InputStream is) {
        ZPPreference r = null;
        try {
            ZPPreferenceScreen root = new ZPPreferenceScreen();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF_8");
            int evtType = parser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    // The tree stays flat: each recognized tag becomes a direct child of the new
                    // root whatever its nesting, and other tags are ignored.
                    case XmlPullParser.START_TAG:
                        ZPPreference curPref = null;
                        switch (parser.getName()) {
                            case "EditTextPreference":
                                curPref = new ZPEditTextPreference();
                                break;
                            case "CheckBoxPreference":
                                curPref = new ZPCheckBoxPreference();
                                break;
                            case "ListPreference":
                                curPref = new ZPListPreference();
                                break;
                        }
                        if (curPref != null) {
                            curPref.mParent = root;
                            // Added straight to the list instead of through add(), which would
                            // index the item before its key and obligatory attributes are read;
                            // the caches are filled by hand below.
                            root.mChildren.add(curPref);
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                curPref.applyAttribute(attrName, attrValue);
                            }
                            // A duplicate key replaces the earlier item in the map, but both stay
                            // in the children list.
                            if (curPref.key != null) root.mAllPreferences.put(curPref.key, curPref);
                            if (curPref.obligatory) root.mObligatoryPreferences.add(curPref);
                        }
                        break;
                }
                parser.next();
                evtType = parser.getEventType();
            }
            r = root;
        } catch (Exception ex) {
            r = null;
        }
        return r;
    }

}
