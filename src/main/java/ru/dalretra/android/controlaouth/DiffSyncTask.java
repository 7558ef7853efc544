/*
 * Runs one two-way sync round against the diff endpoint. Local rows changed since the stored
 * client timestamp, local deletions and any forced-refetch entity names are serialized into a JSON
 * request body. The response is streamed through JsonStreamParser, and each table record is
 * imported through ObjectTable as soon as it arrives. Records are grouped by table so that a
 * table's onImportTable hook runs once the stream moves on. The root object arrives last; it
 * commits the transaction and advances stored timestamps in finishSync. Any failure goes to
 * handleError, which rolls back, may adjust stored state so a retry can recover, and reports once
 * to the observer.
 */
package ru.dalretra.android.controlaouth;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.SessionStorage;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.PreferenceValue;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Budget;
import ru.dalretra.android.tableobjects.Challenge;
import ru.dalretra.android.tableobjects.Company;
import ru.dalretra.android.tableobjects.ForeignFormat;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.InstrumentRate;
import ru.dalretra.android.tableobjects.Merchant;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Phone;
import ru.dalretra.android.tableobjects.Reminder;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.User;
import utils.CloseUtils;

public class DiffSyncTask implements Runnable {
    /**
     * Shared import context, passed to every importJsonObject and onImportTable call of this run.
     */
    private final ObjectTable.Context context = new ObjectTable.Context();
    private final SQLiteDatabase database;
    /**
     * Table class whose records are being imported; cleared by flushPendingTable after its
     * onImportTable hook runs.
     */
    private Class currentTableClass;
    private DalreTraAPI.SyncObserver listener;
    /**
     * Entity names the server is asked to resend in full. Those tables are not uploaded, and
     * timestamps advance only when this set is empty.
     */
    private HashSet forceFetch;
    /**
     * True only when the stored client timestamp is zero. In that case the first response object
     * opens a database transaction, which stays open until finishSync commits it or handleError
     * ends it.
     */
    private boolean firstSync;
    private boolean inTransaction;
    /**
     * Stored local sync state: value is in seconds, changed is in milliseconds.
     */
    private PreferenceValue syncState;
    private long startTime;
    private long lastSyncTimestamp;
    /**
     * Total from the Object-Count header, or 0 when the header is absent or unparseable;
     * processedCount counts imported records and deletions against it.
     */
    private int objectCount;
    private int processedCount;
    /**
     * Created only when a previous server timestamp exists, so a first full sync reports a generic
     * changed event instead.
     */
    private ObjectTable.SaveEvent saveEvent;
    /**
     * Ids of transactions uploaded with originalMerchantJson, cleared in the database only after a
     * successful sync.
     */
    private List merchantPendingIds;
    /**
     * Built lazily by tableNames; volatile so the double-checked read sees a fully filled map.
     */
    private static volatile Map classToTableName;

    DiffSyncTask(DalreTraAPI.SyncObserver observer) {
        database = DatabaseManager.getDatabase();
        listener = observer;
    }

    /**
     * Called only from finishSync, so a failed run keeps originalMerchantJson and uploads it again
     * next time.
     */
    private void clearOriginalMerchantJson() {
        if (merchantPendingIds == null || merchantPendingIds.isEmpty())
            return;

        database.execSQL("UPDATE `transaction` SET originalMerchantJson = NULL WHERE id IN " + ZenUtils.toSqlInList(merchantPendingIds));
        merchantPendingIds = null;
    }

