/*
 * Manages downloadable plugins on the device. It fetches the plugin catalogue and per-plugin zip
 * archives over the app's HTTP API and unpacks them under files/ZenPlugin/<id>/. It also upgrades
 * stored data through two version numbers kept in preferences. The version checks run on the
 * caller's thread and post the migration work to one lazily started handler thread, so migrations
 * and crash reports queued there run one after another. A synchronized static map holds one scrape
 * callback per plugin id. Plugin errors become a dialog on the current activity, which can open a
 * log-sending screen or a reconnection screen.
 */
package ru.dalretra.android.zenplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

import lombok.SneakyThrows;

import okhttp3.Request;
import okhttp3.Response;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.domain.PluginManager;
import ru.dalretra.android.infrastructure.evtenex.EvteNexService;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule;
import ru.dalretra.android.presentation.view.pluginconnection.PluginConnectionActivity;
import ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.PluginConnectionSettingsFragment;
import ru.dalretra.android.presentation.view.sendpluginlog.SendPluginLogActivity;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.PluginConnection;
import ru.dalretra.mobile.domain.plugin.PluginBridge;
import ru.dalretra.mobile.domain.plugin.PluginException;
import ru.dalretra.mobile.domain.plugin.RecordSource;

import okhttp3.internal.Util;

public abstract class ZenPluginManager {
    /**
     * Keyed by plugin id; registerCallback replaces any earlier entry for the same id.
     * getCallbacks hands out this map itself, so code iterating it must synchronize on it as
     * Collections.synchronizedMap requires.
     */
    private static final Map pluginCallbacks = Collections.synchronizedMap(new HashMap());
    /**
     * Created together with pluginThread inside getPluginHandler and not reassigned afterwards;
     * read it only through that method.
     */
    private static Handler pluginHandler;
    private static HandlerThread pluginThread;
    /**
     * Set by startPluginLogActivity just before the log screen starts, so the record source
     * travels beside the intent rather than inside it.
     */
    public static RecordSource pendingErrorHandler = null;

    /**
     * Returns Unit because showErrorDialog takes it as a Kotlin function; source is the connection
     * id that the dialog supplies.
     */
    private static Unit startPluginConnection(Activity activity, String pluginId, String source) {
        activity.startActivity(PluginConnectionActivity.createConnectionIntent(activity, pluginId, source));
        return Unit.INSTANCE;
    }

    private static void reportMissingPluginVersion() {
        Exception exception = new Exception("User has connections, but plugins version isn't set");
        PlayServicesModule.getPlayServicesCallback().recordException(exception);
    }

    private static void reportMissingVersionIfNeeded() {
        // Runs on a background thread started by scheduleVersionCheck; only the crash report
        // itself is posted to the plugin thread.
        if (ZenPluginManager.hasPluginConnections()) {
            ZenPluginManager.getPluginHandler().post(ZenPluginManager::reportMissingPluginVersion);
        }
    }

    private static void reportRemovedPreferences(String pluginId, PluginConnection pluginConnection) {
        StringBuilder stringBuilder = new StringBuilder().append("Plugin preferences removed. Plugin ").append(pluginId).append(", ");
        if (pluginConnection == null) {
            stringBuilder.append("connection not found");
        } else {
            stringBuilder.append("connection status = ").append(pluginConnection.status.name());
        }
        Exception exception = new Exception(stringBuilder.toString());
        PlayServicesModule.getPlayServicesCallback().recordException(exception);
    }

    /**
     * The first parameter is the connection id (reportPluginPreferencesRemoved passes connectionId
     * here). The database lookup runs on the calling background thread and the report is queued on
     * the plugin thread.
     */
    private static void reportRemovedPreferencesAsync(String source, String pluginId) {
        PluginConnection pluginConnection = null;
        // Without an open database the connection stays null, and the report then reads
        // "connection not found", the same text used when no row matches.
        if (DatabaseManager.getDatabase() != null) {
            pluginConnection = (PluginConnection) ObjectTable.fetchOne(PluginConnection.class, "id = '" + source + "'");
        }
        final PluginConnection pluginConnection2 = pluginConnection;
        ZenPluginManager.getPluginHandler().post(() -> {
            reportRemovedPreferences(pluginId, pluginConnection2);
        });
    }

