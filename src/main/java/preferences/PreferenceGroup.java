/*
 * Abstract preference holding an ordered list of child preferences, returned directly by its
 * getter.
 */
package preferences;

import java.util.ArrayList;

public abstract class PreferenceGroup extends Preference2 {
	protected final ArrayList preferences = new ArrayList();

	public ArrayList getPreferences() {
		return preferences;
	}

}
