/*
 * Date-valued dialog preference whose date is set in code, not from attributes.
 */
package preferences;

import java.util.Date;

import ru.dalretra.android.support.DateHelper;

public class DatePreference2 extends DialogPreference {
	/**
	 * Starts at what DateHelper.getBillingMonthStart returns for the current date.
	 */
	private Date date = DateHelper.getBillingMonthStart(new Date());

	@Override
	protected boolean applyAttribute(String name, String value) {
		switch (name)
		{
			// Claims defaultValue without storing it, so the base class never sets defaultValue
			// here.
			case "defaultValue":
				return true;
			default:
				return super.applyAttribute(name, value);
		}
	}

	public Date getDate() {
		return date;
	}
	public void setDate(Date value) {
		date = value;
	}
}