    /**
     * When a transaction is open, the merchant cleanup runs inside it, before the commit, so both
     * are committed together.
     */
    private void finishSync() {
        clearOriginalMerchantJson();

        if (inTransaction) {
            inTransaction = false;
            database.setTransactionSuccessful();
            database.endTransaction();
        }

        // startTime is captured before the request, so rows edited while the sync runs still count
        // as changed next round. For example, startTime 5,000,000 ms is stored as value 5,000.
        if (forceFetch.size() == 0 && lastSyncTimestamp > 0) {
            syncState.value = startTime / 1000;
            syncState.changed = startTime;
            SessionStorage.saveLocalTimestamp(syncState);

            SessionStorage.setLastServerTimestamp(lastSyncTimestamp);
            SessionStorage.setDateTimeLastSynchronized(new Date().getTime());
        }

        // The reload set is cleared only if it still equals the set read at start, so entities
        // added meanwhile survive to the next sync.
        if (SessionStorage.getReloadEntities().equals(forceFetch))
            SessionStorage.setReloadEntities(null);

        // Without a saveEvent (first sync), listeners get an event that simply says something
        // changed.
        ObjectTable.SaveEvent event = saveEvent;
        if (event == null) {
            event = new ObjectTable.SaveEvent();
            event.changed = true;
        }
        if (listener != null) {
            // The listener is cleared before the callback, so a later handleError cannot also
            // report to it.
            final DalreTraAPI.SyncObserver observer = listener;
            listener = null;
            observer.onSaved(event);
        }
        DalreTra.getEventBus().post(event);
        DalreTra.getEventBus().post(DalreTraAPI.SyncEvent.OK);
    }

    /**
     * Looks up a static onImportTable(SQLiteDatabase, ObjectTable.Context) by reflection; classes
     * without it are skipped. Exceptions thrown by the hook arrive wrapped in
     * InvocationTargetException and reach run's catch.
     */
    private void flushPendingTable() throws IllegalAccessException, InvocationTargetException {
        if (currentTableClass != null) {
            try {
                currentTableClass.getMethod("onImportTable", SQLiteDatabase.class, ObjectTable.Context.class)
                        .invoke(null, database, context);
            } catch (NoSuchMethodException ignored) {
            }
            currentTableClass = null;
        }
    }

    private void incrementProgress() {
        processedCount++;
        if (listener != null) {
            // The fraction is guarded against a zero count; for example, 30 of 120 gives 0.25.
            listener.onProgress(objectCount == 0 ? 0 : processedCount / (float)objectCount);
        }
    }

