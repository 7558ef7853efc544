/*
 * Maps rows of the company table to objects that keep only the local id, title, full title,
 * country code and server change stamp. Rows arrive either as ContentValues, as in the constructor
 * that looks a company up by local id, or as a cursor whose columns follow the order of `columns`.
 * Both readers prefer the text country code and fall back to translating the numeric country id
 * through countryCodeById. Before a row is imported, onBeforeImportObject adds a derived
 * lower_title value built from both titles.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.CompanyProperties;
import unnamed.Database;
import unnamed.Entity;
import unnamed.JsonWriter;
import unnamed.Normalizer;
import unnamed.Property;

public class Company extends ObjectTable
{
    /**
     * fromCursor reads by position in this order, so index 11 is country, 14 changed and 17
     * countryCode; inserting or reordering a name here shifts those reads.
     */
    protected static String[]                   columns = {"id", "user", "title", "www", "is_sponsor", "is_insurance", "logo", "rating_expertra", "rating_nra", "rating_snp", "type", "country", "regnum", "fullTitle", "changed", "static_id", "lower_title", "countryCode"};
    protected static Map<Property, String[]>    columnForProperty;
    static
    {
        Company.columnForProperty = new HashMap<>();
        Company.columnForProperty.put(Entity.ID,                    new String[]{"id"});
        Company.columnForProperty.put(Entity.CHANGED,               new String[]{"changed"});
        Company.columnForProperty.put(CompanyProperties.TITLE,      new String[]{"title"});
        Company.columnForProperty.put(CompanyProperties.FULL_TITLE, new String[]{"fullTitle"});
        // COUNTRY maps to two columns, the text code first and the numeric id second, the same
        // order in which both readers try them.
        Company.columnForProperty.put(CompanyProperties.COUNTRY,    new String[]{"countryCode", "country"});
    }

    public String title;
    public String fullTitle;
    public String countryCode;

    public static String getSQLTable() {
        return "company";
    }


    /**
     * Runs on each incoming row before it is stored: it writes the normalized title followed by
     * the normalized full title into lower_title and returns the same ContentValues instance it
     * was given.
     */
    public static ContentValues onBeforeImportObject(SQLiteDatabase db, Context dispatcher, ContentValues values)
    {
        final String title = getValue(String.class, values, "title");
        final String fullTitle = getValue(String.class, values, "fullTitle");
        putValue(values, "lower_title", Normalizer.normalize(title).concat(Normalizer.normalize(fullTitle)));
        return values;
    }

    @Override
    public final ContentValues toContentValues()
    {
        return null;
    }

    @Override
    public final void toJson(final JsonWriter writer) {}

    @Override
    public void fromContentValues(final ContentValues values)
    {
        lid = values.getAsLong("id");
        values.getAsLong("user");
        title = values.getAsString("title");
        values.getAsString("www");
        values.getAsBoolean("is_sponsor");
        values.getAsBoolean("is_insurance");
        values.getAsString("logo");
        values.getAsString("rating_expertra");
        values.getAsString("rating_nra");
        values.getAsString("rating_snp");
        values.getAsString("type");
        countryCode = values.getAsString("countryCode");
        // A row with no text code, for example countryCode null and country 3, ends with
        // countryCode "DE"; a null or unlisted country leaves it null.
        if (countryCode == null)
            countryCode = Company.countryCodeById(values.getAsLong("country"));
        values.getAsInteger("regnum");
        fullTitle = values.getAsString("fullTitle");
        serverStamp = values.getAsLong("changed");
    }

    @Override
    public void fromCursor(final Cursor cursor)
    {
        // Positions follow the columns array; static_id at 15 and lower_title at 16 are not read
        // into the object.
        lid = readColumn(Long.class, cursor, 0);
        final Long user = readColumn(Long.class, cursor, 1);
        title = readColumn(String.class, cursor, 2);
        final String www = readColumn(String.class, cursor, 3);
        final Boolean isSponsor = readColumn(Boolean.class, cursor, 4);
        final Boolean isInsurance = readColumn(Boolean.class, cursor, 5);
        final String logo = readColumn(String.class, cursor, 6);
        final String ratingExpertra = readColumn(String.class, cursor, 7);
        final String ratingNra = readColumn(String.class, cursor, 8);
        final String ratingSnp = readColumn(String.class, cursor, 9);
        final String type = readColumn(String.class, cursor, 10);
        final Integer regnum = readColumn(Integer.class, cursor, 12);
        fullTitle = readColumn(String.class, cursor, 13);
        serverStamp = readColumn(Long.class, cursor, 14);
        // countryCode is read after the other fields and only falls back to the numeric country
        // column at index 11 when it is null.
        countryCode = readColumn(String.class, cursor, 17);
        if (countryCode == null)
            countryCode = Company.countryCodeById(readColumn(Long.class, cursor, 11));
    }

    /**
     * Translates a numeric country id into a two-letter code, e.g. 1 gives "RU" and 31 gives "NL";
     * null, 16 and any id outside the listed cases return null.
     */
    public static String countryCodeById(final Long country)
    {
        if(country == null)
            return null;
        switch (country.intValue()) {
            case 1:  return "RU";
            case 2:  return "UA";
            case 3:  return "DE";
            case 4:  return "US";
            case 5:  return "AZ";
            case 6:  return "AM";
            case 7:  return "KZ";
            case 8:  return "KG";
            case 9:  return "MD";
            case 10: return "TJ";
            case 11: return "UZ";
            case 12: return "BY";
            case 13: return "LV";
            case 14: return "LT";
            case 15: return "EE";
            case 17: return "TH";
            case 18: return "ES";
            case 19: return "SK";
            case 20: return "AE";
            case 21: return "CY";
            case 22: return "IE";
            case 23: return "TR";
            case 24: return "SG";
            case 25: return "PL";
            case 26: return "BG";
            case 27: return "IN";
            case 28: return "SI";
            case 29: return "KW";
            case 30: return "CZ";
            case 31: return "NL";
        }
        return null;
    }

    public Company() { }

    /**
     * Loads one company by local id: for this class the query matches the "id" column, throws
     * ObjectNotFoundException when no row matches, and otherwise fills the object from the first
     * row through fromContentValues.
     */
    public Company(final Long local) throws ObjectNotFoundException
    {
        final ArrayList<ContentValues> result = Database.query(quotedTableName(getClass()), ((getClass().equals(Instrument.class) || getClass().equals(Company.class) || getClass().equals(User.class) || getClass().equals(SMS.class)) ? "id" : "_id") + " = ?", new String[]{String.valueOf(local)});
        if (result.size() == 0)
            throw new ObjectNotFoundException("Local id: " + String.valueOf(local));
        fromContentValues(result.get(0));
    }

    @Override
    public final String toString()
    {
        // Returns the short title, which is null when the row had none.
        return title;
    }
}
