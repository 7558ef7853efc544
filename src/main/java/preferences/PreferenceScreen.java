/*
 * Root container filled by Preference2.parse: besides the inherited list, it indexes children by
 * key and collects obligatory ones in a set.
 */
package preferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class PreferenceScreen extends PreferenceGroup {
	protected final HashMap preferenceMap = new HashMap();
	protected final HashSet requiredPreferences = new HashSet();

	public HashMap getPreferenceMap() {
		return preferenceMap;
	}
	public HashSet getRequiredPreferences() {
		return requiredPreferences;
	}

	/**
	 * Returns a visible required text preference whose text, after the default fallback, is null
	 * or empty; set order is unspecified, so with several matches any of them may come back.
	 */
	public Preference2 findEmptyEditText() {
		Iterator itr = getRequiredPreferences().iterator();
		while (itr.hasNext())
		{
			Preference2 preference = (Preference2)itr.next();
			if (preference.visible && preference instanceof TextPreference)
			{
				if (((TextPreference)preference).getText() == null || ((TextPreference)preference).getText().length() == 0)
					return preference;
			}
		}
		return null;
	}
}
