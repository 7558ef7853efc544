/*
 * Copies a presenter provider into a sync task's field through one static call.
 */
package bindings;

import inject.PresenterProvider;

public abstract class PreferenceBinder {
	public static void bind(SyncTask obj, PresenterProvider presenterProvider)
	{
		obj.presenterProvider = presenterProvider;
	}
}
