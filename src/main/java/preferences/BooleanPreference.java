/*
 * Check-box preference that reads its checked state and on/off summaries from attributes, passing
 * any other name to the inherited handlers.
 */
package preferences;

public class BooleanPreference extends Preference2 {
	public boolean checked;
	public String summaryOn;
	public String summaryOff;

	@Override
	protected boolean applyAttribute(String name, String value) {
		switch (name)
		{
			case "summaryOff":
				summaryOff = value;
				return true;
			case "checked":
				// Only the exact string "true" checks it; null, "TRUE" or "1" leave it unchecked.
				checked = (value != null && value.equals("true"));
				return true;
			case "summaryOn":
				summaryOn = value;
				return true;
			default:
				return super.applyAttribute(name, value);
		}
	}

}