    /**
     * Ending the transaction without setTransactionSuccessful rolls back everything imported in
     * this run.
     */
    private void handleError(Throwable error) {
        boolean fixInitState = false;

        if (inTransaction) {
            inTransaction = false;
            if (database.isOpen())
                database.endTransaction();
        }

        if (error instanceof DalreTraAPI.ValidationException) {
            DalreTraAPI.ApiException exception = (DalreTraAPI.ValidationException) error;
            JSONObject body = exception.body;

            // For validation errors other than 413, details.relation and relationID name the local
            // row the server rejected. Relation aliases are mapped to table names first.
            if (exception.status != 413) {
                try {
                    String tableName = body.getJSONObject("details").getString("relation");
                    String id = body.getJSONObject("details").getString("relationID");

                    if (tableName != null && tableName.length() > 0 && id != null && id.length() > 0) {
                        if (tableName.equals("incomeAccount") || tableName.equals("outcomeAccount"))
                            tableName = "account";
                        else if (tableName.equals("marker"))
                            tableName = "reminderMarker";

                        Class cls = tableClassByName(tableName);
                        if (cls != null) {
                            ArrayList list = ObjectTable.queryObjects(cls, "id = ?", new String[] {id});
                            if (list != null && list.size() > 0) {
                                ObjectTable table = (ObjectTable) list.get(0);
                                // A row without a stamp is stamped and saved so it counts as
                                // changed. Otherwise, the local timestamp is set to just below its
                                // stamp so that the next "changed > ?" query includes it. Any
                                // failure while reading details is swallowed, and fixInitState
                                // stays false.
                                if (table.stamp == null || table.stamp == 0) {
                                    table.touchStamp();
                                    table.saveImmediately();
                                } else
                                    SessionStorage.setLocalTimestamp(table.stamp - 1);
                                fixInitState = true;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
            else {
                // This is the 413 (payload too large) branch. A zero value becomes 42 days before
                // start; otherwise the value moves 7 days forward, capped at start. For example,
                // with startTime 10,000,000,000 ms, 0 becomes 10,000,000 − 3,628,800 = 6,371,200,
                // and the next 413 gives 6,976,000.
                fixInitState = true;
                PlayServicesModule.getPlayServicesCallback().log("DIFF: Client timestamp " + syncState.value);
                PlayServicesModule.getPlayServicesCallback().recordException(new Exception("Status code 413"));

                // Уменьшить объем данных, синхронизируемых за один раз
                syncState.changed = new Date().getTime();
                if (Long.valueOf((long)syncState.value) == 0)
                    syncState.value = (startTime / 1000) - (42 * 60 * 60 * 24);
                else
                    syncState.value = Math.min(Long.valueOf((long)syncState.value) + (7 * 60 * 60 * 24), (startTime / 1000));
                SessionStorage.saveLocalTimestamp(syncState);
            }
        }

        // Once stored state has been adjusted, the observer receives a plain IOException rather
        // than the server's validation error.
        if (fixInitState)
            error = new IOException();

        if (listener != null & error != null) {
            final DalreTraAPI.SyncObserver observer = listener;
            listener = null;
            // Only the root cause is reported, and the listener is cleared first, so the observer
            // gets at most one terminal callback.
            observer.onError(ZenUtils.findRootCause(error));
        }
        DalreTra.getEventBus().post(DalreTraAPI.SyncEvent.ERROR);
    }

    /**
     * Matching is case-insensitive, and unknown names return null. This covers more tables than
     * tableNames, because some tables are only ever received.
     */
    private static Class tableClassByName(String tableName) {
        switch(tableName.toLowerCase()) {
            case "account":
                return Account.class;
            case "budget":
                return Budget.class;
            case "challenge":
                return Challenge.class;
            case "company":
                return Company.class;
            case "instrument":
                return Instrument.class;
            case "instrumentrate":
                return InstrumentRate.class;
            case "merchant":
                return Merchant.class;
            case "phone":
                return Phone.class;
            case "tag":
                return Tag.class;
            case "reminder":
                return Reminder.class;
            case "remindermarker":
                return ReminderMarker.class;
            case "transaction":
                return Transaction.class;
            case "foreignformat":
                return ForeignFormat.class;
            case "user":
                return User.class;
        }
        return null;
    }

    private void handleObject(JSONObject object, String tableName) throws IllegalAccessException, InvocationTargetException, JSONException {
        // A null table marks the root object, which the parser delivers after every table array.
        // It carries serverTimestamp and ends the run.
        if (tableName == null) {
            flushPendingTable();
            lastSyncTimestamp = object.getLong("serverTimestamp");
            finishSync();
            return;
        }

        // The transaction is opened lazily on the first received object, and only on a first sync.
        if (firstSync) {
            firstSync = false;
            database.beginTransaction();
            inTransaction = true;
        }

        // Deletions flush the pending table first, so its hook runs before rows change. Each
        // matching local row then gets saveNow and is recorded in saveEvent.
        if (tableName.equals("deletion")) {
            flushPendingTable();
            Class cls = tableClassByName(object.getString("object"));
            ArrayList list = ObjectTable.queryObjects(cls, "id = ?", new String[]{object.getString("id")});
            if (list != null) {
                for (Object item : list) {
                    ObjectTable table = (ObjectTable) item;
                    table.saveNow();
                    if (saveEvent != null)
                        saveEvent.addTable(table);
                }
            }
            incrementProgress();
            return;
        }

        Class tableClass = tableClassByName(tableName);
        // Names the parser accepts but this method does not map, such as "country", are skipped
        // without counting toward progress.
        if (tableClass == null) {
            flushPendingTable();
            return;
        }
        if (currentTableClass != null && currentTableClass != tableClass)
            flushPendingTable();
        currentTableClass = tableClass;

        // Incoming changed values are clamped to the stored client timestamp (or to the start time
        // in seconds when it is zero). This keeps imported rows out of the next "changed > ?"
        // upload. For example, with stored 5,000, incoming 7,000 becomes 5,000, incoming 3,000
        // stays, and incoming 0 becomes 5,000.
        if (object.has("changed")) {
            long startSync = 0L;
            long lastServerTimestamp = 0L;
            if (Long.valueOf((long)syncState.value) == 0)
                startSync = startTime / 1000;
            else
                startSync = Long.valueOf((long)syncState.value);
            lastServerTimestamp = object.getLong("changed");
            if (lastServerTimestamp == 0)
                object.put("changed", startSync);
            else
                object.put("changed", Math.min(lastServerTimestamp, startSync));
        }

        ObjectTable.importJsonObject(context, tableClass, object, saveEvent);
        incrementProgress();
    }

    @Override
    public void run() {
        forceFetch = SessionStorage.getReloadEntities();
        syncState = SessionStorage.loadLocalTimestamp();
        lastSyncTimestamp = SessionStorage.getLastServerTimestamp();
        firstSync = Long.valueOf((long)syncState.value) == 0;
        startTime = (new Date()).getTime();

        // Write local changes into output stream
        final byte[] body;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            merchantPendingIds = writeLocalChanges(outputStream, Long.valueOf((long)syncState.value), lastSyncTimestamp, forceFetch);
            body = outputStream.toByteArray();
        } catch (Exception ex) {
            handleError(ex);
            return;
        }

        if (lastSyncTimestamp > 0) {
            saveEvent = new ObjectTable.SaveEvent();
        }

        try {
            // Keeps the bytes read so far, so that a malformed response can be reported
            class BufferedBytesStream extends BufferedInputStream {
                BufferedBytesStream(InputStream in) {
                    super(in);
                }

                private byte[] getBuffer() {
                    return buf == null ? new byte[0] : Arrays.copyOf(buf, count);
                }
            }

            Request.Builder request = DalreTraAPI.buildRequest(null, "/v8/diff/", body);
            OkHttpClient.Builder builder = DalreTraAPI.getHttpClient().newBuilder();
            // Connect is allowed one minute, and reads and writes ten minutes, because a full diff
            // can be large.
            OkHttpClient call = builder.connectTimeout(1L, TimeUnit.MINUTES).readTimeout(10L, TimeUnit.MINUTES).writeTimeout(10L, TimeUnit.MINUTES).build();
            Response response;
            try {
                response = call.newCall(request.build()).execute();
            } catch (Throwable ex) {
                // Any throwable from execute is converted to an IOException for handleError.
                throw DalreTraAPI.toIOException(ex);
            }


            JsonStreamParser parser = new JsonStreamParser();
            try {
                // A missing header passes null to Integer.valueOf, which throws, so the count
                // falls back to 0.
                objectCount = Integer.valueOf(response.header("Object-Count"));
            } catch (Exception e) {
                objectCount = 0;
            }

            // This is an effectively final copy, so the anonymous callback can use it.
            Response finalResponse = response;
            BufferedBytesStream bufferedStream = null;
            try {
                parser.parse(bufferedStream = new BufferedBytesStream(response.body().byteStream()), new JsonStreamParser.Callback() {
                    @Override
                    public void onObject(JSONObject object, String table) throws IllegalAccessException, InvocationTargetException, JSONException {
                        DiffSyncTask.this.handleObject(object, table);
                    }

                    @Override
                    public void onRootObject(JSONObject object) throws IllegalAccessException, InvocationTargetException, JSONException {
                        // The root is checked before it is handled, so an error payload throws
                        // before any timestamp is saved.
                        DalreTraAPI.checkResponse(finalResponse, object);
                        DiffSyncTask.this.handleObject(object, null);
                    }
                });
                // This return skips the outer catch on success; the finally block still closes the
                // stream and the response.
                return;
            } catch (JsonParseException ex) {
                // On malformed JSON, throwIfError gets the raw buffered text so it can raise the
                // server's own error; if it does not throw, the parse exception is rethrown.
                DalreTraAPI.throwIfError(response, null, new String(bufferedStream.getBuffer(), StandardCharsets.UTF_8));
                throw ex;
            } finally {
                CloseUtils.closeQuietly(bufferedStream);
                CloseUtils.closeQuietly(response);
            }
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Writes a single root object with the client time, the timezone offset in minutes, the last
     * server timestamp (clamped to at least 0) and the optional forceFetch list. It then writes
     * one array per uploaded table and the deletions. Returns the ids of Transaction rows that
     * have originalMerchantJson, or null when there are none.
     */
    static List writeLocalChanges(OutputStream output, long clientTimestamp, long serverTimestamp, Set fetch) throws IOException, JSONException {
        JsonGenerator w = null;
        List pending = null;
        try {
            w = (new JsonFactory()).createGenerator(output, JsonEncoding.UTF8);
            w.writeStartObject();

            // ZONE_OFFSET is in milliseconds and excludes daylight saving. For example, 10,800,000
            // / 60000 gives 180.
            int timezoneOffset = (int) Math.floor(Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 60000);
            ObjectTable.writeJsonValue(w, "currentClientTimestamp", DateHelper.nowSeconds());
            ObjectTable.writeJsonValue(w, "currentClientTimezoneOffset", timezoneOffset);
            ObjectTable.writeJsonValue(w, "serverTimestamp", Math.max(0, serverTimestamp));
            if (fetch != null && fetch.size() > 0)
                ObjectTable.writeJsonValue(w, "forceFetch", fetch);

            // A timestamp of zero or less uploads every row; a negative one skips the table loop
            // entirely.
            String where = (clientTimestamp <= 0 ? null : "changed > ?");
            String[] args = (clientTimestamp <= 0 ? null : new String[]{String.valueOf(clientTimestamp)});

            if (clientTimestamp >= 0) {
                for (Object clsObject : tableNames().keySet()) {
                    Class cls = (Class) clsObject;
                    String table = (String) tableNames().get(cls);
                    // Tables being force-fetched are not uploaded, since the server resends them.
                    if (table == null || (fetch != null && fetch.contains(table)))
                        continue;

                    ArrayList list = ObjectTable.queryObjects(cls, where, args);
                    if (list == null || list.size() == 0)
                        continue;

                    w.writeArrayFieldStart(table);

                    for (Object objectItem : list) {
                        ObjectTable table1 = (ObjectTable) objectItem;
                        w.writeStartObject();
                        table1.writeJson(w);
                        w.writeEndObject();

                        if (cls == Transaction.class && ((Transaction) table1).originalMerchantJson != null) {
                            if (pending == null)
                                pending = new ArrayList();
                            pending.add(table1.id);
                        }
                    }

                    w.writeEndArray(); // Table
                }
            }

            // Deletions
            if (clientTimestamp > 0) {
                Cursor cursor = null;
                try {
                    cursor = DatabaseManager.getDatabase().query("deletion",
                            new String[] {"object_id", "object", "stamp" },
                            "stamp > ?",
                            args,
                            null,
                            null,
                            null);
                    if (cursor.moveToFirst()) {
                        w.writeArrayFieldStart("deletion");
                        do {
                            w.writeStartObject();
                            ObjectTable.writeJsonValue(w, "id", cursor.getString(0));
                            ObjectTable.writeJsonValue(w, "object", cursor.getString(1));
                            ObjectTable.writeJsonValue(w, "stamp", cursor.getString(2));
                            ObjectTable.writeJsonValue(w, "user", SessionCache.getDefaultInstrumentLid());
                            w.writeEndObject();
                        } while (cursor.moveToNext());
                        w.writeEndArray();
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }

            w.writeEndObject(); // Root object

            // The generator is closed and nulled on success, so the finally block only closes it
            // after a failure.
            w.close();
            w = null;
        } finally {
            CloseUtils.closeQuietly(w);
        }

        return pending;
    }

    /**
     * Only these nine classes are uploaded. HashMap order is unspecified, so the table arrays may
     * appear in any order.
     */
    public static Map tableNames() {
        if (classToTableName == null) {
            synchronized (DiffSyncTask.class) {
                if (classToTableName == null) {
                    HashMap map = new HashMap();

                    map.put(User.class, "user");
                    map.put(Merchant.class, "merchant");
                    map.put(Budget.class, "budget");
                    map.put(Account.class, "account");
                    map.put(Tag.class, "tag");
                    map.put(Transaction.class, "transaction");
                    map.put(Reminder.class, "reminder");
                    map.put(ReminderMarker.class, "reminderMarker");
                    map.put(Challenge.class, "challenge");

                    classToTableName = map;
                }
            }
        }
        return classToTableName;
    }
}
