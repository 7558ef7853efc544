/*
 * Root of the model tree: besides its children it keeps a key-to-item map and a set of obligatory
 * items for the whole tree. These caches are filled by preferenceFromXml and kept current through
 * updateRootCache, which add and remove call. toPreferenceScreen asks the PreferenceManager for a
 * new PreferenceScreen, and the group and base classes then fill it and attach the children's
 * widgets.
 */
package ru.dalretra.android.zenplugin.preference;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.HashMap;
import java.util.HashSet;

import ru.dalretra.android.support.ZenUtils;

public class ZPPreferenceScreen extends ZPPreferenceGroup {

    protected final HashMap<String, ZPPreference> mAllPreferences;
    protected final HashSet<ZPPreference> mObligatoryPreferences;

    public ZPPreferenceScreen() {
        mAllPreferences = new HashMap<>();
        mObligatoryPreferences = new HashSet<>();
    }

    public HashMap<String, ZPPreference> getAllPreferences() {
        return mAllPreferences;
    }

    public HashSet<ZPPreference> getObligatoryPreferences() {
        return mObligatoryPreferences;
    }

    public PreferenceScreen toPreferenceScreen(PreferenceManager prefMgr) {
        return (PreferenceScreen) toPreference(null, prefMgr);
    }

    @Override
    protected Preference toPreference(Preference pref, PreferenceManager prefMgr) {
        // A new screen is created only when none is passed, using the current context from
        // ZenUtils.
        return super.toPreference(pref != null ? pref : prefMgr.createPreferenceScreen(ZenUtils.getCurrentContext()), prefMgr);
    }

    /**
     * Walks pref and, if it is a group, all its descendants, adding or removing each one's key
     * entry and obligatory membership; the root itself is never indexed.
     */
    protected static void updateRootCache(ZPPreferenceScreen root, ZPPreference pref, boolean add) {
        if (root != null && pref != null) {
            if (pref != root) {
                if (pref.key != null) {
                    if (add) root.mAllPreferences.put(pref.key, pref);
                    else root.mAllPreferences.remove(pref.key);
                }
                if (pref.obligatory) {
                    if (add) root.mObligatoryPreferences.add(pref);
                    else root.mObligatoryPreferences.remove(pref);
                }
            }
            if (pref instanceof ZPPreferenceGroup) {
                for (ZPPreference child : ((ZPPreferenceGroup) pref).mChildren) {
                    updateRootCache(root, child, add);
                }
            }
        }
    }

}
