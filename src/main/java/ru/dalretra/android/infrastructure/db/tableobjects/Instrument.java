/*
 * Holds an instrument row, meaning its titles, symbol and a rate used for conversion, and converts
 * amounts between instruments by their rates. Both readers fill the fields from ContentValues or a
 * cursor, rewrite the stored symbol through resolveCurrencySymbol against the session user's
 * currency, and default a missing rate to one. getCurrencySymbol and toString choose the text
 * shown for an instrument.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Map;

import ru.dalretra.android.DalreTra;

import unnamed.Entity;
import unnamed.InstrumentProperties;
import unnamed.JsonWriter;
import unnamed.Property;
import unnamed.Session;
import unnamed.StringUtils;

public class Instrument extends ObjectTable
{
    protected static String[]                                 columns = {"id", "title", "shortTitle", "symbol", "rate", "changed"};
    protected static Map<Property, String[]>                  columnForProperty;
    static
    {
        Instrument.columnForProperty = new HashMap<>();
        Instrument.columnForProperty.put(Entity.ID,                           new String[]{"id"});
        Instrument.columnForProperty.put(Entity.CHANGED,                      new String[]{"changed"});
        Instrument.columnForProperty.put(InstrumentProperties.TITLE,          new String[]{"title"});
        Instrument.columnForProperty.put(InstrumentProperties.SHORT_TITLE,    new String[]{"shortTitle"});
        Instrument.columnForProperty.put(InstrumentProperties.SYMBOL,         new String[]{"symbol"});
        Instrument.columnForProperty.put(InstrumentProperties.RATE,           new String[]{"rate"});
    }

    public String                                             title;
    public String                                             shortTitle;
    public String                                             symbol;
    /**
     * Defaults to one so conversion has a non-null factor; both readers restore that default when
     * the stored rate is null.
     */
    public BigDecimal                                         rate = BigDecimal.ONE;

    public static String getSQLTable() {
        return "instrument";
    }

    /**
     * Converts by amount times the source rate divided by the target rate in DECIMAL128. Example:
     * 10 of a source with rate 90 into a target with rate 1 gives 900. A null amount counts as
     * zero, and zero amounts or equal ids return at once. If anything in the try block throws, for
     * instance dividing by a zero target rate, the unconverted amount is returned.
     */
    public static BigDecimal convertAmount(final BigDecimal amount, final Long instrument, final Long toInstrument)
    {
        BigDecimal result               = amount != null ? amount : BigDecimal.ZERO;
        if (result.signum() == 0 || instrument.equals(toInstrument))
            return result;

        final Instrument fi             = Session.getInstrument(toInstrument);
        if (result.signum() == 0 || instrument.equals(fi.lid))
            return result;
        try
        {
            final Instrument currency   = Session.getInstrument(instrument);
            final MathContext context   = MathContext.DECIMAL128;
            final BigDecimal division   = result.multiply(currency.rate, context).divide(fi.rate, context);
            // Trailing zeros are stripped, so 900.00 becomes 9E+2, and a zero result is replaced
            // by a plain zero of scale 0.
            result = division.signum() == 0 ? new BigDecimal(BigInteger.ZERO, 0) : division.stripTrailingZeros();
        }
        catch (Exception ex)
        {

        }
        return result;
    }

    @Override
    public final ContentValues toContentValues()
    {
        return null;
    }

    @Override
    public final void toJson(final JsonWriter writer) {}

    /**
     * Returns symbol unchanged when there is no session user, the symbol is null, or the
     * instrument is the user's own currency. When this instrument's symbol equals the user's
     * currency symbol, the short title is returned instead, or "U$S" for USD when the user's
     * currency is ARS. It reads this.shortTitle, so callers must set shortTitle first.
     */
    public final String resolveCurrencySymbol(Long instrument, String symbol) {
        User user = Session.getUser();
        if (user == null ||
                symbol == null ||
                StringUtils.equal(user.currency, instrument)) {
            return symbol;
        }
        String userSymbol = null;
        if (user.currency != null) {
            user.loadCurrency();
            userSymbol = user.symbol;
        }
        String userShortTitle = null;
        if (user.currency != null) {
            user.loadCurrency();
            userShortTitle = user.shortTitle;
        }
        if (symbol.equals(userSymbol)) {
            if ("ARS".equals(userShortTitle) && "USD".equals(this.shortTitle)) {
                return "U$S";
            } else if (this.shortTitle != null) {
                return this.shortTitle;
            }
        }
        return symbol;
    }

    /**
     * Four short titles get fixed signs; any other instrument shows its symbol if non-empty, else
     * its short title, which may be null.
     */
    public final String getCurrencySymbol()
    {
        if (StringUtils.equal(shortTitle, "RUB"))
            return "₽";
        else if (StringUtils.equal(shortTitle, "UAH"))
            return "₴";
        else if (StringUtils.equal(shortTitle, "KZT"))
            return "₸";
        else if (StringUtils.equal(shortTitle, "AZN"))
            return "₼";
        return (symbol != null && symbol.length() > 0) ? symbol : shortTitle;
    }

    @Override
    public void fromContentValues(final ContentValues values)
    {
        lid = getValue(Long.class, values, "id");
        serverStamp = getValue(Long.class, values, "changed");
        // shortTitle is assigned before the symbol is resolved because resolveCurrencySymbol reads
        // it.
        shortTitle = getValue(String.class, values, "shortTitle");
        symbol = getValue(String.class, values, "symbol");
        symbol = resolveCurrencySymbol(lid, symbol);
        title = getValue(String.class, values, "title");

        // A missing title is only reported; the object is still filled, and toString may then
        // return null.
        if (title == null)
            DalreTra.reportError(new Exception("Method: 'fromContentValues'. Instrument title equals to null."));
        rate = getValue(BigDecimal.class, values, "rate");
        if (rate == null)
            rate = BigDecimal.ONE;
    }

    @Override
    public void fromCursor(final Cursor cursor)
    {
        // Positions follow the columns array, and shortTitle at index 2 is read before symbol for
        // the same reason as in fromContentValues.
        lid = readColumn(Long.class, cursor, 0);
        title = readColumn(String.class, cursor, 1);
        shortTitle = readColumn(String.class, cursor, 2);
        symbol = readColumn(String.class, cursor, 3);
        symbol = resolveCurrencySymbol(lid, symbol);
        rate = readColumn(BigDecimal.class, cursor, 4);
        serverStamp = readColumn(Long.class, cursor, 5);
        if (rate == null)
            rate = BigDecimal.ONE;
    }
    @Override
    public final String toString()
    {
        // Looks up a string named from the upper-cased short title, e.g. "usd" looks up
        // "currency_USD", and falls back to the full title when that lookup returns null.
        final String code = shortTitle == null ? null : StringUtils.getStringByName("currency_" + shortTitle.toUpperCase());
        return code == null ? title : code;
    }
}
