/*
 * Exports transactions from the local database as semicolon-separated UTF-8 text with a byte order
 * mark, a header row and one line per transaction. exportTransactions runs one query and maps each
 * of its 13 columns through quote, tagNames or SessionCache lookups before writing to the given
 * stream. It returns the number of rows the query matched.
 */
package ru.dalretra.android.support;

import android.database.Cursor;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.Tag;

public abstract class CsvExporter {
    /**
     * Wraps non-empty text in double quotes, doubling inner quotes and removing line feeds, so a"b
     * becomes "a""b"; null or empty text yields an empty field.
     */
    private static String quote(String string) {
        if ((string != null) && (string.length() != 0))
            return "\"" + string.replaceAll("\"", "\"\"").replaceAll("\n", "") + "\"";
        return "";
    }

    /**
     * date is compared with t.created, so only rows created after it are exported; null means 0
     * and takes every row that is not deleted and not from the api source, newest date first.
     */
    public static int exportTransactions(FileOutputStream fStream, Long date) throws IOException {
        Writer writer = new OutputStreamWriter(fStream, "utf-8");
        writer = new BufferedWriter(writer);
        Cursor cursor = null;
        int rowCount = 0;
        try {
            String[] params = {date != null ? String.valueOf(date) : "0"};
            String query = "SELECT" +
                    " t.date" + // 0
                    ", t.tag" + // 1
                    ", payee" +
                    ", comment" +
                    ", accOutcome.title" +
                    ", outcome" +
                    ", accOutcome.instrument" +
                    ", accIncome.title" +
                    ", income" + // 0-8
                    ", accIncome.instrument" +
                    ", t.created" +
                    ", t.changed" +
                    ", t.qrCode" + // 9-12
                    " FROM `transaction` AS t" +
                    " LEFT JOIN account AS accIncome ON t.incomeAccount = accIncome.id" +
                    " LEFT JOIN account AS accOutcome ON t.outcomeAccount = accOutcome.id" +
                    " WHERE t.created > ? AND (t.state != 'deleted' OR t.state ISNULL) AND (source ISNULL OR source != 'api')" +
                    " ORDER BY date desc";
            cursor = DatabaseManager.getDatabase().rawQuery(query, params);
            // Counted before reading, so it is the return value even when no row is written; with
            // zero rows nothing, not even the header, is written.
            rowCount = cursor.getCount();
            if (cursor.moveToFirst()) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String[] headers = new String[]{
                        "date",
                        "categoryName",
                        "payee",
                        "comment",
                        "outcomeAccountName",
                        "outcome",
                        "outcomeCurrencyShortTitle",
                        "incomeAccountName",
                        "income",
                        "incomeCurrencyShortTitle",
                        "createdDate",
                        "changedDate",
                        "qrCode"
                };
                // UTF-8 Byte order mark
                writer.write("\uFEFF");
                // 13 matches both the header array and the number of selected columns, whose order
                // they share.
                for (int i = 0; i < 13; i++) {
                    if (i > 0) writer.write(";");
                    writer.write(headers[i]);
                }
                writer.write("\n");
                do {
                    String row = "";
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // A null column leaves its field empty but the separator after it is still
                        // written, so every line keeps 13 fields.
                        if (cursor.getString(i) != null) {
                            switch (i) {
                                case 0:
                                // Column 0, the transaction date, is written unquoted as stored.
                                default:
                                    row += cursor.getString(i);
                                    break;
                                case 1:
                                    row += quote(tagNames(cursor.getString(1)));
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    row += quote(cursor.getString(i));
                                    break;
                                case 6:
                                case 9: {
                                    // Columns 6 and 9 hold instrument ids that are replaced by the
                                    // instrument's short title; an unknown id leaves the field
                                    // empty.
                                    Instrument instrument = SessionCache.getInstrument(cursor.getLong(i));
                                    if (instrument != null) row += instrument.shortTitle;
                                }
                                break;
                                case 7:
                                case 8:
                                    row += quote(cursor.getString(i));
                                    break;
                                case 12:
                                    row += quote(cursor.getString(i));
                                    break;
                                case 10:
                                case 11:
                                    // created and changed are treated as seconds, hence the factor
                                    // of 1000 for Date.
                                    long millis = cursor.getLong(i) * 1000;
                                    row += quote(dateFormat.format(new Date(millis)));
                                    break;
                            }
                        }
                        if (i < cursor.getColumnCount() - 1) {
                            row += ";";
                        }
                    }
                    writer.write(row + "\n");
                } while (cursor.moveToNext());
                // Closing the buffered writer flushes it to the stream.
                writer.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rowCount;
    }

    /**
     * Turns a comma-separated list of tag ids into their full titles joined by ", "; ids not found
     * in SessionCache are skipped, and null input stays null, which quote turns into an empty
     * field.
     */
    private static String tagNames(String tag) {
        if (tag == null) return null;
        String[] tags = tag.split(",");
        String res = "";
        for (int i = 0; i < tags.length; i++) {
            // Spaces are removed from each id, so "a, b" looks up a and b.
            Tag t = SessionCache.getTagById(tags[i].replaceAll(" ", ""));
            if (t != null) {
                // The separator is added only between found tags, so an unknown tag leaves no
                // stray ", ".
                if (res.length() > 0) res += ", ";
                res += t.getFullTitle();
            }
        }
        return res;
    }
}
