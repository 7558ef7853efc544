/*
 * Stores a merchant, with its title, site and place links, brand id and owning user, in the
 * merchant table, and keeps operations that refer to it consistent. Imported records arrive under
 * the server keys brand, www and place, which onBeforeImportObject renames to the table's columns;
 * toJson writes them back under the server keys. Deleting a merchant detaches or deletes the rows
 * in transaction, reminderMarker and reminder that point at it, and adjustValues runs UPDATEs that
 * write payee, lowerPayee and, when the id changes, merchant and changed into those tables. The
 * import and write paths both store a lowercase copy of the title.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import unnamed.Entity;
import unnamed.EntityProperty;
import unnamed.Equality;
import unnamed.JsonBuilder;
import unnamed.MerchantEntity;
import unnamed.Profile;
import unnamed.TextCase;

/**
 * Объект, описывающий "организацию"
 */

public class Merchant extends ObjectTable {
    /**
     * Order matches the indexes fromCursor reads, id 0 through brandId 6; user has a column here
     * but no entry in columnForProperty, and the lowerTitle value that is written is not listed.
     */
    protected static String[] columns = {"id", "user", "title", "changed", "siteUrl", "placeUrl", "brandId"};
    protected static Map<EntityProperty, String[]> columnForProperty;

    static {
        columnForProperty = new HashMap<>();
        columnForProperty.put(Entity.idProperty, new String[]{"id"});
        columnForProperty.put(Entity.changedProperty, new String[]{"changed"});
        columnForProperty.put(MerchantEntity.titleProperty, new String[]{"title"});
        columnForProperty.put(MerchantEntity.siteUrlProperty, new String[]{"siteUrl"});
        columnForProperty.put(MerchantEntity.placeUrlProperty, new String[]{"placeUrl"});
        columnForProperty.put(MerchantEntity.brandIdProperty, new String[]{"brandId"});
    }

    public Long user;
    public String title;
    public String siteUrl;
    public String placeUrl;
    public String brandId;

    public static String getSQLTable() {
        return "merchant";
    }

    /**
     * Each server key is removed and its value stored under the column name, so the record passed
     * on holds only table column names; a missing key gives null, which is handed to putValue
     * unchanged. lowerTitle is computed from title with TextCase.lower.
     */
    public static ContentValues onBeforeImportObject(SQLiteDatabase db, Context context, ContentValues object) {
        String brand = object.getAsString("brand");
        String siteUrl = object.getAsString("www");
        String placeUrl = object.getAsString("place");

        object.remove("brand");
        object.remove("www");
        object.remove("place");

        putValue(object, "brandId", brand);
        putValue(object, "siteUrl", siteUrl);
        putValue(object, "placeUrl", placeUrl);

        String title = object.getAsString("title");
        String lowerTitle = TextCase.lower(title);
        putValue(object, "lowerTitle", lowerTitle);
        return object;
    }

    /**
     * If Profile.getUserId throws, the exception is dropped and user stays null; toJson fills it
     * in before serializing.
     */
    public Merchant() {
        try {
            user = Profile.getUserId();
        } catch (Exception ex) {
        }
    }

    public Merchant(String id) throws ObjectNotFoundException {
        super(id);
    }

    @Override
    public final void beforeDelete() {
        SQLiteDatabase db = DalreTra.database;
        // The merchant id binds the first placeholder and the account id is bound twice, once for
        // the incomeAccount placeholder and once for the outcomeAccount placeholder, in every
        // statement below.
        String[] args = new String[]{id, Profile.getAccountId(), Profile.getAccountId()};

        // Отвяжем организацию от операций, где ни один из счетов не равен Profile.getAccountId()
        db.execSQL("UPDATE `transaction` SET payee = '', lowerPayee = NULL, merchant = null" +
                " WHERE merchant = ? AND incomeAccount != ? AND outcomeAccount != ?", args);

        // Detached rows are kept but get an empty payee, a NULL lowerPayee and a null merchant,
        // the same reset used for all three tables.
        db.execSQL("UPDATE `reminderMarker` SET payee = '', lowerPayee = NULL, merchant = null" +
                " WHERE merchant = ? AND incomeAccount != ? AND outcomeAccount != ?", args);

        db.execSQL("UPDATE `reminder` SET payee = '', lowerPayee = NULL, merchant = null" +
                " WHERE merchant = ? AND incomeAccount != ? AND outcomeAccount != ?", args);

        // Удалим операции организации, где один из счетов равен Profile.getAccountId()
        db.execSQL("DELETE FROM `transaction`" +
                " WHERE merchant = ? AND (incomeAccount = ? OR outcomeAccount = ?)", args);

        // The same delete as for transaction, repeated for reminderMarker and then reminder with
        // the same bound arguments.
        db.execSQL("DELETE FROM `reminderMarker`" +
                " WHERE merchant = ? AND (incomeAccount = ? OR outcomeAccount = ?)", args);

        db.execSQL("DELETE FROM `reminder`" +
                " WHERE merchant = ? AND (incomeAccount = ? OR outcomeAccount = ?)", args);
    }

