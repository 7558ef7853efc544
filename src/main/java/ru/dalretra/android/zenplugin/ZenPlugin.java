/*
 * Keeps the per-connection state of bank-style plugins and runs their JavaScript: encrypted
 * sandbox files, saved preferences, account mappings, skipped accounts and the `plugin_connection`
 * rows. Encryption uses keys held in the Android keystore, which are cached in static fields
 * shared by every instance under the `ZenPlugin.class` lock. A scrape starts in
 * `getOrStartScrape`, which registers a `ScrapeSession` in the static `scrapeSessions` map and
 * posts `startOnMain`. The session then calls `runMain`, which loads the signed scripts, calls the
 * script's `main` and pumps the event loop. The loop's exit handler, `handleResult`, saves the
 * data, updates the connection status and reports back through `ResultCallback.onFailure`, where a
 * null error means success. Transfers follow the same path through `runTransfer` and
 * `handleError`. Batch scrapes also count themselves in `activeScrapes`, so global STARTED and
 * FINISHED events are posted on the event bus only around fully idle periods.
 */
package ru.dalretra.android.zenplugin;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSValue;

import filters.TagFilter;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import preferences.BooleanPreference;
import preferences.DatePreference2;
import preferences.ListPreference2;
import preferences.Preference2;
import preferences.PreferenceScreen;
import preferences.TextPreference;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ResultCallback;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.PluginConnection;
import ru.dalretra.mobile.domain.model.entity.Connection;
import ru.dalretra.mobile.domain.model.entity.Transaction;
import ru.dalretra.mobile.domain.plugin.PluginLogBuffer;
import ru.dalretra.mobile.domain.plugin.PluginLogStore;
import ru.dalretra.mobile.domain.plugin.PluginUser;
import ru.dalretra.mobile.domain.plugin.RecordSource;
import ru.dalretra.mobile.platform.PlatformDate;
import io.reactivex.Observable;

/**
 * `onFailure` on a `ResultCallback` is the only completion hook used here, and it is called on
 * success too, with a null error.
 */
public class ZenPlugin {

    /**
     * Handed to the scripts as `api.storage` in `loadScripts`. Values are files in this
     * connection's sandbox, named by `path`: reads decrypt them and writes encrypt them. `toJson`
     * serializes the preferences with the flag set to true, while `savePreferences` passes false.
     */
    private final PluginStore pluginStore = new PluginStore() {
        @Override
        public String getValue(String path) {
            return readDecrypted(path, true);
        }

        @Override
        public JSONObject toJson() {
            return Preference2.toJson(getPreferences(), true);
        }

        @Override
        public void putValue(String path, String data) {
            saveFile(data, path, true);
        }
    };
    /**
     * Loaded by `ZenPluginManager.loadManifest`. Most instance methods dereference it, so an
     * instance built with the no-argument constructor must have it assigned before use.
     */
    public ZenPluginManifest manifest;
    /**
     * Id of the connection: it is the `PluginConnection.id`, the key in `scrapeSessions` and the
     * key of the cached scrape result.
     */
    public String pluginId;
    /**
     * Passed to the script's `main` call, and copied into errors and session events.
     */
    public boolean inBackground;
    /**
     * One session per connection id, in insertion order. Every read and write here happens under
     * the `ZenPlugin.class` lock. A non-empty map counts as "scraping" for `isScraping` and for
     * the idle checks.
     */
    static LinkedHashMap<String, ScrapeSession> scrapeSessions = new LinkedHashMap<>();
    /**
     * Lazily filled by `getConnection`. Later status and timestamp changes are made on this same
     * cached object before it is saved.
     */
    private PluginConnection connection;
    /**
     * Parsed lazily by `getPreferences`. `ScrapeSession.start` uses a null value here as its cue
     * to reload the manifest.
     */
    private PreferenceScreen preferences;

    /**
     * Leaves `manifest` and `pluginId` null; `getConnection` and the file methods dereference
     * `manifest`.
     */
    public ZenPlugin() {
    }

    public ZenPlugin(String manifestId, String pluginId) {
        this.pluginId = pluginId;
        this.manifest = ZenPluginManager.loadManifest(manifestId);
    }

    /**
     * Loaded once by `getKeyStore`. Entries fetched from it are cached in `keyEntries`, keyed by
     * alias, which is the manifest id or plugin id.
     */
    private static KeyStore keyStore;
    /**
     * Cache of keystore entries, so repeated encrypt and decrypt calls skip the keystore lookup.
     * `deleteKeyEntry` drops an entry and `recreateKey` replaces it.
     */
    private static final Map<String, KeyStore.Entry> keyEntries = new HashMap<>();

