/*
 * Writes transactions created after a given time to a UTF-8 CSV stream, newest first, and returns
 * how many rows the query matched. One SQL query joins each transaction with the titles of its
 * income and outcome accounts. Each row is rendered column by column. Tag ids become titles
 * through the session cache and instrument ids become short titles. The created/changed values in
 * seconds become date-time strings, and text fields are quoted through escapeString.
 */
package ru.dalretra.android.support;

import android.database.Cursor;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.dalretra.android.R;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.Tag;

public class DataExportHelper {

    private static final String SEPARATOR = ",";
    /**
     * These indexes follow the SELECT column order in exportInCsv, so changing the query means
     * changing them too.
     */
    private static final int COLUMN_DATE = 0;
    private static final int COLUMN_TAG = 1;
    private static final int COLUMN_PAYEE = 2;
    private static final int COLUMN_COMMENT = 3;
    private static final int COLUMN_OUTCOME_ACCOUNT_TITLE = 4;
    private static final int COLUMN_OUTCOME = 5;
    private static final int COLUMN_OUTCOME_INSTRUMENT = 6;
    private static final int COLUMN_INCOME_ACCOUNT_TITLE = 7;
    private static final int COLUMN_INCOME = 8;
    private static final int COLUMN_INCOME_INSTRUMENT = 9;
    private static final int COLUMN_CREATED = 10;
    private static final int COLUMN_CHANGED = 11;

    public static int exportInCsv(FileOutputStream output, Long afterDate) throws Exception {
        int exportedRecords;
        Writer writer = new BufferedWriter(new OutputStreamWriter(output, "utf-8"));
        // Deleted transactions are excluded.
        String query = "SELECT t.date, t.tag,  payee, comment, accOutcome.title, outcome, accOutcome.instrument, accIncome.title, income," +
                " accIncome.instrument, t.created, t.changed " +
                " FROM `transaction` AS t" +
                " LEFT JOIN account AS accIncome ON t.incomeAccount = accIncome.id" +
                " LEFT JOIN account AS accOutcome ON t.outcomeAccount = accOutcome.id" +
                " WHERE t.created > ? AND (t.state != 'deleted' OR t.state ISNULL)" +
                " ORDER BY date desc";
        Cursor cursor = null;
        try {
            // A null afterDate becomes "0", which exports every row created after time 0.
            cursor = DatabaseManager.getDatabase().rawQuery(query, new String[]{afterDate != null ? String.valueOf(afterDate) : "0"});
            if (cursor.moveToFirst()) {
                String string;
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The header is written once, and only when at least one row exists.
                writer.write(ZenUtils.getString(R.string.export_in_csv_table_header));

                do {
                    string = "";
                    // A null column leaves its cell empty but still gets a separator, so a row
                    // with no payee reads "...,tags,,comment,...".
                    for (int n = 0; n < cursor.getColumnCount(); n++) {
                        if (cursor.getString(n) != null) {
                            switch (n) {
                                case COLUMN_TAG:
                                    string += escapeString(getTagsTitleString(cursor.getString(COLUMN_TAG)));
                                    break;
                                case COLUMN_PAYEE:
                                case COLUMN_COMMENT:
                                case COLUMN_OUTCOME_ACCOUNT_TITLE:
                                case COLUMN_OUTCOME:
                                case COLUMN_INCOME_ACCOUNT_TITLE:
                                case COLUMN_INCOME:
                                    string += escapeString(cursor.getString(n));
                                    break;
                                case COLUMN_OUTCOME_INSTRUMENT:
                                case COLUMN_INCOME_INSTRUMENT:
                                    // Instrument titles are written unquoted, and an unknown
                                    // instrument id leaves the cell empty.
                                    Instrument instrument = SessionCache.getInstrument(cursor.getLong(n));
                                    if (instrument != null)
                                        string += instrument.shortTitle;
                                    break;
                                case COLUMN_CREATED:
                                case COLUMN_CHANGED:
                                    // Stored times are in seconds and Date needs milliseconds,
                                    // hence the factor of 1000.
                                    string += escapeString(dateFormatter.format(new Date(cursor.getLong(n) * 1000)));
                                    break;
                                default:
                                    // Only the date column reaches this branch, and it is written
                                    // raw.
                                    string += cursor.getString(n);
                                    break;
                            }
                        }
                        // A separator goes between cells but not after the last one.
                        if (n < cursor.getColumnCount() - 1)
                            string += SEPARATOR;
                    }
                    writer.write(string + "\n");
                } while (cursor.moveToNext());
                writer.close();
            }
            // The count comes from the cursor, so it is 0 when nothing matched.
            exportedRecords = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exportedRecords;
    }

    private static String escapeString(String string) {
        // Null or empty input gives an empty cell. Otherwise quotes are doubled, newlines are
        // dropped and the result is quoted, so a"b becomes "a""b".
        string = string != null && string.length() != 0 ? "\"" + string.replaceAll("\"", "\"\"").replaceAll("\n", "") + "\"" : "";
        return string;
    }

    private static String getTagsTitleString(String string) {
        if (string == null)
            return null;
        // The tag column holds comma-separated ids; spaces are stripped from each one before the
        // lookup, so "id1, id2" gives two lookups.
        String[] tags = string.split(SEPARATOR);
        String string1 = "";
        boolean hasTitle = false;
        Tag tag;
        for (int i = 0; i < tags.length; i++) {
            tag = SessionCache.getTagById(tags[i].replaceAll(" ", ""));
            if (tag != null) {
                // Unknown tags are skipped; ", " goes only between found titles.
                if (hasTitle)
                    string1 += ", ";
                string1 += tag.title;
                hasTitle = true;
            }
        }
        return string1;
    }
}
