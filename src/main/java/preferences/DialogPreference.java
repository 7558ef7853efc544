/*
 * Abstract base for dialog-style preferences: reads the dialog title, message and button labels
 * from attributes into public fields and hands any other name to Preference2, which returns false
 * for names it does not know.
 */
package preferences;

public abstract class DialogPreference extends Preference2 {
	public String dialogTitle;
	public String dialogMessage;
	public String positiveButtonText;
	public String negativeButtonText;

	@Override
	protected boolean applyAttribute(String name, String value) {
		switch (name)
		{
			case "dialogTitle":
				dialogTitle = value;
				return true;
			case "positiveButtonText":
				positiveButtonText = value;
				return true;
			case "negativeButtonText":
				negativeButtonText = value;
				return true;
			case "dialogMessage":
				dialogMessage = value;
				return true;
			default:
				return super.applyAttribute(name, value);
		}
	}

}
