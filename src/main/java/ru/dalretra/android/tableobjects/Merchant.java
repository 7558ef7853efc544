/*
 * Models a payee row and keeps the merchant references in the transaction, reminderMarker and
 * reminder tables in step with it. When needsMerge is set, onFillValues folds this merchant into
 * an existing one with the same normalized title. In the same case, onBeforeDelete first moves the
 * references of this merchant and its duplicates onto the first match. onFillValues also pushes
 * renames and id changes to the three tables. Deletion clears or removes the referencing rows,
 * depending on whether they touch the debt account.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.budget.Merchant2;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.StringHelper;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.mobile.domain.model.ManagedObject;
import delegates.PropertyKey;

public class Merchant extends ObjectTable {
    public Long		user;
    public String	title;
    /**
     * Used by onFillValues as the old title for comparison, then cleared there.
     */
    public String pendingTitle;
    public boolean needsMerge;

    public Merchant() {
        // Any exception from the cache is swallowed, leaving user null; writeJson fills it in
        // later if it is still null.
        try {
            user = SessionCache.getDefaultInstrumentLid();
        } catch (Exception e) {
        }

    }

    public Merchant(String id) {
        super(id);
    }

    public static String getSQLTable() { return "merchant"; }
    protected static String[] columns = { "id", "user", "title", "changed" };

    protected static Map<PropertyKey, String[]> columnForProperty = new HashMap<>();
    static {
        columnForProperty.put(ManagedObject.Companion.getIdKey(), new String[]{"id"});
        columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[]{"changed"});
        columnForProperty.put(Merchant2.Companion.getTitleProperty(), new String[]{"title"});
    }


    private void mergeDuplicates(boolean onSave) {
        // The pending title is searched only when merging on delete and a pending title exists;
        // otherwise the current title is used.
        String name = pendingTitle == null || !onSave ? title: pendingTitle;
        // Matches are other merchants with the same normalized title and a non-null user. With no
        // matches, nothing changes.
        ArrayList<Merchant> merchants = queryObjects(Merchant.class, "lowerTitle = ? AND id != ? AND user IS NOT NULL", new String[] { StringHelper.normalizeString(name), id });
        if (merchants == null || merchants.size() <= 0) {
            return;
        }

        if (onSave) {
            // The first match survives. References to this merchant and to matches 2..n are
            // rewritten to its id, title and lowerTitle, with changed set to the current time in
            // seconds.
            Merchant original = merchants.get(0);
            ArrayList<String> arguments = new ArrayList<String>();
            arguments.add(original.title);
            arguments.add(original.id);
            arguments.add(original.getLowerTitle());
            arguments.add(String.valueOf(DateHelper.nowSeconds()));

            arguments.add(this.id);
            // The first four args fill the SET placeholders. The rest are this id and the ids of
            // duplicates 2..n, so the IN list has args.length − 4 placeholders. With 3 matches
            // that is 7 − 4 = 3 placeholders.
            for (int i = 1; i < merchants.size(); i++) {
                arguments.add(merchants.get(i).id);
            }
            String[] args = arguments.toArray(new String[arguments.size()]);

            String where = " SET payee = ?, merchant = ?, lowerPayee = ?, changed = ? WHERE merchant IN (" + DatabaseManager.makePlaceholders(args.length - 4) + ")";
            getContext().getDatabase().execSQL("UPDATE `transaction`" + where, args);
            getContext().getDatabase().execSQL("UPDATE `reminderMarker`" + where, args);
            getContext().getDatabase().execSQL("UPDATE `reminder`" + where, args);

            for (int i = 1; i < merchants.size(); i++) {
                merchants.get(i).saveNow();
            }
        } else {
            // Without saving, this object takes over the first match's id, title and user and
            // keeps the later of the two stamps. onFillValues then sees that the id changed.
            Merchant original = merchants.get(0);
            id = original.id;
            title = original.title;
            user = original.user;
            stamp = Math.max(stamp, original.stamp);
        }
    }

    public static ContentValues onBeforeImportObject(SQLiteDatabase db, Context logContext, ContentValues contentValues) {
        // Import stores lowerTitle as the normalized title, the same value that toContentValues
        // writes through getLowerTitle.
        putValue(contentValues, "lowerTitle", StringHelper.normalizeString(contentValues.getAsString("title")));
        return contentValues;
    }

    @Override
    public void writeJson(JsonGenerator generator) {
        if ( user == null ) {
            user = SessionCache.getDefaultInstrumentLid();
        }
        writeJsonValue(generator, "id",         id);
        writeJsonValue(generator, "title",      title);
        writeJsonValue(generator, "user",       user);
        writeJsonValue(generator, "changed",	stamp);
    }

    public String getLowerTitle() {
        return StringHelper.normalizeString(title);
    }


    //
    //  Delete
    //
    @Override
    protected void onBeforeDelete() {
        if (needsMerge) {
            needsMerge = false;
            mergeDuplicates(true);
        }
        String[] args = new String[]{id, SessionCache.getDebtAccountId(), SessionCache.getDebtAccountId() };
        // Rows not tied to the debt account are kept, but lose their payee and merchant.
        String where = " SET payee = '', lowerPayee = NULL, merchant = null WHERE merchant = ? AND incomeAccount != ? AND outcomeAccount != ?";
        getContext().getDatabase().execSQL("UPDATE `transaction`" + where, args);
        getContext().getDatabase().execSQL("UPDATE `reminderMarker`" + where, args);
        getContext().getDatabase().execSQL("UPDATE `reminder`" + where, args);

        where = " WHERE merchant = ? AND (incomeAccount = ? OR outcomeAccount = ?)";
        getContext().getDatabase().execSQL("DELETE FROM `transaction`" + where, args);
        getContext().getDatabase().execSQL("DELETE FROM `reminderMarker`" + where, args);
        getContext().getDatabase().execSQL("DELETE FROM `reminder`" + where, args);
    }


    @Override
    public void fromCursor(Cursor c) {
        id          = readCursorValue(String.class,     c, 0);
        title       = readCursorValue(String.class,     c, 2);
        user        = readCursorValue(Long.class,       c, 1);
        stamp       = readCursorValue(Long.class,       c, 3);
    }

    @Override
    public void fromContentValues(ContentValues c) {
        id          = getValue(String.class,    c, "id");
        title       = getValue(String.class,    c,	"title");
        user        = getValue(Long.class,      c, "user");
        stamp       = getValue(Long.class,      c, "changed");
    }

    @Override
    protected void onFillValues(ContentValues list) {
        // These values are captured before the merge so that changes can be detected afterwards.
        // oldTitle prefers the pending title.
        String oldId = id, oldTitle = pendingTitle == null ? title: pendingTitle;
        Long oldUser = user;
        if (needsMerge) {
            mergeDuplicates(false);
        }
        pendingTitle = null;
        needsMerge = false;
        boolean idChanged = !ZenUtils.valuesEqual(id, oldId);
        // This runs only for rows that are not new, when the id or title changed. Referencing rows
        // get the new payee and lowerPayee, and also the new merchant id and stamp if the id
        // changed. For example, a rename alone binds title, lowerTitle and oldId, while an id
        // change binds five args.
        if (!isNew() && (idChanged || !ZenUtils.valuesEqual(title, oldTitle))) {
            ArrayList<String> arguments = new ArrayList<String>();

            arguments.add(title);
            arguments.add(getLowerTitle());
            String set = " SET payee = ?, lowerPayee = ?";
            if (idChanged) {
                set += ", merchant = ?, changed = ?";
                arguments.add(id);
                arguments.add(String.valueOf(stamp));
            }
            String where = set + " WHERE merchant = ?";
            arguments.add(oldId);
            String[] args = arguments.toArray(new String[arguments.size()]);
            getContext().getDatabase().execSQL("UPDATE `transaction`" + where, args);
            getContext().getDatabase().execSQL("UPDATE `reminderMarker`" + where, args);
            getContext().getDatabase().execSQL("UPDATE `reminder`" + where, args);

            // After a merge, a merchant is saved again under the old id, with the old title and
            // user and the current stamp.
            if (idChanged) {
                Merchant merchant = new Merchant();
                merchant.id = oldId;
                merchant.title = oldTitle;
                merchant.user = oldUser;
                merchant.stamp = stamp;
                merchant.saveNow();
            }
        }
        if (idChanged) {
            // The id changed, so the values being written are replaced with a full fresh set for
            // the merged row.
            list.clear();
            list.putAll(toContentValues());
        }
    }

    //
    //	ContentValues
    //
    @Override
    public ContentValues toContentValues() {
        ContentValues   c = new ContentValues(4);
        putValue(c,     "id",           id);
        putValue(c,     "title",        title);
        putValue(c,     "user",         user);
        putValue(c,     "changed",      stamp);
        // Derived from title; it is the column that mergeDuplicates searches on.
        putValue(c, "lowerTitle", getLowerTitle());

        return c;
    }

    @Override
    public String toString() {
        return title;
    }

}
