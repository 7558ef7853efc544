/*
 * Models a currency row and converts amounts between currencies through each instrument's rate.
 * The static helpers deal with null or zero amounts and equal ids first. Otherwise they ask the
 * target instrument from SessionCache to convert, and it fetches the source instrument from the
 * same cache. While loading, the symbol is rewritten against the current user's currency. Title
 * lookups fall back from string resources keyed by the short title.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.core.JsonGenerator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.budget.Instrument2;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.mobile.domain.model.ManagedObject;
import delegates.PropertyKey;

public class Instrument extends ObjectTable {
	public String			title;
	public String			shortTitle;
	public String			symbol;
	/**
	 * Defaults to one and is reset to one whenever a load finds no rate, so a loaded instrument
	 * never holds a null rate.
	 */
	public BigDecimal		rate				= BigDecimal.ONE;

	public Instrument() {}

	public Instrument(Long lid) {
		super(lid);
	}

	public static String getSQLTable() { return "instrument"; }
	protected static String[] columns = { "id", "title", "shortTitle", "symbol", "rate", "changed" };

	protected static Map<PropertyKey, String[]> columnForProperty = new HashMap<>();
	static {
		columnForProperty.put(ManagedObject.Companion.getIdKey(), new String[]{"id"});
		columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[]{"changed"});
		columnForProperty.put(Instrument2.Companion.getTitleProperty(), new String[]{"title"});
		columnForProperty.put(Instrument2.Companion.getCodeProperty(), new String[]{"shortTitle"});
		columnForProperty.put(Instrument2.Companion.getSymbolProperty(), new String[]{"symbol"});
		columnForProperty.put(Instrument2.Companion.getRateProperty(), new String[]{"rate"});
	}

	public String getSymbol() {
		return symbol;
	}

	private String localizeSymbol(String symbol, Long instrumentId) {
		User user = SessionCache.getCurrentUser();
		// The symbol stays as stored when there is no user, no symbol, or this instrument is the
		// user's own currency.
		if (user == null || symbol == null || ZenUtils.valuesEqual(user.currency, instrumentId))
			return symbol;

		String userSymbol = user.getSymbol();
		String userShortTitle = user.getShortTitle();

		// Only a symbol equal to the user's currency symbol is rewritten, to this instrument's
		// short title if it has one. For example, with a user symbol of $, this symbol $ and a
		// short title CAD, the result is CAD.
		if (symbol.equals(userSymbol)) {
			// если аргентинское песо основная валюта, то U$S, иначе USD
			if ("ARS".equals(userShortTitle) && "USD".equals(this.shortTitle)) {
				return "U$S";
			} else {
				return this.shortTitle != null ? this.shortTitle : symbol;
			}
		}

		return symbol;
	}

	public static BigDecimal convertAmount(BigDecimal amount, Long from, Long to) {
		return convertAmountOnDate(amount, from, to, null);
	}

	public static BigDecimal convertAmountOnDate(BigDecimal amount, Long from, Long to, Date date) {
		// A null amount becomes zero. A zero amount or equal ids return at once, without any cache
		// lookup.
		amount = amount == null ? BigDecimal.ZERO : amount;

		if ( amount.signum() == 0 || from.equals(to) )
			return amount;

		return SessionCache.getInstrument(to).convertToCurrency(amount, from, date);
	}

	@Override
	public void writeJson(JsonGenerator generator) {

	}

	public BigDecimal convertToCurrency(BigDecimal amount, Long sourceCurrencyLid, Date date) {
		amount = amount == null ? BigDecimal.ZERO : amount;

		if ( amount.signum() == 0 || sourceCurrencyLid.equals(lid) )
			return amount;

		try {
			Instrument source = SessionCache.getInstrument(sourceCurrencyLid);
			// The amount is multiplied by the source rate and divided by this rate at 34-digit
			// precision, then trailing zeros are stripped. For example, 10 at source rate 2 into a
			// target of rate 4 gives 5. Any exception, such as from a zero rate, returns the
			// amount unconverted.
			return amount.multiply(source.rate, MathContext.DECIMAL128).divide(rate, MathContext.DECIMAL128).stripTrailingZeros();
		} catch (Exception e) {
			//No values for conversion
		}
		return amount;
	}

	public BigDecimal convertFromCurrency(BigDecimal amount, Long destinationCurrencyLid) {
		amount = amount == null ? BigDecimal.ZERO : amount;

		if ( amount.signum() == 0 || destinationCurrencyLid.equals(lid) )
			return amount;

		try {
			Instrument destination = SessionCache.getInstrument(destinationCurrencyLid);
			// This is the reverse of convertToCurrency: it multiplies by this rate and divides by
			// the destination's rate. For example, 5 at rate 4 into a destination of rate 2 gives
			// 10.
			return amount.multiply(rate, MathContext.DECIMAL128).divide(destination.rate, MathContext.DECIMAL128).stripTrailingZeros();
		} catch (Exception e) {
			//No values for conversion
		}
		return amount;
	}

	public String getCurrencySymbol() {
		// Four short titles get a fixed sign. Any other currency uses a non-empty symbol if it has
		// one, and the short title otherwise.
		if (ZenUtils.valuesEqual(shortTitle, "RUB")) {
			return "₽";
		}
		if (ZenUtils.valuesEqual(shortTitle, "UAH")) {
			return "₴";
		}
		if (ZenUtils.valuesEqual(shortTitle, "KZT")) {
			return "₸";
		}
		if (ZenUtils.valuesEqual(shortTitle, "AZN")) {
			return "₼";
		}

		return symbol != null && symbol.length() > 0 ? symbol : shortTitle;
	}

	@Override
	public String toString() {
		return getLocalizedTitle();
	}

	public String getLocalizedTitle() {
		// Looks up a resource named currency_ plus the upper-cased short title, and falls back to
		// the stored title when either is missing.
		String localized = shortTitle == null ? null: ZenUtils.getStringByName("currency_" + shortTitle.toUpperCase());
		return localized != null ? localized : title;
	}

	//
	//	ContentValues
	//
	@Override
	public void fromCursor(Cursor c) {
		lid			= readCursorValue(Long.class,		c, 0);
		title		= readCursorValue(String.class,		c, 1);
		shortTitle	= readCursorValue(String.class, 	c, 2);
		// lid and shortTitle must be set before this call, because localizeSymbol compares the id
		// with the user's currency and reads this.shortTitle.
		symbol		= localizeSymbol(readCursorValue(String.class, c,3), lid);
		rate		= readCursorValue(BigDecimal.class, c,4);
		stamp		= readCursorValue(Long.class,		c,5);
		if ( rate == null ) {
			rate = BigDecimal.ONE;
		}
	}

	@Override
	public void fromContentValues(ContentValues c) {
		lid			= getValue(Long.class,		c, "id");
		stamp		= getValue(Long.class,		c, "changed");
		shortTitle	= getValue(String.class,	c, "shortTitle");
		symbol		= localizeSymbol(getValue(String.class,	c, "symbol"), lid);

		title		= getValue(String.class,	c, "title");
		if (title == null) {
			// A missing title is reported, but loading continues with title left null.
			DalreTra.reportError(new Exception(String.format("Method: '%s'. Instrument title equals to null.", "fromContentValues")));
		}

		rate		= getValue(BigDecimal.class, c, "rate");
		if ( rate == null ) {
			rate = BigDecimal.ONE;
		}
	}

	@Override
	public ContentValues toContentValues() {
		return null;
	}

	public String getTitle() {
		return title;
	}
}