    /**
     * The Android keystore provider takes no stream or password, hence `load(null)`. The result is
     * kept for the process lifetime.
     */
    private static synchronized KeyStore getKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        if (keyStore == null) {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        }
        return keyStore;
    }

    /**
     * Resolves the key for an alias in this order: cached entry; otherwise a lost-key check, which
     * returns null; then key creation when the alias is absent and `create` is set; then the fetch
     * and cache. On API 23+ the created key is AES and the same secret key is returned whatever
     * `isPublicKey` says. Before API 23 it is an RSA pair: the public key is used to encrypt and
     * the private key to decrypt. Every exception is reported and then rethrown.
     */
    private static synchronized Key getSecretKey(String alias, boolean create, boolean isPublicKey) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        try {
            KeyStore.Entry entry = keyEntries.get(alias);
            if (entry == null) {
                KeyStore keyStore = ZenPlugin.getKeyStore();
                // A key whose certificates are gone yields null here even with `create` set.
                // `encryptText` handles that null by calling `recreateKey`.
                if (logLostKeys(keyStore, alias)) {
                    return null;
                }
                if (!keyStore.containsAlias(alias) && create) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        createSecretKey(alias);
                    } else {
                        createRsaKeyPair(alias);
                    }
                }

                // Keystore entries here carry no password, so the protection parameter is null.
                entry = ZenPlugin.getKeyStore().getEntry(alias, null);
                if (entry != null) {
                    keyEntries.put(alias, entry);
                }
            }

            // With `create` true a missing entry is an error. Lookups with `create` false, as in
            // `loadPlugins` and `handleBrokenEncryption`, just get null.
            if (entry == null) {
                if (create) throw new IllegalStateException("could not create entry in KeyStore");
                else return null;
            }

            if (entry instanceof KeyStore.SecretKeyEntry) {
                return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            }

            // Only RSA entries reach this point, since secret-key entries have already returned
            // above.
            if (isPublicKey) {
                return ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
            }

            return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();

        } catch (Exception e) {
            DalreTra.reportError(e);
            throw e;
        }
    }

    /**
     * Treats an entry as lost only when it holds a `PrivateKey` but has no certificate chain.
     * Secret-key entries never count. A lost key is logged with its class, algorithm and creation
     * date, and the true result makes `getSecretKey` return null.
     */
    private static boolean logLostKeys(KeyStore keyStore, String alias) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        if (keyStore.containsAlias(alias) && keyStore.isKeyEntry(alias)) {
            Key key = keyStore.getKey(alias, null);
            boolean keyHasBeenLost = (key instanceof PrivateKey) && keyStore.getCertificateChain(alias) == null;
            if (keyHasBeenLost) {
                PlayServicesModule.getPlayServicesCallback().logMessage("Key certificates have been lost: " + "key is " + key.getClass().getSimpleName() + " algorithm " + key.getAlgorithm() + " alias created " + keyStore.getCreationDate(alias));
            }

            return keyHasBeenLost;

        } else return false;
    }

    /**
     * True while a batch scrape is counted in `activeScrapes` or any single session is registered.
     */
    public static synchronized boolean isScraping() {
        return ZenPlugin.activeScrapes > 0 || scrapeSessions.size() > 0;
    }

    public static synchronized boolean isScrapingPlugin(String uid) {
        return scrapeSessions.containsKey(uid);
    }

    /**
     * Skipped accounts are kept in the shared preferences as a JSON array of `{id, title}` objects
     * under "<uid>_SKIPPED_ACCOUNTS". Returns null when the key is absent or when any step throws,
     * including the case-insensitive sort by title.
     */
    public static ArrayList<Account> loadSkippedAccounts(String uid) {
        String json = DalreTra.getPreferences().getString(uid + "_SKIPPED_ACCOUNTS", null);
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<Account> accounts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Account account = new Account();
                account.id = ObjectTable.getJsonValue(String.class, obj, "id");
                account.title = ObjectTable.getJsonValue(String.class, obj, "title");
                accounts.add(account);
            }
            Collections.sort(accounts, (first, second) -> compareTitles(first, second));
            return accounts;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null or empty collection removes the preference key instead of storing "[]". An account
     * that fails to serialize is skipped without stopping the others.
     */
    public static void storeSkippedAccounts(String uid, Collection<Account> accounts) {
        JSONArray array;
        if (accounts != null && accounts.size() > 0) {
            array = new JSONArray();
            for (Account account : accounts) {
                try {
                    JSONObject obj = new JSONObject();
                    ObjectTable.putJsonValue(obj, "id", account.id);
                    ObjectTable.putJsonValue(obj, "title", account.title);
                    array.put(obj);
                } catch (Exception e) {
                }
            }
        } else {
            array = null;
        }
        if (array != null) {
            // `apply()` writes in the background, so the value is visible at once to readers of
            // the same preferences but is not yet on disk.
            DalreTra.getPreferences().edit().putString(uid + "_SKIPPED_ACCOUNTS", array.toString()).apply();
        } else {
            DalreTra.getPreferences().edit().remove(uid + "_SKIPPED_ACCOUNTS").apply();
        }
    }

    /**
     * Splits the plugin's connections by whether `successTimestamp` is null. Connections that
     * never succeeded are deleted outright. Successful ones keep their row but lose their sandbox
     * files and skipped-account list, and are marked INVALID_PREFERENCES. `handleBrokenEncryption`
     * calls this after replacing the key, because sandbox files written under the old key can no
     * longer be read.
     */
    public static void removeConnectionsFor(String pluginID) {
        ArrayList<String> connectionsFailed = new ArrayList<>();
        ArrayList<String> connectionsOK = new ArrayList<>();

        Cursor cursor = DatabaseManager.getDatabase().rawQuery("SELECT id, successTimestamp FROM `plugin_connection` WHERE pluginID = ?", new String[]{String.valueOf(pluginID)});
        // The cursor is fully drained and closed before any deletion runs, so the rows deleted
        // below are not those being iterated.
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                if (cursor.isNull(1)) {
                    connectionsFailed.add(id);
                } else {
                    connectionsOK.add(id);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (String connectionID : connectionsFailed) {
            ZenPlugin.deleteConnection(pluginID, connectionID);
        }

        for (String connectionID : connectionsOK) {
            ZenPluginManager.reportPluginPreferencesRemoved(pluginID, connectionID);
            ZenUtils.deletePath(ZenPluginManager.getSandboxPath(pluginID, connectionID));
            DalreTra.getPreferences().edit().remove(connectionID + "_SKIPPED_ACCOUNTS").apply();
        }

        // Marks all kept connections in one statement, using the id list built by
        // `ZenUtils.toSqlInList`.
        DatabaseManager.getDatabase().execSQL("UPDATE `plugin_connection` SET status = " + Connection.Status.INVALID_PREFERENCES.ordinal() + " WHERE id IN " + ZenUtils.toSqlInList(connectionsOK));

        // The plugin's own directory is removed only when no successful connection still refers to
        // it.
        if (connectionsOK.isEmpty()) {
            ZenUtils.deletePath(ZenPluginManager.getPluginDirectory(pluginID));
        }
    }

    /**
     * Deletes each connection that no account points to, then clears account links to connection
     * ids that no longer exist. `COALESCE` keeps NULL `pluginConnection` values out of the
     * subquery, because a NULL inside a `NOT IN` list makes the test match no rows at all. Errors
     * are reported, not thrown.
     */
    public static void preparePlugins() {
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getDatabase().rawQuery("SELECT pluginID, id FROM `plugin_connection` WHERE id NOT IN (SELECT COALESCE(pluginConnection, '') FROM account)", null);
            while (cursor.moveToNext()) {
                deleteConnection(
                        ObjectTable.readCursorValue(String.class, cursor, 0),
                        ObjectTable.readCursorValue(String.class, cursor, 1));
            }
            // clean dangling accounts
            DatabaseManager.getDatabase().execSQL("UPDATE `account` SET pluginConnection = NULL WHERE pluginConnection NOT IN (SELECT id FROM `plugin_connection`)");
        } catch (Exception e) {
            DalreTra.reportError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reports removal and deletes the sandbox with null plugin and connection ids, then empties
     * the connection table and unlinks every account. Database errors are ignored.
     */
    public static void clearAll() {
        ZenPluginManager.reportPluginPreferencesRemoved(null, null);
        ZenUtils.deletePath(ZenPluginManager.getSandboxPath(null, null));

        try {
            DatabaseManager.getDatabase().execSQL("DELETE FROM `plugin_connection`");
            DatabaseManager.getDatabase().execSQL("UPDATE account SET pluginConnection = NULL");
        } catch (Exception e) {
        }
    }

    /**
     * A null id makes this a no-op. The steps run in order: report the removal, drop the cached
     * scrape result, delete the sandbox directory and the skipped-account list, then delete the
     * database row and account links. Database failures are ignored, and the `RemoveEvent` is
     * posted in every case.
     */
    public static void deleteConnection(String pluginID, String uid) {
        if (pluginID == null || uid == null) return;
        ZenPluginManager.reportPluginPreferencesRemoved(pluginID, uid);
        ZenPluginManager.getCallbacks().remove(uid);
        ZenUtils.deletePath(ZenPluginManager.getSandboxPath(pluginID, uid));
        DalreTra.getPreferences().edit().remove(uid + "_SKIPPED_ACCOUNTS").apply();
        try {
            DatabaseManager.getDatabase().execSQL("DELETE FROM `plugin_connection` WHERE id = '" + uid + "'");
            DatabaseManager.getDatabase().execSQL("UPDATE account SET pluginConnection = NULL WHERE pluginConnection = '" + uid + "'");
        } catch (Exception e) {
        }
        DalreTra.getEventBus().post(new PluginConnection.RemoveEvent(uid));
    }

    /**
     * Logs what is known about the current key, replaces it through `recreateKey` and then wipes
     * the plugin's connections with `removeConnectionsFor`. A failure during this handling is
     * logged instead of thrown. The original exception is always logged at the end, so callers
     * only see their own null result.
     */
    private void handleBrokenEncryption(ZenUtils.BrokenAESEncryptionException e, String pluginId, byte[] encryptedData) {
        try {
            Key key = getSecretKey(pluginId, false, true);
            // A null key means the entry is missing or lost, so its creation date is read only
            // when the key exists.
            String message = "Caught BrokenAESEncryptionException on " + this.manifest.id + " length " + encryptedData.length + ". Key " + (key != null ? key.getAlgorithm() + " created " + getKeyStore().getCreationDate(this.manifest.id).toString() : " is null.") + " Message: " + e.getMessage();
            PlayServicesModule.getPlayServicesCallback().logMessage(message);

            recreateKey(pluginId);
            removeConnectionsFor(pluginId);
        } catch (Exception ke) {
            PlayServicesModule.getPlayServicesCallback().logMessage("Caught BrokenAESEncryptionException on " + this.manifest.id + ". Message: " + e.getMessage() + ". Handle has been failed with " + ke);
        }
        PlayServicesModule.getPlayServicesCallback().logException(e);
    }

    /**
     * Matches a bracketed three-character code at the start: "[KER]" and "[RNC] setResult not
     * called" pass. "[PT]x" fails because index 4 is 'x', and strings shorter than 5 characters
     * fail the length check before `charAt` runs.
     */
    public static boolean isErrorCode(String errorMessage) {
        return errorMessage != null && errorMessage.length() >= 5 && errorMessage.charAt(0) == '[' && errorMessage.charAt(4) == ']';
    }

    /**
     * The session's `ReplaySubject` hands a late subscriber every event already sent, and it
     * completes after FINISHED.
     */
    public static Observable<ScrapeEvent> getAccountStream(ZenPlugin plugin, ZPInteractor interactor) {
        ScrapeSession session = getOrStartScrape(plugin, interactor, null);
        return session.subject;
    }

    /**
     * A second call for the same connection id reuses the running session and only adds the
     * callback. If that session has already finished, the callback fires at once from
     * `addCallback`.
     */
    public static void scrapeNow(ZenPlugin plugin, ZPInteractor interactor, ResultCallback callback) {
        getOrStartScrape(plugin, interactor, callback);
    }

    /**
     * The counter is raised before the work moves to the background, so `isScraping` is true
     * straight away. This increment is balanced by the decrement in `onScrapesFinished`. A
     * non-empty batch adds a second increment in `scrapeMany`, which the countdown callback
     * balances.
     */
    public static void scrape(TagFilter tagFilter, ZPInteractor interactor, final Function1 callback) {
        onScrapeStarted();
        DalreTra.runInBackground(() -> scrapeAll(tagFilter, interactor, callback));
    }

    /**
     * Looking up each plugin's key with `create` false loads existing keystore entries into
     * `keyEntries` without making new ones. The first exception ends the loop, and it is
     * swallowed.
     */
    public static void loadPlugins() {
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getDatabase().rawQuery("SELECT DISTINCT pluginID FROM `plugin_connection`", null);
            while (cursor.moveToNext()) {
                String pluginID = ObjectTable.readCursorValue(String.class, cursor, 0);
                if (pluginID != null) {
                    getSecretKey(pluginID, false, false);
                }
            }
        } catch (Exception t) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only sessions in STARTED state that have an interactor receive the URL; queued and finished
     * sessions are skipped.
     */
    static synchronized void openUrlInScrapes(String url) {
        for (ZenPlugin.ScrapeSession session : scrapeSessions.values()) {
            if (session.interactor != null && session.state == ScrapeEvent.Type.STARTED) {
                session.interactor.openUrl(url);
            }
        }
    }
    /**
     * Number of batch scrapes in flight, changed only in `onScrapeStarted` and `onScrapeEnded` and
     * read under the class lock.
     */
    static  int activeScrapes = 0;

    /**
     * All flags are computed under the class lock and acted on after it is released, so event
     * posting and script start-up never run while holding the lock. "Idle" means no batch is
     * counted and no session exists; it triggers the global STARTED event, whose uid is null. Only
     * the session that makes the map non-empty is started here; sessions added while others are
     * registered are not started by this method.
     */
    private static ScrapeSession getOrStartScrape(ZenPlugin plugin, ZPInteractor interactor, ResultCallback callback) {
        ScrapeSession session;
        boolean isFirstSession;
        boolean isIdle;
        boolean isNewSession;
        synchronized (ZenPlugin.class) {
            session = scrapeSessions.get(plugin.pluginId);
            isFirstSession = scrapeSessions.size() == 0;
            isIdle = activeScrapes == 0 && scrapeSessions.size() == 0;
            isNewSession = session == null;
            if (session == null) {
                session = new ScrapeSession(plugin, interactor);
                scrapeSessions.put(plugin.pluginId, session);
            }
        }
        if (callback != null) {
            session.addCallback(callback);
        }
        if (isIdle) {
            ScrapeEvent event = new ScrapeEvent(ScrapeEvent.Type.STARTED, null);
            // Checking the cached `connection` field first avoids a database fetch for a plugin
            // whose connection has not been loaded yet.
            event.existing = plugin.connection != null && plugin.getConnection().isNew();
            DalreTra.getEventBus().post(event);
        }
        // A reused session has already passed QUEUED, and `advanceTo` ignores moves backward
        // anyway.
        if (isNewSession) {
            session.advanceTo(ScrapeEvent.Type.QUEUED);
        }
        if (isFirstSession) {
            startOnMain(session);
        }
        return session;
    }

    /**
     * Runs on the plugin handler's thread. The null event loop makes `runMain` create a fresh one
     * bound to that handler.
     */
    static void startOnMain(ScrapeSession session) {
        ZenPluginManager.getPluginHandler().post(() -> {
            session.existing = session.plugin.getConnection().isNew();
            session.advanceTo(ScrapeEvent.Type.STARTED);
            session.start(null, new ScrapeFinishHandler());
        });
    }

    /**
     * A plugin that throws during setup is reported to the countdown callback as a failure, and
     * the loop goes on with the plugins after it.
     */
    private static void scrapeEach(List<ZenPlugin> plugins, final ZPInteractor interactor, final ResultCallback callback) {
        // A fresh instance per entry means the cached connection, preferences and manifest are
        // reloaded from storage. Every plugin shares the one countdown callback.
        for (ZenPlugin plugin : plugins) {
            try {
                ZenPlugin newPlugin = new ZenPlugin(plugin.manifest.id, plugin.pluginId);
                scrapeNow(newPlugin, interactor, callback);
            } catch (Exception e) {
                callback.onFailure(null, plugin);
                continue;
            }
        }
    }

    /**
     * Case-insensitive ordering by title. An account with a null title makes this throw.
     */
    private static int compareTitles(Account a, Account b) {
        return a.title.compareToIgnoreCase(b.title);
    }

    /**
     * Fallback key for devices before API 23, also used by `recreateKey` on every API level. The
     * certificate is valid from epoch millisecond 0 until 100 calendar years later, with serial
     * number 1.
     */
    private static void createRsaKeyPair(String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        synchronized (ZenPlugin.class) {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            start.setTimeInMillis(0);
            end.setTimeInMillis(0);
            end.add(Calendar.YEAR, 100);

            Context context = DalreTra.getAppContext();
            KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(new X500Principal("CN=fake"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime());

            keyGen.initialize(builder.build());
            keyGen.generateKeyPair();
        }
    }

    /**
     * Creates an AES key inside the Android keystore that allows both encryption and decryption,
     * limited to GCM block mode with no padding.
     */
    private static void createSecretKey(String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        synchronized (ZenPlugin.class) {
            KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGen.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            keyGen.generateKey();
        }
    }

    /**
     * Always creates an RSA pair, even on API 23+, so later lookups return its public or private
     * key instead of an AES key. A missing entry after creation is an error. Any failure is
     * reported and rethrown.
     */
    private static synchronized void recreateKey(String alias) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        try {
            deleteKeyEntry(alias);
            createRsaKeyPair(alias);

            KeyStore.Entry entry = ZenPlugin.getKeyStore().getEntry(alias, null);
            if (entry == null) {
                throw new IllegalStateException("could not recreate entry in KeyStore");
            }
            keyEntries.put(alias, entry);
            PlayServicesModule.getPlayServicesCallback().logMessage("Secret key updated successfully");
        } catch (Exception e) {
            DalreTra.reportError(e);
            throw e;
        }
    }

    /**
     * Dropping the cache entry first means the next lookup goes to the keystore. Keystore errors,
     * such as an alias that does not exist, are ignored.
     */
    private static synchronized void deleteKeyEntry(String id) {
        keyEntries.remove(id);
        try {
            getKeyStore().deleteEntry(id);
        } catch (Throwable t) {
        }
    }

    /**
     * An empty or null list answers false at once and leaves the counter alone. Otherwise the
     * counter is raised and a countdown callback is built, which fires the outer callback once,
     * after it has been called once per plugin.
     */
    private static void scrapeMany(final List<ZenPlugin> plugins, final ZPInteractor interactor, final Function1 callback) {
        if (plugins == null || plugins.size() == 0) {
            if (callback != null) {
                callback.invoke(false);
            }
            return;
        }

        onScrapeStarted();
        final ResultCallback scrapeCallback = new ResultCallback() {
            private boolean anyChanged = false;
            // Starts at the list size. For example, with 3 plugins, the third call brings it to 0
            // and finishes the batch.
            private int remaining;

            {
                remaining = plugins.size();
            }

            @Override
            public synchronized void onFailure(Throwable error, Object callbackObject) {
                ZenPlugin plugin = (ZenPlugin) callbackObject;

                --remaining;
                // Latches true after the first plugin whose registered scrape result reports
                // changes. Later plugins are not inspected once it is set.
                if (!anyChanged) {
                    ScrapeResult result = (plugin == null) ? null : ZenPluginManager.getCallback(plugin.pluginId);
                    anyChanged = result != null && result.saveEvent != null && result.saveEvent.hasChanges();
                }
                if (remaining > 0) {
                    return; // more scrapes scheduled
                }
                // The outer callback runs before the counter is lowered. In `scrapeAll` that
                // callback is `onScrapesFinished`, which lowers the counter once more.
                if (callback != null) {
                    callback.invoke(anyChanged);
                }
                ZenPlugin.onScrapeEnded(false);
            }
        };

        ZenPluginManager.getPluginHandler().post(() -> scrapeEach(plugins, interactor, scrapeCallback));
    }

    /**
     * Without a filter, every connection not marked INVALID_PREFERENCES is scraped. With a filter,
     * all connections are fetched and `filter.matches` decides. Rows are ordered by their stored
     * timestamp, oldest first, and a connection whose plugin cannot be built is skipped.
     */
    private static void scrapeAll(TagFilter filter, final ZPInteractor interactor, final Function1 callback) {
        final ArrayList<ZenPlugin> plugins = new ArrayList<ZenPlugin>();

        String where;
        if (filter == null) {
            // scrape all
            where = "status != " + Connection.Status.INVALID_PREFERENCES.ordinal();
        } else {
            where = null;
        }

        ArrayList<PluginConnection> connections = ObjectTable.fetchLimitedOrdered(PluginConnection.class, where, null, "timestamp ASC", null);
        if (connections != null) {
            for (PluginConnection con : connections) {
                try {
                    ZenPlugin plugin = new ZenPlugin(con.pluginId, con.id);
                    if (filter != null && !filter.matches(plugin)) {
                        continue;
                    }
                    plugins.add(plugin);
                } catch (Exception e) {
                    continue;
                }
            }
        }

        scrapeMany(plugins, interactor, changed -> ZenPlugin.onScrapesFinished(callback, plugins, (Boolean) changed));
    }

    /**
     * Posts the global STARTED event only on the move from fully idle: no counted batch and no
     * registered session.
     */
    private static void onScrapeStarted() {
        boolean startEvent;
        synchronized (ZenPlugin.class) {
            startEvent = activeScrapes == 0 && scrapeSessions.size() == 0;
            ++activeScrapes;
        }
        if (startEvent) {
            DalreTra.getEventBus().post(new ScrapeEvent(ScrapeEvent.Type.STARTED, null));
        }
    }

    /**
     * Posts FINISHED only when the caller reports changes and this decrement leaves no batch and
     * no session. The post happens while the class lock is held.
     */
    private static void onScrapeEnded(boolean anyChanged) {
        synchronized (ZenPlugin.class) {
            int remaining = --activeScrapes;
            if (anyChanged && remaining == 0 && scrapeSessions.size() == 0) {
                DalreTra.getEventBus().post(new ScrapeEvent(ScrapeEvent.Type.FINISHED, null));
            }
        }
    }

    /**
     * Passes whether the batch list was empty as the change flag for `onScrapeEnded`, after
     * handing the real flag to the caller.
     */
    private static Unit onScrapesFinished(Function1 callback, ArrayList<ZenPlugin> plugins, Boolean anyChanged) {
        if (callback != null) {
            callback.invoke(anyChanged);
        }
        // Pairs with the increment made in `scrape`, so the counter returns to its earlier value
        // however the batch ended.
        onScrapeEnded(plugins.isEmpty());
        return Unit.INSTANCE;
    }

    /**
     * Looks up the row by both connection id and manifest id. When there is none, it builds an
     * unsaved connection stamped with the current time in seconds and marked for insertion.
     * `autoImport` comes from the manifest, and `manualOnly` takes precedence over
     * `backgroundAllowed`.
     */
    public PluginConnection getConnection() {
        if (connection == null) {
            connection = (PluginConnection) ObjectTable.fetchFirst(PluginConnection.class, "id = ? AND pluginID = ?", new String[]{pluginId, manifest.id});
            if (connection == null) {
                connection = new PluginConnection();
                connection.id = pluginId;
                connection.timestamp = System.currentTimeMillis() / 1000;
                connection.pluginId = manifest.id;
                connection.company = manifest.companyId;
                if (manifest.manualOnly) {
                    connection.autoImport = 0L;
                } else if (manifest.backgroundAllowed) {
                    connection.autoImport = 2L;
                } else {
                    connection.autoImport = 3L;
                }
                connection.markPendingInsert();
            }
        }
        return connection;
    }

    /**
     * Parses the manifest's preference layout, then overlays the values saved in the encrypted
     * preferences.json. Keys with no matching preference are ignored, null dates are skipped and
     * null booleans become false. A JSON error stops the overlay silently, keeping the values set
     * so far. When the manifest has no preferences file the result is null and is not cached, so
     * each call tries again.
     */
    public PreferenceScreen getPreferences() {
        if (preferences == null) {
            if (manifest != null && manifest.preferencesFile != null) {
                preferences = (PreferenceScreen) Preference2.parseFile(ZenPluginManager.getPluginDirectory(manifest.id) + manifest.preferencesFile);
                if (preferences != null) {
                    String json = readDecrypted("preferences.json", true);
                    if (json != null && json.length() > 0) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            Iterator<String> iterator = obj.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                Preference2 p = (Preference2) preferences.getPreferenceMap().get(key);
                                if (p != null) {
                                    if (p instanceof DatePreference2) {
                                        Date date = ObjectTable.getJsonValue(Date.class, obj, key);
                                        if (date != null) {
                                            ((DatePreference2) p).setDate(date);
                                        }
                                    } else if (p instanceof TextPreference) {
                                        ((TextPreference) p).setText(ObjectTable.getJsonValue(String.class, obj, key));
                                    } else if (p instanceof BooleanPreference) {
                                        ((BooleanPreference) p).checked = ZenUtils.firstNonNull(ObjectTable.getJsonValue(Boolean.class, obj, key), Boolean.FALSE);
                                    } else if (p instanceof ListPreference2) {
                                        ((ListPreference2) p).setValue(ObjectTable.getJsonValue(String.class, obj, key));
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return preferences;
    }

    String readDecrypted(String fileName, boolean decrypt) {
        return readDecryptedFile(fileName, decrypt, false);
    }

    /**
     * Reads `<sandbox>/<fileName>`. A failed Base64 decode keeps the raw bytes, and a missing or
     * empty file gives null. A broken-AES failure triggers key recreation and removal of the
     * plugin's connections, then returns null. Other failures are logged. An empty decrypted
     * string is also returned as null.
     */
    String readDecryptedFile(String fileName, boolean decrypt, boolean b64) {
        String path = ZenPluginManager.getSandboxPath(manifest.id, pluginId) + fileName;
        byte[] data = ZenUtils.readFileBytes(path);
        if (b64) {
            try {
                data = Base64.decode(data, Base64.DEFAULT);
            } catch (Exception e) {
            }
        }

        String result = null;
        if (data != null && data.length > 0) {
            try {
                if (decrypt) {
                    // Only sizes are logged for log files, never their contents.
                    if (fileName.contains("log")) {
                        PlayServicesModule.getPlayServicesCallback().logMessage("Decrypting plugin " + manifest.id + " log " + fileName + " bytes length " + data.length);
                    }
                    result = decryptText(data);
                    if (fileName.contains("log")) {
                        PlayServicesModule.getPlayServicesCallback().logMessage("Decrypted log " + fileName + " text length " + (result != null ? result.length() : 0));
                    }
                } else {
                    result = new String(data, StandardCharsets.UTF_8);
                }
            } catch (ZenUtils.BrokenAESEncryptionException e) {
                handleBrokenEncryption(e, manifest.id, data);
            } catch (Exception e) {
                String message = "Failed decryption of " + manifest.id + " " + fileName + " length " + data.length;
                PlayServicesModule.getPlayServicesCallback().logMessage(message);
                PlayServicesModule.getPlayServicesCallback().logException(e);
            }
        }
        return (result == null || result.length() == 0) ? null : result;
    }

    /**
     * Reads the skipped-account list stored under this connection's id.
     */
    ArrayList<Account> getSkippedAccounts() {
        return loadSkippedAccounts(pluginId);
    }

    /**
     * Enabled for any plugin when the session is paid; otherwise only when the manifest does not
     * require a subscription.
     */
    public boolean isEnabled() {
        return SessionCache.isPaid() || !manifest.subscriptionRequired;
    }

    /**
     * The transfer runs on the plugin handler's thread, and its outcome arrives only through
     * `callback`.
     */
    public void transferAsync(final String fromAccountId, final String toAccountId, final BigDecimal amount, ResultCallback callback) {
        ZenPluginManager.getPluginHandler().post(() -> makeTransfer(fromAccountId, toAccountId, amount, callback));
    }

    /**
     * Passes the manifest id as the plugin id, which `deleteConnection` uses to find the sandbox
     * path.
     */
    public void deleteSelf() {
        ZenPlugin.deleteConnection(manifest.id, pluginId);
    }

    void saveFile(String contents, String filename, boolean encrypt) {
        saveFileIn(contents, filename, encrypt, DalreTra.getAppContext());
    }

    /**
     * Does nothing without a connection id. Null or empty contents delete the file instead of
     * writing it. If the delete fails, including when the file does not exist, an exception is
     * thrown and logged by the generic catch below.
     */
    void saveFileIn(String contents, String filename, boolean encrypt, Context context) {
        if (pluginId == null) {
            return;
        }
        FileOutputStream fos = null;
        try {

            String path = ZenPluginManager.getSandboxPath(manifest.id, pluginId, context);
            File dir = new File(path);

            if (!dir.exists() && !dir.mkdirs()) {
                throw new Exception(String.format("Directory '%s' not created.", path));
            }

            File outputFile = new File(path + filename);
            if (contents == null || contents.length() == 0) {
                if (!outputFile.delete()) {
                    throw new Exception(String.format("File '%s' not been deleted.", outputFile.getAbsolutePath()));
                } else {
                    return;
                }
            } else {
                byte[] data;
                if (encrypt) {
                    if (filename.contains("log")) {
                        PlayServicesModule.getPlayServicesCallback().logMessage("Encrypting plugin " + manifest.id + " log " + filename + " text length " + contents.length());
                    }
                    data = encryptText(contents);
                    if (filename.contains("log")) {
                        PlayServicesModule.getPlayServicesCallback().logMessage("Encrypted log " + filename + " bytes length " + data.length);
                    }
                } else {
                    data = contents.getBytes(StandardCharsets.UTF_8);
                }
                fos = new FileOutputStream(outputFile);
                fos.write(data);
            }
        } catch (ZenUtils.BrokenAESEncryptionException e) {
            // The plaintext bytes are passed only so that their length appears in the diagnostic
            // message.
            handleBrokenEncryption(e, manifest.id, contents != null ? contents.getBytes() : new byte[0]);
        } catch (Exception e) {
            if (contents != null) {
                PlayServicesModule.getPlayServicesCallback().logMessage("Failed encryption of " + manifest.id + " " + filename + " length " + contents.length());
                // Only for contents over 50 * 1024 * 1024 = 52,428,800 bytes: the first and last
                // 100 characters are logged to help place the failure.
                if (contents.getBytes().length > 50 * 1024 * 1024) {
                    PlayServicesModule.getPlayServicesCallback().logMessage("Log head: " + contents.substring(0, 100));
                    PlayServicesModule.getPlayServicesCallback().logMessage("Log tail: " + contents.substring(contents.length() - 100));
                }
            }
            PlayServicesModule.getPlayServicesCallback().logException(e);
        } finally {
            // The stream is flushed and closed whether the write succeeded or not; close errors
            // are ignored.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * An empty preference JSON becomes null, which makes `saveFile` delete preferences.json.
     */
    public void savePreferences() {
        JSONObject json = Preference2.toJson(getPreferences(), false);
        String ifEmpty = null;
        if (json != null && json.length() > 0) {
            ifEmpty = json.toString();
        }
        saveFile(ifEmpty, "preferences.json", true);
    }

    /**
     * Builds a throwaway script context with no event loop and runs the full script load,
     * including the keychain check and signature verification. It then probes for `makeTransfer`
     * and releases the JS values.
     */
    public boolean hasTransfer() {
        ZPAPI api = createApi(new JSContext(), null);
        loadScripts(api);
        closeApi(api, null);
        boolean response = hasTransferFunction(api);

        JsValues.closeValue(api);
        JsValues.closeValue(api.getJsContext());

        return response;
    }

    /**
     * A null or empty mapping deletes accounts_mapping.json. JSON errors are swallowed, leaving
     * the previous file in place.
     */
    private void saveAccountsMapping(final HashMap<String, String> mapping) {
        if (mapping == null || mapping.size() == 0) {
            saveFile(null, "accounts_mapping.json", true);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            for (String key : mapping.keySet()) {
                json.put(key, mapping.get(key));
            }
            saveFile(json.toString(), "accounts_mapping.json", true);
        } catch (Exception e) {
        }
    }


    public boolean hasAccountMapping(String id) {
        final HashMap<String, String> mapping = loadAccountsMapping();
        return mapping != null && id != null && mapping.containsKey(id);
    }

    /**
     * Maps the ids given by `session.getSavedAccounts` at the last successful scrape to the
     * script's own account ids, which `runTransfer` needs. Returns null when the file is missing,
     * and reports a parse failure before also returning null.
     */
    public HashMap<String, String> loadAccountsMapping() {
        String json = readDecrypted("accounts_mapping.json", true);
        if (json != null) {
            try {
                HashMap<String, String> mapping = new HashMap<>();
                JSONObject obj = new JSONObject(json);
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    mapping.put(key, obj.getString(key));
                }
                return mapping;
            } catch (JSONException e) {
                DalreTra.reportError(e);
            }
        }
        return null;
    }

    /**
     * Encrypts with the public or AES key, then decrypts with the private or AES key, and returns
     * the ciphertext only when the round trip gives back the exact plaintext. A lost key, seen as
     * a null result, is replaced with a new RSA pair first. There are up to three attempts, with a
     * 100 ms pause after each exception.
     */
    private byte[] encryptText(String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);

        //encrypt and decrypt data for test
        Key key = getSecretKey(manifest.id, true, true);
        int algorithm = 0;
        if (key == null) {
            recreateKey(manifest.id);
            key = getSecretKey(manifest.id, false, true);
        }

        Key encryptionCheckKey = getSecretKey(manifest.id, false, false);

        Exception errorOnEncryption = null;
        int hasError = 3;
        while (hasError > 0) {
            hasError--;
            try {
                byte[] encrypted = ZenUtils.encryptWithKey(data, key, algorithm);
                byte[] decrypted = ZenUtils.decryptWithKeyLogged(encrypted, encryptionCheckKey, algorithm);
                if (Arrays.equals(decrypted, data)) {
                    return encrypted;
                }

            } catch (Exception e) {
                Thread.sleep(100);
                errorOnEncryption = e;
            }

            // The first attempt uses algorithm 0 and later attempts use 1. For example, 150 bytes
            // under one particular manifest id give the sequence 0, 2, 2, while other input gives
            // 0, 1, 1.
            algorithm = manifest.id.equals("sberbank-online") && data.length < 200 ? 2 : 1;
        }
        throw errorOnEncryption;
    }

    /**
     * Decrypts with the private or AES key, creating one if absent. There are up to three attempts
     * 100 ms apart, and the last exception is rethrown.
     */
    private String decryptText(byte[] data) throws Exception {
        Key key = getSecretKey(manifest.id, true, false);

        if (key == null) {
            throw new GeneralSecurityException("No available key in keystore for plugin " + this.manifest.id);
        } else {
            Exception errorOnDecryption = null;
            int hasError = 3;
            while (hasError > 0) {
                hasError--;
                try {
                    byte[] decrypted = ZenUtils.decryptWithKey(data, key);
                    return new String(decrypted, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    errorOnDecryption = e;
                    Thread.sleep(100);
                }
            }

            throw errorOnDecryption;
        }
    }

    private static void reportTransferFailure(String fromAccountId, String toAccountId, BigDecimal amount) {
        TransferReporter.reportTransfer(fromAccountId, toAccountId, amount);
    }

    /**
     * Checks for the function only when script loading left no error, by evaluating the bare name
     * `makeTransfer` and testing for an object. The JS value is released on both paths.
     */
    private boolean hasTransferFunction(ZPAPI api) {
        if (api.getErrorMessage() == null) {
            JSValue function = api.evalScript("makeTransfer");
            if (function != null && function.isObject()) {
                JsValues.closeValue(function);
                return true;
            }
            JsValues.closeValue(function);
        }
        return false;
    }

    /**
     * Exit handler for a transfer run. When no error message was recorded, the transfer is
     * reported through `TransferReporter` on the main handler. The callback then receives
     * `createError`, which is null on success, before the JS values are released.
     */
    private Unit handleError(ZPAPI api, String fromAccountId, String toAccountId, BigDecimal amount, final ResultCallback callback, Integer exitCode, Throwable error) {
        closeApi(api, error);
        if (api.getErrorMessage() == null) {
            DalreTra.getMainHandler().post(() -> reportTransferFailure(fromAccountId, toAccountId, amount));
        }
        sendResult(api, null, false);
        if (callback != null) {
            callback.onFailure(createError(api), ZenPlugin.this);
        }
        JsValues.closeValue(api);
        JsValues.closeValue(api.getJsContext());
        return Unit.INSTANCE;
    }

    /**
     * Null when the script left no error message, which callers read as success. Otherwise it
     * copies the fatal and retry flags, the background flag, the connection id and any registered
     * scrape result into the exception.
     */
    private Throwable createError(ZPAPI api) {
        if (api.getErrorMessage() == null) {
            return null;
        }
        final ZPException exception = new ZPException(api.getErrorMessage());
        exception.isInBackground = inBackground;
        exception.uid = pluginId;
        exception.fatal = api.isFatal();
        exception.allowRetry = api.isAllowRetry();
        exception.info = ZenPluginManager.getCallback(pluginId);
        return exception;
    }

    /**
     * Passes on the throwable, which may be null, before teardown. It then clears the interactor,
     * storage and filter references held by the API.
     */
    private void closeApi(ZPAPI api, Throwable error) {
        api.reportThrowable(error);
        api.teardown();
        api.ui = null;
        api.storage = null;
        api.accountFilter = null;
    }

    /**
     * Steps, in order: load the scripts, check that `makeTransfer` exists, map both app account
     * ids to script account ids, then call the script and pump the loop. Each early failure
     * records an error and exits the loop with null, which still runs `handleError` through the
     * exit handler.
     */
    private void runTransfer(final String fromAccountId, final String toAccountId, final BigDecimal amount, JsEventLoop eventLoop, final ResultCallback callback) {
        JSContext jsContext = new JSContext();
        if (eventLoop == null) {
            eventLoop = new JsEventLoop(jsContext, ZenPluginManager.getPluginHandler());
        }
        ZPInteractor interactor = new ZPInteractor();
        final ZPAPI api = createApi(jsContext, eventLoop);

        eventLoop.setExitHandler((code, error) -> handleError(api, fromAccountId, toAccountId, amount, callback, code, error));

        loadScripts(api);

        if (api.getErrorMessage() != null) {
            eventLoop.exit(null);
            return;
        }

        if (!hasTransferFunction(api)) {
            api.reportErrorMessage("[PTS]", false, true);
            eventLoop.exit(null);
            return;
        }

        final HashMap<String, String> mapping = loadAccountsMapping();
        String accountTo = mapping != null ? mapping.get(toAccountId) : null;
        String accountFrom = mapping != null ? mapping.get(fromAccountId) : null;
        if (accountTo == null || accountFrom == null) {
            api.reportErrorMessage("[PTA]", false, true);
            eventLoop.exit(null);
            return;
        }

        // The amount is formatted with a step of 0.01 and placed unquoted as a number, while both
        // account ids go in single quotes. For example, mapped ids X and Y give "makeTransfer('X',
        // 'Y', <amount>)".
        String amountString = ZenUtils.formatAmount(amount, new BigDecimal("0.01"), false);
        String scriptText = String.format("makeTransfer('%s', '%s', %s)", accountFrom, accountTo, amountString);
        api.ui = interactor;
        api.runScript(scriptText);
        eventLoop.pump();
    }

    private void makeTransfer(final String fromAccountId, final String toAccountId, final BigDecimal amount, final ResultCallback callback) {
        runTransfer(fromAccountId, toAccountId, amount, null, callback);
    }

    /**
     * `d` is the start time in seconds; it becomes the connection timestamp and, on success,
     * `successTimestamp`. The exit handler, `handleResult`, is installed before the scripts load,
     * so an early exit still saves the status and reports back.
     */
    private void runMain(JsEventLoop eventLoop, ZPInteractor interactor, final ResultCallback callback) {
        final Long d = System.currentTimeMillis() / 1000;

        JSContext jsContext = new JSContext();

        if (eventLoop == null) {
            eventLoop = new JsEventLoop(jsContext, ZenPluginManager.getPluginHandler());
        }

        PluginLogBuffer log = new PluginLogBuffer();

        final ZPAPI api = createApi(jsContext, eventLoop);
        api.logger = log;
        final PluginSession session = new PluginSession(this, interactor, log, Transaction.Source.PLUGIN);
        eventLoop.setExitHandler((code, error) -> handleResult(api, session, d, callback, code, error));

        loadScripts(api);

        // A result set while the scripts were only loading ends the run without calling `main`.
        if (api.getErrorMessage() != null || api.isResultSet()) {
            eventLoop.exit(null);
            return;
        }
        api.accountFilter = session;
        api.ui = interactor;

        // For example, a background run gives "main({isInBackground: true})".
        api.runScript(String.format("main({isInBackground: %s})", inBackground ? "true" : "false"));
        eventLoop.pump();
    }

    /**
     * Adds an error when the script never set a result, or set one but found no accounts. With no
     * error, it saves the session data, account mapping and skipped accounts and marks the
     * connection OK. A save failure turns into an error instead. The timestamp is updated whatever
     * the outcome.
     */
    private Unit handleResult(ZPAPI api, PluginSession session, Long d, final ResultCallback callback, Integer exitCode, Throwable error) {
        closeApi(api, error);
        if (api.getErrorMessage() == null && !api.isResultSet()) {
            api.reportErrorMessage("[RNC] setResult not called", false, false);
        }
        if (api.getErrorMessage() == null && !session.hasAccounts()) {
            api.reportErrorMessage("[RNA]", false, true);
        }
        getConnection().timestamp = d;
        // Read before the saves below, so `sendResult` is told whether the connection was new when
        // this run started.
        final boolean isNew = getConnection().isNew();
        if (api.getErrorMessage() == null) {
            try {
                session.saveAll(api);
                saveAccountsMapping(session.getSavedAccounts());
                saveSkippedAccountsFrom(session.getSkippedAccounts());
                getConnection().status = Connection.Status.OK;
                getConnection().successTimestamp = d;
                getConnection().markPendingUpdate();
                getConnection().saveImmediately();
            } catch (Exception e) {
                api.reportThrowable(e);
            }
        }
        // Status chosen from the error: fatal gives INVALID_PREFERENCES, and a "[KER]" prefix
        // gives KEYCHAIN_ERROR. A bracketed code starting with "[I" whose first ']' is at index 4,
        // such as "[IAB] text", gives USER_INPUT_REQUESTED. Anything else gives ERROR.
        if (api.getErrorMessage() != null) {
            if (api.isFatal()) {
                getConnection().status = Connection.Status.INVALID_PREFERENCES;
            } else if (api.getErrorMessage().indexOf("[KER]") == 0) {
                getConnection().status = Connection.Status.KEYCHAIN_ERROR;
            } else if (api.getErrorMessage().indexOf("[I") == 0 && api.getErrorMessage().indexOf("]") == 4) {
                getConnection().status = Connection.Status.USER_INPUT_REQUESTED;
            } else {
                getConnection().status = Connection.Status.ERROR;
            }
            try {
                getConnection().markPendingUpdate();
                getConnection().saveImmediately();
            } catch (Exception e) {
            }
        }
        sendResult(api, session.getSaveEvent(), isNew);
        if (callback != null) {
            callback.onFailure(createError(api), ZenPlugin.this);
        }
        JsValues.closeValue(api);
        JsValues.closeValue(api.getJsContext());
        return Unit.INSTANCE;
    }

    /**
     * Also used by the transfer path, so a fatal error there still persists INVALID_PREFERENCES.
     * Builds the result that `getCallback(pluginId)` later returns to `scrapeMany` and
     * `ScrapeSession.advanceTo`.
     */
    private void sendResult(ZPAPI api, ObjectTable.SaveEvent saveEvent, boolean isNew) {
        if (api.getErrorMessage() != null && api.isFatal() && getConnection().status != Connection.Status.INVALID_PREFERENCES) {
            try {
                getConnection().status = Connection.Status.INVALID_PREFERENCES;
                getConnection().markPendingUpdate();
                getConnection().saveImmediately();
            } catch (Exception e) {
            }
        }
        final ScrapeResult result = new ScrapeResult();
        result.manifest = manifest;
        result.saveEvent = saveEvent;

        if (api.logger != null) {
            try {
                String log = api.logger.getText();
                PluginLogStore store = new PluginLogStore(manifest.id, getConnection().id, ZenPluginManager.getPluginEnvironment());
                // The connection timestamp is in seconds, so it is multiplied by 1000 to get
                // milliseconds.
                PlatformDate timestamp = new PlatformDate(getConnection().timestamp * 1000);
                RecordSource.Record record = new RecordSource.Record(timestamp, api.logger.isFailed(), log);
                // A failed run on a new connection keeps its log record in memory only. Every
                // other run writes the record and returns the full stored list.
                if (api.getErrorMessage() != null && isNew) {
                    result.records = store.recordSourceOf(record);
                } else {
                    store.writeRecord(record);
                    result.records = store.listRecords();
                }
            } catch (OutOfMemoryError e) {
                PlayServicesModule.getPlayServicesCallback().logMessage("Failed to read plugin log: " + manifest.id);
                PlayServicesModule.getPlayServicesCallback().logException(e);
            }
        }

        ZenPluginManager.registerCallback(ZenPlugin.this, result);
    }

    private ZPAPI createApi(JSContext jsContext, JsEventLoop jsEventLoop) {
        ZPAPI api = new ZPAPI(jsContext, jsEventLoop);
        api.user = PluginUser.Companion.fromRepository(DalreTra.getAppComponent().getPluginRepository());
        return api;
    }

    /**
     * Checks run in a fixed order, and each one stops the load: a keychain round trip ("[KER]"),
     * then empty required text fields ("[PER]"), then API initialization. Only after that are the
     * manifest's scripts run, each verified against its ".sign" file. The loop stops at the first
     * recorded error, and a missing file or bad signature records one.
     */
    private void loadScripts(ZPAPI api) {
        boolean keychainErrorOccurred;
        try {
            final String dummyKeychainText = "KeychainDummy";
            // Also creates the plugin's key when none exists, since `encryptText` asks for it with
            // `create` set.
            String verifyText = decryptText(encryptText(dummyKeychainText));
            keychainErrorOccurred = !"KeychainDummy".equals(verifyText);
        } catch (Exception e) {
            PlayServicesModule.getPlayServicesCallback().logException(e);
            keychainErrorOccurred = true;
        }
        if (keychainErrorOccurred) {
            api.reportErrorMessage("[KER]", false, true);
            return;
        }

        boolean revokeAccess = false;
        try {
            revokeAccess = this.getPreferences().findEmptyEditText() != null;
        } catch (Throwable err) {
            revokeAccess = true;
        }

        if (revokeAccess) {
            api.reportErrorMessage("[PER]", true, true);
            return;
        }

        api.storage = pluginStore;
        api.initialize();
        if (api.getErrorMessage() != null) {
            return;
        }

        for (String path : (ArrayList<String>) manifest.jsFiles) {
            if (api.getErrorMessage() != null) {
                break;
            }
            String fullPath = ZenPluginManager.getPluginDirectory(manifest.id) + path;
            byte[] data = ZenUtils.readFileBytes(fullPath);
            byte[] signature = ZenUtils.readFileBytes(fullPath + ".sign");
            if (data != null) {
                if (!SignatureVerifier.verify(data, signature)) {
                    api.reportErrorMessage("Error loading script with path " + path + ". Broken file", true, false);
                } else {
                    String dataStr = new String(data);
                    api.runScriptNamed(dataStr, fullPath);
                }
            } else {
                api.reportErrorMessage("Error loading script with path " + path, true, false);
            }
        }
    }

    /**
     * A null map removes the stored list, and an empty one does the same through
     * `storeSkippedAccounts`.
     */
    private void saveSkippedAccountsFrom(HashMap<String, Account> accounts) {
        storeSkippedAccounts(this.pluginId, accounts != null ? accounts.values() : null);
    }

    /**
     * State of one connection's scrape. `state` only moves forward through QUEUED, STARTED and
     * FINISHED. Each step is posted to the event bus and replayed through `subject`, and callbacks
     * wait in `callbacks` until FINISHED.
     */
    static class ScrapeSession {
        ScrapeEvent.Type state;
        final ReplaySubject<ScrapeEvent> subject = ReplaySubject.create();
        final String uid;
        /**
         * Set by the run's completion callback in `start`. It is null after a successful run and
         * is handed to every waiting callback at FINISHED.
         */
        Throwable error;
        private boolean existing = false;
        private final ZenPlugin plugin;
        final ZPInteractor interactor;
        private ArrayList<ResultCallback> callbacks;

        ScrapeSession(ZenPlugin plugin, ZPInteractor interactor) {
            this.uid = plugin.pluginId;
            this.plugin = plugin;
            this.interactor = interactor;
        }

        /**
         * A callback added after FINISHED is called at once with the stored error instead of being
         * queued.
         */
        synchronized void addCallback(ResultCallback callback) {
            if (callback == null) {
                return;
            }
            if (state != ScrapeEvent.Type.FINISHED) {
                if (callbacks == null) {
                    callbacks = new ArrayList<ResultCallback>();
                }
                callbacks.add(callback);
            } else {
                callback.onFailure(error, plugin);
            }
        }


        /**
         * When the plugin's preferences have not been parsed yet, the manifest is reloaded from
         * disk first; a reload failure keeps the old manifest. The completion callback stores the
         * error and passes this session, not the plugin, to `callback`. It does not move the
         * session to FINISHED itself.
         */
        void start(JsEventLoop jsEventLoop, ResultCallback callback) {
            if (this.plugin.preferences == null) {
                try {
                    this.plugin.manifest = ZenPluginManager.loadManifest(this.plugin.manifest.id);
                } catch (Exception e) {
                }
            }

            plugin.runMain(jsEventLoop, interactor, new ResultCallback() {
                @Override
                public void onFailure(Throwable e, Object callbackObject) {
                    ZenPlugin plugin = (ZenPlugin) callbackObject;
                    error = e;
                    if (callback != null) {
                        callback.onFailure(e, ScrapeSession.this);
                    }
                }
            });
        }

        /**
         * Ignores moves to the same or an earlier state, and first emits any skipped states. For
         * example, from a null state, `advanceTo(FINISHED)` has current -1 and target 2, so it
         * emits QUEUED and STARTED before FINISHED. QUEUED events carry no title.
         */
        synchronized void advanceTo(ScrapeEvent.Type next) {
            int current = (state == null) ? -1 : state.ordinal();
            int target = next.ordinal();
            if (target <= current) {
                return;
            }
            for (int i = current + 1; i < target; ++i) {
                advanceTo(ScrapeEvent.Type.values()[i]);
            }
            state = next;

            ScrapeEvent event;
            event = new ScrapeEvent(state, uid);
            event.existing = existing;
            event.inBackground = plugin.inBackground;

            if (state != ScrapeEvent.Type.QUEUED) {
                event.title = this.plugin.manifest.getTitle();
            }

            // Waiting callbacks are called once and then dropped. `errorHandled` is set only when
            // at least one callback received a non-null error.
            if (state == ScrapeEvent.Type.FINISHED) {
                if (callbacks != null) {
                    event.errorHandled = error != null;
                    for (ResultCallback callback : callbacks) {
                        callback.onFailure(error, plugin);
                    }
                    callbacks = null;
                }

                event.timestamp = plugin.getConnection().timestamp;
                event.status = plugin.getConnection().status.ordinal();
                if (error instanceof ZPException) {
                    event.error = (ZPException) error;
                }
                // Changes are attached only to a successful run, taken from the result that
                // `sendResult` registered for this connection.
                if (error == null) {
                    ScrapeResult result = ZenPluginManager.getCallback(uid);
                    if (result != null) {
                        event.saveEvent = result.saveEvent;
                    }
                }
            }
            DalreTra.getEventBus().post(event);


            // The bus event goes out before the subject emits, and the subject completes right
            // after FINISHED.
            subject.onNext(event);
            if (state == ScrapeEvent.Type.FINISHED) {
                subject.onComplete();
            }
        }

    }

    /**
     * Global events created outside a session have a null `uid`. `status` stays -1 unless the
     * event is a session's FINISHED event.
     */
    public static class ScrapeEvent {
        public String title;
        public ZPException error;
        public ObjectTable.SaveEvent saveEvent;
        public Long timestamp;
        public int status = -1;
        public boolean existing = false;
        public boolean inBackground = false;
        /** Set when a scrape callback received the error, so the host shows it no second time. */
        public boolean errorHandled = false;
        public String uid;
        public Type type;

        ScrapeEvent(Type type, String uid) {
            this.uid = uid;
            this.type = type;
        }

        /**
         * Declaration order matters, because `ScrapeSession.advanceTo` compares ordinals to decide
         * which steps are still ahead.
         */
        public enum Type {
            QUEUED, STARTED, FINISHED
        }
    }

    /**
     * Registered per connection by `sendResult` and read back through
     * `ZenPluginManager.getCallback`.
     */
    public static class ScrapeResult {
        public RecordSource records;
        public ZenPluginManifest manifest;
        public ObjectTable.SaveEvent saveEvent;
    }
}