    /**
     * A stored version above zero means files still sit in the old sandbox layout and must be
     * moved; -1 (never stored) and 0 skip the move. Either way 3 is stored, so later
     * checkDataVersion calls return early.
     */
    private static void migrateDataVersion(int dataVersion) {
        if (dataVersion > 0) {
            ZenPluginManager.migratePluginFiles();
        }
        final int DATA_VERSION = 3;
        DalreTra.getPreferences().edit().putInt("ZenPluginDataVersion", DATA_VERSION).apply();
    }

    /**
     * Upgrades step by step, each step falling through to the next. A missing preference (-1)
     * counts as current, so a fresh install only stores 3. Example: a stored 1 deletes the whole
     * plugin directory, becomes 2, runs the version-3 step and stores 3; a stored 2 runs only the
     * version-3 step.
     */
    private static void migratePluginVersion(int pluginVersion) {
        if (pluginVersion < 0) {
            pluginVersion = 3;
        }
        if (pluginVersion < 2) {
            ZenUtils.deletePath(ZenPluginManager.getPluginDirectory(null));
            pluginVersion = 2;
        }
        if (pluginVersion < 3) {
            ArrayList connectedPlugins = new ArrayList();
            // Plugins whose connections are not yet at autoImport 3 are downloaded again. Those
            // whose manifest says no code is required are collected so their connections can be
            // switched to autoImport 3 in one update.
            try (Cursor cursor = DatabaseManager.getDatabase().rawQuery("SELECT DISTINCT pluginID FROM `plugin_connection` WHERE (autoImport IS NULL OR autoImport != 3)", null)) {
                while (cursor.moveToNext()) {
                    String pluginId = ObjectTable.readCursorValue(String.class, cursor, 0);
                    if (pluginId != null) {
                        // A failure for one plugin skips only that plugin; the rest of the cursor
                        // is still read.
                        try {
                            ZenPluginManager.downloadPlugin(pluginId);
                            ZenPluginManifest manifest = ZenPluginManager.loadManifest(pluginId);
                            if (!manifest.codeRequired) {
                                connectedPlugins.add(pluginId);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
            try {
                if (connectedPlugins.size() > 0) {
                    // Runs only when at least one id was collected, and postUpdate follows only
                    // that update.
                    DatabaseManager.getDatabase().execSQL("UPDATE `plugin_connection` SET autoImport = 3 WHERE pluginID IN " + ZenUtils.toSqlInList(connectedPlugins));
                    EvteNexService.postUpdate();
                }
            } catch (Exception e) {
            }
            // Set to 3 even when the query or the update failed, so this step is not run again.
            pluginVersion = 3;
        }
        DalreTra.getPreferences().edit().putInt("ZenPluginVersion", pluginVersion).apply();
    }

    private static void scheduleVersionCheck() {
        DalreTra.runInBackground(ZenPluginManager::reportMissingVersionIfNeeded);
    }

    /**
     * The report detail depends on which ids are present. With no plugin id it reports all
     * plugins, and with no connection id it reports the plugin alone, both right away. With both
     * ids the connection status is first looked up on a background thread.
     */
    public static void reportPluginPreferencesRemoved(String pluginId, String connectionId) {
        if (pluginId == null) {
            PlayServicesModule.getPlayServicesCallback().recordException(new Exception("Plugin preferences removed. All plugins"));
            return;
        } else if (connectionId == null) {
            PlayServicesModule.getPlayServicesCallback().recordException(new Exception("Plugin preferences removed. Plugin " + pluginId));
            return;
        }
        DalreTra.runInBackground(() -> reportRemovedPreferencesAsync(connectionId, pluginId));
    }

    /**
     * Walks the old tree files/ZenPluginSandbox/<pluginId>/<fid>/ and rewrites every regular file
     * through a ZenPlugin for that pair. Each file is read decrypted and saved under the same
     * relative name.
     */
    private static void migratePluginFiles() {
        String sourceDirectory = ZenPluginManager.getSandboxPath(null, null);
        File sourceFile = new File(sourceDirectory);
        if (sourceFile.exists() && sourceFile.isDirectory()) {
            // рекурсивно обойти файлы (и только файлы) в sourceFile и перенести их в плагин

            String[] pluginIdsList = sourceFile.list();
            if (pluginIdsList != null) {
                for (String pluginId : pluginIdsList) {
                    String pluginSourceDirectory = sourceFile.getPath() + "/" + pluginId;
                    File pluginIdSourceFile = new File(pluginSourceDirectory);
                    String[] fidsList = pluginIdSourceFile.list();
                    if (fidsList != null) {
                        for (String fid : fidsList) {
                            ZenPlugin plugin = null;
                            try {
                                plugin = new ZenPlugin(pluginId, fid);
                                String directory = pluginIdSourceFile.getPath() + "/" + fid;
                                File file = new File(directory);
                                if (file.isDirectory()) {
                                    // The list grows while it is scanned, because each
                                    // subdirectory appends its children as "dir/child". An indexed
                                    // loop is needed for that, and nesting of any depth is reached
                                    // breadth first. Example: entries a and d, with d holding e,
                                    // become a, d, d/e, and only a and d/e are saved as files.
                                    List<String> list = new ArrayList<>(Arrays.asList(Objects.requireNonNull(file.list())));
                                    for (int i = 0; i < list.size(); i++) {
                                        String name = list.get(i);
                                        File subFile = new File(file.getPath() + "/" + name);
                                        if (subFile.isDirectory()) {
                                            for (String subName : Objects.requireNonNull(subFile.list())) {
                                                list.add(name + "/" + subName);
                                            }
                                        } else {
                                            // name must look like "key" or "key/key2" and so on
                                            plugin.saveFile(plugin.readDecryptedFile(name, true, true), name, true);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure in one fid is reported; the
                                // other fids are still processed.
                                DalreTra.reportError(e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the stored data version, which is -1 when absent; at 3 or more nothing happens. A
     * missing value also schedules the report for users who already have connections. The
     * migration is posted to the plugin thread, so this method returns before it runs.
     */
    public static void checkDataVersion() {
        int DATA_VERSION = 3;
        int dataVersion = DalreTra.getPreferences().getInt("ZenPluginDataVersion", -1);
        if (dataVersion >= DATA_VERSION) {
            return;
        }
        if (dataVersion < 0) {
            ZenPluginManager.scheduleVersionCheck();
        }
        ZenPluginManager.getPluginHandler().post(() -> migrateDataVersion(dataVersion));
    }

    /**
     * Same pattern as checkDataVersion, for the plugin layout. removeStalePlugins runs here on the
     * caller's thread when the version is current and when it was never stored; in the latter case
     * migratePluginVersion(-1) then just records 3. Versions 0 to 2 skip the stale check and only
     * post the migration.
     */
    public static void checkPluginVersion() {
        int PLUGIN_VERSION = 3;
        int pluginVersion = DalreTra.getPreferences().getInt("ZenPluginVersion", -1);
        if (pluginVersion >= PLUGIN_VERSION) {
            removeStalePlugins();
            return;
        }
        if (pluginVersion < 0) {
            ZenPluginManager.scheduleVersionCheck();
            removeStalePlugins();
        }
        ZenPluginManager.getPluginHandler().post(() -> migratePluginVersion(pluginVersion));
    }

    /**
     * An id made of "fake_plugin_id" and a number (see makeFakePluginId) gets a synthetic manifest
     * without reading disk. For example, "fake_plugin_id42" yields that id, companyId 42 and
     * defaults elsewhere. A suffix that is not a number makes Long.valueOf throw, and the manifest
     * file for that id is read instead.
     */
    static ZenPluginManifest loadManifest(String pluginId) {
        // Equals the length of the "fake_plugin_id" prefix, so substring leaves just the number.
        int fakePluginIdLength = 14;
        Long providerId = null;
        if (pluginId.indexOf("fake_plugin_id") == 0) {
            try {
                String providerIdString = pluginId.substring(fakePluginIdLength);
                providerId = Long.valueOf(providerIdString);
                ZenPluginManifest manifest = new ZenPluginManifest();
                manifest.id = pluginId;
                manifest.companyId = providerId;
                return manifest;
            } catch (Throwable e) {
            }
        }
        return new ZenPluginManifest(getPluginDirectory(pluginId) + "DalretraManifest.xml");
    }

    /**
     * Bad content does not throw from here: when parsing fails, the raw text is logged and
     * reported and an empty list is returned.
     */
    private static ArrayList readCachedPlugins(File file) {
        String text = ZenUtils.readTextFile(file.getPath());
        try {
            ArrayList plugins = parsePluginList(text);
            if (plugins != null) {
                return plugins;
            } else {
                PlayServicesModule.getPlayServicesCallback().log(text);
                Throwable throwable = new Throwable("Can't parse cached plugins");
                DalreTra.reportError(throwable);
            }
        } catch (Exception e) {
            PlayServicesModule.getPlayServicesCallback().log(text);
            DalreTra.reportError(e);
        }
        return new ArrayList();
    }

    private static ArrayList parsePluginList(String jsonString) {
        List list = PluginInfoParser.parse(jsonString);
        return new ArrayList(list);
    }

    /**
     * Always ends with a slash so callers append file names directly. Null gives the root
     * files/ZenPlugin/, and "abc" gives files/ZenPlugin/abc/, both under the app's files
     * directory.
     */
    static String getPluginDirectory(String pluginId) {
        String directory = "/ZenPlugin/";
        String res = DalreTra.getAppContext().getFilesDir() + directory;
        if (pluginId != null) {
            res += pluginId + "/";
        }
        return res;
    }

    public static String getSandboxPath(String pluginId, String fuid) {
        Context context = DalreTra.getAppContext();
        return getSandboxPath(pluginId, fuid, context);
    }

    /**
     * fuid is appended only when pluginId is given; a null pluginId yields the sandbox root that
     * migratePluginFiles walks.
     */
    static String getSandboxPath(String pluginId, String fuid, Context context) {
        String directory = "/ZenPluginSandbox/";
        String res = context.getFilesDir() + directory;
        if (pluginId != null) {
            res += pluginId + "/";
            if (fuid != null) {
                res += fuid + "/";
            }
        }
        return res;
    }

    /**
     * Lies inside the plugin root, so deleting getPluginDirectory(null) in migratePluginVersion
     * removes this cache as well.
     */
    static String getPluginsJsonPath() {
        return DalreTra.getAppContext().getFilesDir() + "/ZenPlugin/ZenPlugins.json";
    }

    static void registerCallback(ZenPlugin plugin, ZenPlugin.ScrapeResult result) {
        String pluginIdString = plugin.pluginId;
        ZenPluginManager.pluginCallbacks.put(pluginIdString, result);
    }

    /**
     * Reached from the error dialog through sendPluginException. FLAG_ACTIVITY_NEW_TASK is needed
     * because the activity is started from the application context rather than from an Activity.
     */
    public static void startPluginLogActivity(String pluginId, String connectionId, String errorTitle, RecordSource recordSource) {
        ZenPluginManager.pendingErrorHandler = recordSource;
        Context context = DalreTra.getAppContext();
        Intent intent = SendPluginLogActivity.newIntent(context, pluginId, connectionId, errorTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns false both when the database is not open yet and when the query fails, so either
     * case reads as "no connections".
     */
    public static boolean hasPluginConnections() {
        if (DatabaseManager.getDatabase() == null) {
            return false;
        }
        try (Cursor cursor = DatabaseManager.getDatabase().rawQuery("SELECT id FROM `plugin_connection` LIMIT 1", null)) {
            return cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The raw body is written to the cache file before parsing, so the cache is refreshed even if
     * parsing then throws. mkdirs covers the first run, when files/ZenPlugin/ does not exist yet.
     * The stream and the response are both closed in finally blocks.
     */
    public static ArrayList downloadPluginList() throws IOException {
        Response response = DalreTraAPI.execute(DalreTraAPI.buildRequest("GET", "/plugins/", null));
        try {
            String string = response.body().string();
            File file = new File(getPluginsJsonPath());
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            OutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(string.getBytes());
            } finally {
                Util.closeQuietly(outputStream);
            }
            return parsePluginList(string);
        } finally {
            Util.closeQuietly(response);
        }
    }

    public static ArrayList loadPluginList() {
        File file = new File(getPluginsJsonPath());
        long now = new Date().getTime();
        // The cache is stale when it is missing, dated in the future, or at least 86400000 ms (24
        // hours) old. Example: a file written at 10:00 and read at 10:00 the next day has
        // lastModified + 86400000 == now, so it is refreshed.
        if (!file.exists() || file.lastModified() > now || file.lastModified() + 86400000 <= now) {
            ArrayList plugins = new ArrayList();
            ArrayList downloaded = new ArrayList();
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // The download always starts, even on the main thread where its result is not awaited;
            // it still rewrites the cache file for the next call.
            DalreTra.runInBackground(() -> fetchPluginList(downloaded, countDownLatch));
            // On the main thread the call does not wait, so the list returned there is the
            // cached one or empty.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    // fetchPluginList counts down in a finally block, so this wait ends even when
                    // the download fails.
                    countDownLatch.await();
                    plugins.addAll(downloaded);
                } catch (InterruptedException ie) {
                }
            }
            // An empty or failed download falls back to the stale cache when one exists; otherwise
            // the empty list is returned.
            if (plugins.isEmpty() && file.exists()) {
                plugins.addAll(readCachedPlugins(file));
            }
            return plugins;
        }
        return ZenPluginManager.readCachedPlugins(file);
    }

    public static String makeFakePluginId(String preliminaryPluginId) {
        return "fake_plugin_id" + preliminaryPluginId;
    }

    /**
     * Synchronized so that concurrent first calls start only one HandlerThread. Every task posted
     * through the returned handler runs on that single thread, in posting order.
     */
    public static synchronized Handler getPluginHandler() {
        String threadName = "ru.dalretra.android.ZenPluginThread";
        if (pluginThread == null) {
            pluginThread = new HandlerThread(threadName);
            pluginThread.start();
            pluginHandler = new Handler(pluginThread.getLooper());
        }
        return pluginHandler;
    }

    static Map getCallbacks() {
        return ZenPluginManager.pluginCallbacks;
    }

    public static ZenPlugin.ScrapeResult getCallback(String pluginId) {
        return (ZenPlugin.ScrapeResult) pluginCallbacks.get(pluginId);
    }

    /**
     * The same path that loadManifest reads for real ids; removeStalePlugins takes a missing file
     * to mean the plugin must be installed again.
     */
    static File getManifestFile(String pluginId) {
        String directory = getPluginDirectory(pluginId);
        String filename = "DalretraManifest.xml";
        return new File(directory + filename);
    }

    public static PluginBridge getPluginEnvironment() {
        return DalreTra.getAppComponent().getPluginBridge();
    }

    /**
     * Null errors and errors flagged as background are not shown. Off the main thread the call is
     * reposted to the UI thread through showPluginErrorOnMain, which comes back here and passes
     * the same checks. With no current activity the error is dropped.
     */
    public static void showPluginError(ZPException e) {
        if (e == null || e.isInBackground) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DalreTra.runOnUiThread(() -> showPluginErrorOnMain(e));
            return;
        }
        final Activity activity = DalreTra.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The dialog gets two callbacks: one sends the plugin log through sendPluginException, and
        // the other reopens the connection screen for the given plugin and connection ids.
        PluginConnectionSettingsFragment.showErrorDialog(PluginManager.create(e, null, DalreTra.getAppComponent().getPresenterFactory(), false), activity,
                ZenPluginManager::sendPluginException,
                (id, fuid) -> ZenPluginManager.startPluginConnection(activity, id, fuid));
    }

    /**
     * Installs again every plugin that a connection refers to but whose manifest file is missing,
     * deleting its directory first. The try wraps the whole scan, so an exception from one
     * download ends it for the remaining plugins.
     */
    private static void removeStalePlugins() {
        if (DatabaseManager.getDatabase() == null) {
            return;
        }
        try (Cursor cursor = DatabaseManager.getDatabase().rawQuery("SELECT DISTINCT pluginID FROM `plugin_connection`", null)) {
            while (cursor.moveToNext()) {
                String pluginId = ObjectTable.readCursorValue(String.class, cursor, 0);
                if (pluginId != null) {
                    File manifestFile = ZenPluginManager.getManifestFile(pluginId);
                    if (!manifestFile.exists()) {
                        ZenUtils.deletePath(ZenPluginManager.getPluginDirectory(pluginId));
                        ZenPluginManager.downloadPlugin(pluginId);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The Last-Modified value saved by the previous install is sent back as If-Modified-Since. The
     * returned id comes from the unpacked manifest, or is the requested id when the server answers
     * 304.
     */
    public static String downloadPlugin(String pluginId) {
        String lastModified = ZenUtils.readTextFile(getPluginDirectory(pluginId) + "DalretraLastModified.txt");
        String url = "/plugins/" + pluginId + ".zip";
        return downloadPluginArchive(url, lastModified, pluginId);
    }

    @SneakyThrows
    private static String downloadPluginArchive(String url, String preferencesChangedTime, String pluginId) {
        FileOutputStream fileOutputStream = null;
        Request.Builder builder = DalreTraAPI.buildRequest("GET", url, null);
        if (preferencesChangedTime != null) {
            builder.header("If-Modified-Since", preferencesChangedTime);
        }
        Response response = DalreTraAPI.execute(builder);
        try {
            // A 304 counts as success only when a date was sent; otherwise it falls into the
            // non-200 branch and throws.
            if (response.code() == 304 && preferencesChangedTime != null) {
                return pluginId;
            } else if (response.code() != 200) {
                throw new IOException("Wrong status code");
            } else {
                // The server's Last-Modified replaces the date that was sent. When neither exists,
                // nothing is stored and the next download is unconditional.
                String lastModified = response.header("Last-Modified");
                if (lastModified != null) {
                    preferencesChangedTime = lastModified;
                }
                InputStream inputStream = response.body().byteStream();
                pluginId = unpackPlugin(inputStream);
                if (preferencesChangedTime != null) {
                    try {
                        // Written into the directory of the id taken from the archive's manifest,
                        // where the next downloadPlugin call for that id looks. A failed write is
                        // ignored and the install still stands.
                        fileOutputStream = new FileOutputStream(getPluginDirectory(pluginId) + "DalretraLastModified.txt");
                        fileOutputStream.write(preferencesChangedTime.getBytes());
                    } catch (Exception ignored) {
                    } finally {
                        Util.closeQuietly(fileOutputStream);
                    }
                }
                return pluginId;
            }
        } finally {
            Util.closeQuietly(response);
        }
    }

    /**
     * Unpacks into files/ZenPlugin/tmp/<random uuid>/ so that concurrent downloads never share a
     * directory. It then reads the manifest there and moves the tree to files/ZenPlugin/<manifest
     * id>/. An installed copy with a higher build is kept and the new one discarded; otherwise the
     * new one replaces it. Example: installed build 12 and downloaded 10 keeps 12, while installed
     * 10 and downloaded 10 replaces it.
     */
    private static String unpackPlugin(InputStream inputStream) throws IOException {
        UUID uuid = UUID.randomUUID();
        String uuidAsString = uuid.toString();
        String zippedDirectory = getPluginDirectory("tmp") + uuidAsString + "/";
        ZenUtils.unzipStream(inputStream, zippedDirectory);
        ZenPluginManifest zenPluginManifest = new ZenPluginManifest(zippedDirectory + "DalretraManifest.xml");
        String pluginDir = getPluginDirectory(zenPluginManifest.id);
        // Rejects ids that resolve outside the plugin root, such as "../other", and deletes the
        // unpacked copy before throwing.
        if (!isInsidePluginDirectory(pluginDir)) {
            ZenUtils.deletePath(zippedDirectory);
            throw new IOException("Invalid plugin id");
        }
        try {
            File manifestFile = new File(pluginDir + "DalretraManifest.xml");
            if (manifestFile.exists()) {
                ZenPluginManifest installedManifest = new ZenPluginManifest(manifestFile);
                if (installedManifest.build > zenPluginManifest.build) {
                    ZenUtils.deletePath(zippedDirectory);
                    return installedManifest.id;
                }
            }
        } catch (Exception e) {
            // Reached when the installed manifest cannot be read or compared, for example when
            // either build is null and unboxing throws; the old directory is removed before the
            // move.
            ZenUtils.deletePath(pluginDir);
        }
        ZenUtils.renameFile(zippedDirectory, pluginDir);
        return zenPluginManifest.id;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The appended
     * separator makes both the root itself and siblings such as files/ZenPluginX fail; only paths
     * strictly below the root pass.
     */
    private static boolean isInsidePluginDirectory(String path) throws IOException {
        String base = new File(getPluginDirectory(null)).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * On failure the list stays empty and the error is dropped. The latch is released in every
     * case, so a waiting loadPluginList resumes.
     */
    private static void fetchPluginList(ArrayList list, CountDownLatch latch) {
        try {
            ArrayList parsed = ZenPluginManager.downloadPluginList();
            list.addAll(parsed);
        } catch (Exception e) {
        } finally {
            latch.countDown();
        }
    }

    private static void showPluginErrorOnMain(ZPException e) {
        ZenPluginManager.showPluginError(e);
    }

    /**
     * Returns Unit so it can serve as a Kotlin function in the error dialog. The exception's log
     * becomes pendingErrorHandler, and no error title is passed.
     */
    private static Unit sendPluginException(PluginException e1) {
        ZenPluginManager.startPluginLogActivity(e1.getPluginId(), e1.getConnectionId(), null, e1.getLog());
        return Unit.INSTANCE;
    }
}
