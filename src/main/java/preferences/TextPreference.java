/*
 * Free-text dialog preference storing its text and input type from attributes; parse reads
 * inputType "date" to build a date preference instead.
 */
package preferences;

public class TextPreference extends DialogPreference {
	protected String text;
	protected String inputType;

	@Override
	protected boolean applyAttribute(String name, String value) {
		switch (name)
		{
			case "text":
				setText(value);
				return true;
			case "inputType":
				setInputType(value);
				return true;
			default:
				return super.applyAttribute(name, value);
		}
	}

	public String getInputType() {
		return inputType;
	}
	public String getText() {
		// An unset text reads as defaultValue, so findEmptyEditText and toJson see the default.
		return (text != null) ? text : defaultValue;
	}

	public void setInputType(String value) {
		inputType = value;
	}
	public void setText(String value) {
		text = value;
	}
}
