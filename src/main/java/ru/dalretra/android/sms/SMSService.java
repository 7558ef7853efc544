/*
 * Hosts SMS import. onStartCommand checks that the intent carries an SMS and that a user session
 * exists, then posts an SmsTask to a single shared parsing thread. Each start id is kept in a
 * pending set, and finishRequest releases it along with the wake lock, stopping the service once
 * nothing is pending. Static helpers filter duplicates both in memory and against sms_table.
 * parseSms fetches a location before importing the message through the injected parser. The
 * enabled flag lives in the app preferences under one key, which the receiver reads and
 * setSmsEnabled writes.
 */
package ru.dalretra.android.sms;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import ru.dalretra.android.DalreTra;
import app.session.SessionStorage;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.tableobjects.SMS;
import ru.dalretra.android.viper.domain.ParseSmsService;
import app.sms.SmsParseServiceFactory;
import reportconfig.NotificationPreferences;
import ru.dalretra.mobile.domain.model.entity.Connection;
import ru.dalretra.mobile.domain.model.entity.Transaction;
import app.evtenex.EvteNexPresenter;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.android.HandlerDispatcherKt;

public class SMSService extends Service {

    /**
     * Filled lazily by ensureDependencies before parsing and null until then.
     */
    public EvteNexPresenter transactionPresenter;
    public SmsParseServiceFactory parser;
    public NotificationPreferences notifier;

    // Start ids of requests that are still being processed; the service stops itself
    // with the last received start id only when none of them are left.
    private int lastStartId;
    private final HashSet<Integer> pendingStartIds = new HashSet<>();

    /** Поток для парсинга полученных сообщений.
     */
    private static HandlerThread handlerThread;
    /**
     * Created once by getParsingHandler and shared across service instances, so SmsTask, parsing
     * and the post-parse finish step run one at a time on one thread.
     */
    private static Handler handler;

    /**
     * Maps sender, text and timestamp keys to the wall-clock millisecond time they were first
     * seen; created on first use.
     */
    private static Map<String, Long> recentSmsTimes;

