/*
 * Base of the preference model and its XML loader. parse walks a pull-parser stream, turns each
 * EditTextPreference, ListPreference and CheckBoxPreference start tag into a typed preference,
 * feeds every attribute through the overridable applyAttribute chain, and files the item into one
 * flat PreferenceScreen: its list, its key map and, if obligatory, its required set. toJson later
 * reads that key map back into a JSONObject of current values. Any exception makes parse,
 * parseFile or toJson return null.
 */
package preferences;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Set;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ru.dalretra.android.tableobjects.ObjectTable;

public abstract class Preference2 {
	public boolean enabled = true;
	public String key;
	protected PreferenceGroup parent;
	public String title;
	protected String[] summaryEntries;
	protected String summaryText;
	public String defaultValue;
	public boolean visible = true;
	public boolean obligatory = false;

	/**
	 * Returns true when the name was consumed; subclasses test their own names first and fall back
	 * here, so false means no class in the chain knows the name.
	 */
	protected boolean applyAttribute(String name, String value) {
		switch (name) {
			case "obligatory":
				obligatory = (value != null && value.equals("true")) ? true : false;
				return true;
			case "key":
				key = value;
				return true;
			case "title":
				title = value;
				return true;
			case "summary":
				setSummary(value);
				return true;
			case "defaultValue":
				defaultValue = value;
				return true;
		}
		return false;
	}

	/**
	 * Only key-mapped preferences are written, so items parsed without a key are left out;
	 * putNulls affects only text values.
	 */
	public static JSONObject toJson(PreferenceScreen prefs, boolean putNulls) {
		try {
			JSONObject json = new JSONObject();
			if (prefs != null) {
				for (String key : (Set<String>) prefs.preferenceMap.keySet()) {
					Preference2 pref = (Preference2) prefs.preferenceMap.get(key);
					if (pref instanceof DatePreference2) {
						ObjectTable.putJsonValue(json, key, ((DatePreference2) pref).getDate());
					} else if (pref instanceof TextPreference) {
						String text = ((TextPreference) pref).getText();
						// A null text is skipped unless putNulls is set, while date, boolean and
						// list values are always put.
						if (text != null || putNulls)
							ObjectTable.putJsonValue(json, key, text);
					} else if (pref instanceof BooleanPreference) {
						ObjectTable.putJsonValue(json, key, ((BooleanPreference) pref).checked);
					} else if (pref instanceof ListPreference2) {
						ObjectTable.putJsonValue(json, key, ((ListPreference2) pref).getValue());
					}
				}
			}
			return json;
		}
		catch (Exception ex) {
			return null;
		}
	}

	public static Preference2 parse(InputStream file) {
		Preference2 item = null;
		try {
			PreferenceScreen root = new PreferenceScreen();

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(file, "UTF_8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// Reset for each tag so an unsupported tag adds nothing; no nested groups
						// are built, and every item hangs off the single root.
						item = null;
						switch (parser.getName()) {
							case "EditTextPreference":
								// an edit text with inputType "date" becomes a date preference
								for (int i = 0; i < parser.getAttributeCount(); i++) {
									String name = parser.getAttributeName(i);
									String value = parser.getAttributeValue(i);
									if (!name.equals("inputType") || value == null || !value.equals("date"))
										continue;
									item = new DatePreference2();
									// This break leaves only the attribute loop; the break below
									// ends the tag switch.
									break;
								}
								if (item == null)
									item = new TextPreference();
								break;
							case "ListPreference":
								item = new ListPreference2();
								break;
							case "CheckBoxPreference":
								item = new BooleanPreference();
								break;
						}
						if (item != null) {
							item.parent = root;
							root.preferences.add(item);
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								String name = parser.getAttributeName(i);
								String value = parser.getAttributeValue(i);

								// Attributes apply in document order, so a later duplicate
								// overwrites an earlier one; the return value is ignored.
								item.applyAttribute(name, value);
							}
							// A duplicate key replaces the earlier map entry, while both items
							// stay in the list.
							if (item.key != null)
								root.preferenceMap.put(item.key, item);
							if (item.obligatory)
								root.requiredPreferences.add(item);
						}
				}
				// Advancing also visits end tags and text, which pass through the switch
				// untouched.
				parser.next();
				eventType = parser.getEventType();
			}
			return root;
		}
		catch (Exception ex) {
			return null;
		}
	}
	/**
	 * Closes the stream in finally after parse has consumed it; an open failure yields null and a
	 * close failure is ignored.
	 */
	public static Preference2 parseFile(String xmlPath) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(xmlPath);
			return parse(inputStream);
		}
		catch (Exception ex) {
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	public String getSummary() {
		return summaryText;
	}

	public void setSummary(String value) {
		// a summary of three '|'-separated parts is kept as entries, unless the last two are empty
		String[] entries = value != null ? value.split("\\|", -1) : null;
		// E.g. "Name||" becomes just the text "Name", "a|b|c" is kept as three entries, and "a|b"
		// stays as plain text.
		if (entries != null && entries.length == 3 && entries[1].length() == 0 && entries[2].length() == 0) {
			value = entries[0];
			entries = null;
		}
		if (entries != null && entries.length == 3) {
			summaryEntries = entries;
			summaryText = null;
		}
		else {
			summaryEntries = null;
			summaryText = value;
		}
	}
}
