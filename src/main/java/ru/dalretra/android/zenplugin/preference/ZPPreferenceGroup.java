/*
 * Preference node that owns an ordered list of child models. add links a child to this group and
 * registers it and its descendants in the root screen's caches. toPreference fills the group
 * widget through the base class and then converts each child, passing null so each builds its own
 * widget type.
 */
package ru.dalretra.android.zenplugin.preference;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class ZPPreferenceGroup extends ZPPreference {

    protected final ArrayList<ZPPreference> mChildren;

    public ZPPreferenceGroup() {
        mChildren = new ArrayList<>();
    }

    public ArrayList<ZPPreference> getChildren() {
        return mChildren;
    }

    public void add(ZPPreference child) {
        child.mParent = this;
        mChildren.add(child);
        // The child is linked first so the cache walk sees it; this group must already sit under a
        // ZPPreferenceScreen or getRoot throws.
        ZPPreferenceScreen.updateRootCache(getRoot(), child, true);
    }

    @Override
    protected Preference toPreference(Preference pref, PreferenceManager prefMgr) {
        PreferenceGroup result = (PreferenceGroup) super.toPreference(pref, prefMgr);
        if (result != null) {
            for (ZPPreference zp : mChildren) {
                Preference p = zp.toPreference(null, prefMgr);
                // Children are added in list order, so the screen shows them in XML order.
                result.addPreference(p);
            }
        }
        return result;
    }

}