    public static synchronized Handler getParsingHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("ru.dalretra.android.parsingThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    /**
     * Injects the collaborators into a throwaway domain SmsService and copies its fields; it runs
     * again whenever any of the three is still null.
     */
    final void ensureDependencies(){
        if (notifier == null || parser == null || transactionPresenter == null) {
            SessionCache.ensureInitialized();
            DalreTra app = (DalreTra) getApplication();
            ru.dalretra.android.domain.sms.SmsService smsService = new ru.dalretra.android.domain.sms.SmsService();
            app.getAppComponent().getSmsReader().inject(smsService);
            transactionPresenter = smsService.presenter;
            parser = smsService.smsServiceFactory;
            notifier = smsService.notificationPreferences;
        }
    }

    public static synchronized boolean isSmsEnabled() {
        // Defaults to enabled when the key has never been written.
        return DalreTra.getPreferences().getBoolean("ru.dalretra.SMSService.sms", true);
    }

    /**
     * Counts rows with the same sender and text whose time_stamp is greater than the message
     * timestamp minus 900, in the same units as SMS.timeStamp.
     */
    static boolean isDuplicateInDb(SMS sms) {
        // Check that this sms does not already exist in database
        final String sql = "SELECT count(*) FROM sms_table WHERE sender = ? AND time_stamp > ? AND text = ?";
        // For a timeStamp of 1000000 the bound is "999100", so a stored row with time_stamp 999500
        // counts as a duplicate.
        final String[] parms = { sms.sender, String.valueOf(sms.timeStamp - 900L), sms.text };

        Cursor cs = null;
        try {
            cs = DatabaseManager.getDatabase().rawQuery(sql, parms);
            if (cs.moveToFirst() && cs.getLong(0) > 0)
                return true;
            return false;
        } catch (Exception e) {
            DalreTra.reportError(e);
        } finally {
            if (cs != null)
                cs.close();
        }
        // A failed query is reported and treated as no duplicate, so the message goes through.
        return false;
    }

    /**
     * Returns true for a key seen within the last 30 seconds; otherwise it records the key and
     * prunes stale entries. The method is synchronized, so the check and the insert happen
     * together.
     */
    static synchronized boolean isRecentlyProcessed(SMS sms) {
        if (recentSmsTimes == null) recentSmsTimes = Collections.synchronizedMap(new HashMap<String, Long>());
        // The three fields are joined with no separator.
        String key = sms.sender + sms.text + sms.timeStamp;
        if (recentSmsTimes.containsKey(key)) return true;
        long now = new Date().getTime();
        recentSmsTimes.put(key, now);
        Iterator<Map.Entry<String, Long>> i = recentSmsTimes.entrySet().iterator();
        // Every call that adds a key drops entries stamped more than 30000 ms before now, which
        // keeps the map limited to recent messages.
        while (i.hasNext())
            if (i.next().getValue() + 30000 < now)
                i.remove();
        return false;
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Blocks the calling thread on a coroutine that asks the Play Services location provider for a
     * location, running it on a temporary handler thread. Any exception leaves the location null,
     * and the message is imported with or without coordinates.
     */
    final ParseSmsService.ProcessResult parseSms(SMS sms) {
        location.Location location;
        final AtomicReference<android.location.Location> locationAtomicReference = new AtomicReference<>(null);
        HandlerThread locationThread = new HandlerThread("ru.dalretra.android.locationThread");
        try {
            locationThread.start();
            Handler locationHandler = new Handler(locationThread.getLooper());
            locationAtomicReference.set(BuildersKt.<android.location.Location>runBlocking(HandlerDispatcherKt.from(locationHandler),
                    (scope, continuation) -> PlayServicesModule.getLocationProvider().getLocationAsync(1000L, continuation)));
        } catch (Exception ignore) {
        } finally {
            // Quits the temporary thread on every path, so no call leaves a looper running.
            locationThread.quit();
        }
        location = locationAtomicReference.get() == null ? null : new location.Location(locationAtomicReference.get().getLatitude(), locationAtomicReference.get().getLongitude());
        return parser.createParseSmsService(null).importSms(sms, Transaction.Source.SMS, location);
    }

    /**
     * Reports the ids of created transactions to the presenter as an OK status change, then
     * flushes its pending work; does nothing for a null or empty list.
     */
    final void syncTransactions(List<ru.dalretra.android.tableobjects.Transaction> results) {
        if (results == null || results.isEmpty()) return;

        Set<String> addedIds = new HashSet<>();
        for (ru.dalretra.android.tableobjects.Transaction t: results) addedIds.add(t.id);

        transactionPresenter.onStatusChanged(0, 0, "", Connection.Status.OK, addedIds, null);
        transactionPresenter.flushPending();
    }

    public static synchronized void setSmsEnabled(boolean isEnabled) {
        // commit writes synchronously, so isSmsEnabled sees the new value as soon as this returns.
        DalreTra.getPreferences()
                .edit()
                .putBoolean("ru.dalretra.SMSService.sms", isEnabled)
                .commit();
    }

    /**
     * lastStartId always holds the newest id, which is the one stopSelfResult needs.
     */
    private synchronized void trackStartId(int startId) {
        lastStartId = startId;
        pendingStartIds.add(startId);
    }

    /**
     * Each accepted start must reach this once. The service stops only when the pending set is
     * empty, and stopSelfResult with the newest id does nothing if a later start has already
     * arrived. The wake lock taken in SMSReceiver is released in both cases.
     */
    final synchronized void finishRequest(int startId, Intent receivedIntent) {
        pendingStartIds.remove(startId);
        if (pendingStartIds.size() == 0) stopSelfResult(lastStartId);
        WakefulBroadcastReceiver.completeWakefulIntent(receivedIntent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        trackStartId(startId);

        DatabaseManager.open();

        boolean smsNeedToBeProcessed = intent.hasExtra("pdus") // sms as a PDU
                || intent.hasExtra("ru.dalretra.SMSService.sms"); // sms as an object

        boolean finishRequest = !smsNeedToBeProcessed;
        try {
            if (smsNeedToBeProcessed) {
                SessionCache.ensureInitialized();
                long userID = SessionStorage.getUserId();
                // A zero user id or no cached user means there is no session to import into, so
                // the request ends at once.
                if (userID == 0 || SessionCache.getCurrentUser() == null)
                    finishRequest = true;
            }
        } catch (Exception ex) {
            DalreTra.reportError(ex);
            finishRequest = true;
        }

        if (finishRequest) {
            finishRequest(startId, intent);
            return START_NOT_STICKY;
        }

        // From here SmsTask and SmsCallback end the request themselves through finishRequest.
        getParsingHandler().post(new SmsTask(this, intent, startId));

        // Asks the system to redeliver the intent if the process dies before the service stops, so
        // a message that is still in progress is retried.
        return START_REDELIVER_INTENT;
    }


    /**
     * Immutable pair posted on the event bus for likely bank messages that produced no
     * transaction; SmsCallback puts the card number in sender and the first number parsed from the
     * SMS sender in timestamp.
     */
    public static class ParsedSms {
        private final String sender;
        private final Long timestamp;

        public ParsedSms(String sender, Long timestamp) {
            this.sender = sender;
            this.timestamp = timestamp;
        }

        public String getSender() {
            return sender;
        }

        public Long getTimestamp() {
            return timestamp;
        }
    }
}
