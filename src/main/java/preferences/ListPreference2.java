/*
 * Choice preference whose entries and entry values come from '|'-separated attributes, with a
 * current value that falls back when unset.
 */
package preferences;

public class ListPreference2 extends DialogPreference {
	public String[] entries;
	public String[] entryValues;
	protected String value;

	@Override
	protected boolean applyAttribute(String name, String value) {
		switch (name)
		{
			case "entries":
				// Splits on a literal '|', e.g. "a|b|c" gives three entries.
				entries = value.split("\\|");
				return true;
			case "entryValues":
				entryValues = value.split("\\|");
				return true;
			default:
				return super.applyAttribute(name, value);
		}
	}

	public String getValue() {
		// Falls back from the set value to defaultValue to the first entry value, else null.
		return (value != null) ? value : (defaultValue != null) ? defaultValue : (entryValues != null && entryValues.length > 0) ? entryValues[0] : null;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
