package providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.StringHelper;

/**
 * Search suggestions of companies (banks) for the account editor's company field: the companies
 * whose title or full title holds the query, each with a data URI ending in its id, which the
 * host reads back when one is picked.
 */
public class CompanyProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String query = selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0] != null ? selectionArgs[0] : uri.getLastPathSegment();
        MatrixCursor result = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA});
        try (Cursor cursor = DatabaseManager.getDatabase().rawQuery("SELECT id, title FROM company WHERE lower_title LIKE '%' || ? || '%' ORDER BY title LIMIT 20",
                new String[]{StringHelper.normalizeString(query == null ? "" : query)})) {
            while (cursor.moveToNext())
                result.addRow(new Object[]{cursor.getLong(0), cursor.getString(1), "company/" + cursor.getLong(0)});
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