    // Переносит изменения id и названия в связанные операции
    @Override
    public final void adjustValues(ContentValues object) {
        // Current field values are copied to locals before any SQL runs; when the id changes, they
        // are used to build the merchant that is deleted afterwards.
        String id = this.id;
        String title = this.title;
        Long user = this.user;
        String siteUrl = this.siteUrl;
        String placeUrl = this.placeUrl;
        String brandId = this.brandId;

        boolean isIdChanged = !Equality.areEqual(id, id);

        if (!isNew() && (isIdChanged || !Equality.areEqual(this.title, title))) {
            StringBuilder str = new StringBuilder();
            // Arguments are added in placeholder order: title and its lowercase form for payee and
            // lowerPayee, then, only when the id changed, id and serverStamp for merchant and
            // changed, and last the id for WHERE merchant. For a title Cafe this gives [Cafe,
            // cafe, id] without an id change and [Cafe, cafe, id, stamp, id] with one.
            ArrayList <String> args = new ArrayList<>();

            args.add(this.title);
            args.add(TextCase.lower(this.title));

            if (isIdChanged) {
                str.append(" SET payee = ?, lowerPayee = ?, merchant = ?, changed = ?");
                args.add(this.id);
                args.add(String.valueOf(serverStamp));
            }
            else
                str.append(" SET payee = ?, lowerPayee = ?");
            str.append(" WHERE merchant = ?");

            args.add(id);

            // The same SET and WHERE text and argument array are applied to transaction,
            // reminderMarker and reminder in turn.
            DalreTra.database.execSQL("UPDATE `transaction`" + str, args.toArray(new String[args.size()]));

            DalreTra.database.execSQL("UPDATE `reminderMarker`" + str, args.toArray(new String[args.size()]));

            DalreTra.database.execSQL("UPDATE `reminder`" + str, args.toArray(new String[args.size()]));

            if (isIdChanged) {
                // удалим организацию со старым id
                Merchant oldMerchant = new Merchant();
                // The copy carries the captured values, so delete() acts on a merchant with that
                // id, not on this object.
                oldMerchant.id = id;
                oldMerchant.title = title;
                oldMerchant.user = user;
                oldMerchant.serverStamp = serverStamp;
                oldMerchant.siteUrl = siteUrl;
                oldMerchant.placeUrl = placeUrl;
                oldMerchant.brandId = brandId;
                oldMerchant.delete();
            }
        }

        // object is cleared before putAll, so keys the caller supplied that toContentValues does
        // not produce are dropped, and the values written reflect this object's fields.
        if (isIdChanged) {
            ContentValues values = toContentValues();
            object.clear();
            object.putAll(values);
        }
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues(7);
        putValue(values, "id", this.id);
        putValue(values, "title", this.title);
        putValue(values, "user", this.user);
        putValue(values, "siteUrl", this.siteUrl);
        putValue(values, "placeUrl", this.placeUrl);
        putValue(values, "brandId", this.brandId);
        putValue(values, "changed", serverStamp);

        // lowerTitle is recomputed from title on every write, so the stored value follows the
        // title column.
        String lowerTitle = TextCase.lower(title);
        putValue(values, "lowerTitle", lowerTitle);
        return values;
    }

    @Override
    public final void toJson(JsonBuilder object) throws JSONException {
        // Fills a missing owner from the profile before serializing; this also sets the field on
        // the object, not only in the JSON.
        if (this.user == null)
                this.user = Profile.getUserId();
        writeJsonValue(object, "id", this.id);
        writeJsonValue(object, "title", this.title);
        writeJsonValue(object, "user", this.user);
        writeJsonValue(object, "changed", this.serverStamp);
        // Site, place and brand go out under the server keys www, place and brand, the reverse of
        // the renaming in onBeforeImportObject.
        writeJsonValue(object, "www", this.siteUrl);
        writeJsonValue(object, "place", this.placeUrl);
        writeJsonValue(object, "brand", this.brandId);
    }

    @Override
    public void fromContentValues(ContentValues object) {
        this.id = (String) getValue(String.class, object, "id");
        this.title = (String) getValue(String.class, object, "title");
        this.user = (Long) getValue(Long.class, object, "user");
        this.siteUrl = (String) getValue(String.class, object, "siteUrl");
        this.placeUrl = (String) getValue(String.class, object, "placeUrl");
        this.brandId = (String) getValue(String.class, object, "brandId");
        this.serverStamp = (Long) getValue(Long.class, object, "changed");
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // Indexes follow the columns array, so title is read from index 2 and changed from index
        // 3, although the fields are declared in a different order.
        this.id = (String) readColumn(String.class, cursor, 0);
        this.user = (Long) readColumn(Long.class, cursor, 1);
        this.title = (String) readColumn(String.class, cursor, 2);
        this.serverStamp = (Long) readColumn(Long.class, cursor, 3);
        this.siteUrl = (String) readColumn(String.class, cursor, 4);
        this.placeUrl = (String) readColumn(String.class, cursor, 5);
        this.brandId = (String) readColumn(String.class, cursor, 6);
    }

    @Override
    public final String toString() {
        // Returns null when no title is set.
        return this.title;
    }
}
