/*
 * Models a company row. fromCursor reads it by position and fromContentValues reads it by name
 * into public fields. Both readers try the countryCode text column first and, if it is null, turn
 * the numeric country column into a two-letter code through countryCodeFromId. The columns array
 * and columnForProperty share their column names with those readers. onBeforeImportObject fills
 * lower_title before an import, and localizedCountryName turns a code into a display name from
 * string resources.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonGenerator;

import java.util.HashMap;
import java.util.Map;

import app.budget.Place;
import ru.dalretra.android.support.StringHelper;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.mobile.domain.model.ManagedObject;
import delegates.PropertyKey;

public class Company extends ObjectTable {
    public Long			user;
    public String		title;
    public String		www;
    public Boolean		isSponsor;
    public Boolean		isInsurance;
    public String		logo;
    public String		ratingExpertra;
    public String		ratingNra;
    public String		ratingSnp;
    public String		type;
    public Integer		regnum;
    public String		titleFull;
    public String		countryCode;

    public Company() {}

    public Company(Long lid) {
        super(lid);
    }

    /**
     * Column order matters because fromCursor reads by position. For example, country is at 11,
     * regnum at 12, fullTitle at 13, changed at 14 and countryCode at 17. static_id and
     * lower_title are never read back into fields.
     */
    protected static String[]	columns = { "id", "user", "title", "www", "is_sponsor", "is_insurance", "logo", "rating_expertra", "rating_nra", "rating_snp", "type", "country", "regnum", "fullTitle", "changed", "static_id", "lower_title", "countryCode"};
    public static String getSQLTable() { return "company"; }

    protected static Map<PropertyKey, String[]> columnForProperty = new HashMap<>();
    static {
        columnForProperty.put(ManagedObject.Companion.getIdKey(), new String[]{"id"});
        columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[]{"changed"});
        columnForProperty.put(Place.Companion.getTitleAccessor(), new String[]{"title"});
        columnForProperty.put(Place.Companion.getFullTitleAccessor(), new String[]{"fullTitle"});
        // Country maps to two columns, the text code first and the numeric id second, in the same
        // order the readers try them.
        columnForProperty.put(Place.Companion.getCountryAccessor(), new String[]{"countryCode", "country"});
    }

    public static ContentValues onBeforeImportObject(SQLiteDatabase db, Context logContext, ContentValues contentValues) {
        // lower_title is the normalized title followed directly by the normalized fullTitle, with
        // no separator between them. The ContentValues passed in is changed in place and then
        // returned.
        putValue(contentValues, "lower_title", StringHelper.normalizeString(getValue(String.class, contentValues, "title")) + StringHelper.normalizeString(getValue(String.class, contentValues, "fullTitle")));
        return contentValues;
    }

    @Override
    public void writeJson(JsonGenerator generator) {
    }

    @Override
    public void fromCursor(Cursor c) {
        // Positions follow the columns array. Index 11 is skipped here and is read only when
        // countryCode at 17 is null.
        lid           = readCursorValue(Long.class,			c, 0);
        user          = readCursorValue(Long.class,			c, 1);
        title         = readCursorValue(String.class,		c, 2);
        www           = readCursorValue(String.class,		c, 3);
        isSponsor     = readCursorValue(Boolean.class,		c, 4);
        isInsurance   = readCursorValue(Boolean.class,		c, 5);
        logo          = readCursorValue(String.class,		c, 6);
        ratingExpertra= readCursorValue(String.class,		c, 7);
        ratingNra     = readCursorValue(String.class,		c, 8);
        ratingSnp     = readCursorValue(String.class,		c, 9);
        type          = readCursorValue(String.class,		c, 10);
        regnum        = readCursorValue(Integer.class,		c, 12);
        titleFull     = readCursorValue(String.class,		c, 13);
        stamp         = readCursorValue(Long.class,			c, 14);
        countryCode   = readCursorValue(String.class,		c, 17);
        // A row with a null countryCode still gets a code by mapping its numeric country id. An id
        // with no mapping leaves countryCode null.
        if ( countryCode == null ) {
            Long countryId = readCursorValue(Long.class,            c, 11);
            countryCode = countryCodeFromId(countryId);
        }
    }

    @Override
    public void fromContentValues(ContentValues c) {
        // A key that is absent gives null for its field, because the ContentValues getters return
        // null for missing keys.
        lid           = c.getAsLong("id");
        user          = c.getAsLong("user");
        title         = c.getAsString("title");
        www           = c.getAsString("www");
        isSponsor     = c.getAsBoolean("is_sponsor");
        isInsurance   = c.getAsBoolean("is_insurance");
        logo          = c.getAsString("logo");
        ratingExpertra= c.getAsString("rating_expertra");
        ratingNra     = c.getAsString("rating_nra");
        ratingSnp     = c.getAsString("rating_snp");
        type          = c.getAsString("type");
        countryCode   = c.getAsString("countryCode");
        if ( countryCode == null )
            countryCode = countryCodeFromId(c.getAsLong("country"));
        regnum        = c.getAsInteger("regnum");
        // Reads "fullTitle", the same column name the columns array and property map use.
        titleFull     = c.getAsString("fullTitle");
        stamp         = c.getAsLong("changed");
    }

    //
    //	ContentValues
    //
    @Override
    public ContentValues toContentValues() {
        return null;
    }

    /**
     * A null id returns null. Ids 1 to 15 and 17 to 31 have codes, while 16 and every other id
     * fall through to null. The Long is cut to an int before matching.
     */
    public static String countryCodeFromId(Long countryId) {
        if ( countryId == null ) {
            return null;
        }

        switch ( countryId.intValue() ) {
            case 1: return "RU";
            case 2: return "UA";
            case 3: return "DE";
            case 4: return "US";
            case 5: return "AZ";
            case 6: return "AM";
            case 7: return "KZ";
            case 8: return "KG";
            case 9: return "MD";
            case 10:return "TJ";
            case 11:return "UZ";
            case 12:return "BY";
            case 13:return "LV";
            case 14:return "LT";
            case 15:return "EE";
            case 17:return "TH";
            case 18:return "ES";
            case 19:return "SK";
            case 20:return "AE";
            case 21:return "CY";
            case 22:return "IE";
            case 23:return "TR";
            case 24:return "SG";
            case 25:return "PL";
            case 26:return "BG";
            case 27:return "IN";
            case 28:return "SI";
            case 29:return "KW";
            case 30:return "CZ";
            case 31:return "NL";
        }

        return null;
    }

    @Override
    public String toString() {
        // Shows the raw title, so a company with no title has a null string form.
        return title;
    }

    public static String localizedCountryName(String countryCode) {
        // The code is upper-cased to build the resource name, so "de" looks up country_DE. A null
        // code skips the lookup, and a missing resource falls back to the code as given.
        String countryName = countryCode == null ? null: ZenUtils.getStringByName("country_" + countryCode.toUpperCase());
        return countryName != null ? countryName : countryCode;
    }
}
