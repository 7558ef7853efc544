/*
 * Sets the package-visible sessionProvider of a PinCodeFragment from outside the class.
 */
package app.screens;

public abstract class PinCodeFragmentBinder {

	public static void setSessionProvider(PinCodeFragment fragment, dagger.Lazy sessionProvider) {
		fragment.sessionProvider = sessionProvider;
	}
}
