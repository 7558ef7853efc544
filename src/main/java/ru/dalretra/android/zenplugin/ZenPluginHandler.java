/*
 * Manages server-hosted plugins: lists their manifests, downloads and unpacks plugin zips, and
 * runs one-time storage migrations. Installation goes installPlugin, then installPluginFromUrl,
 * then installPluginFromZip. The stored Last-Modified stamp makes the download conditional, and
 * the zip is unpacked into a temporary directory before its manifest id picks the final directory.
 * All paths sit under the app's files directory. Migrations run on one lazily created worker
 * thread, and per-plugin last-run info is kept in a shared static map. Plugin errors are turned
 * into dialogs on the main thread and can be mailed as a report.
 */
package ru.dalretra.android.zenplugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

import org.json.JSONArray;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.ZenUtils;

@SuppressWarnings("WeakerAccess")
public class ZenPluginHandler {

    private static final String DIR_PLUGINS = "ZenPlugin";
    private static final String DIR_PLUGINS_SANDBOX = "ZenPluginSandbox";
    private static final String PLUGIN_VERSION = "ZenPluginVersion";
    private static final String PLUGIN_DATA_VERSION = "ZenPluginDataVersion";

    /**
     * Keyed by plugin id; the synchronized wrapper lets worker and UI threads read and write it
     * without extra locking for single calls.
     */
    private static final Map<String, ZenPlugin.Info> sInfo = Collections.synchronizedMap(new HashMap<String, ZenPlugin.Info>());
    /**
     * Created once by getHandler and never quit here; every task posted to it runs in order on
     * this one thread.
     */
    private static HandlerThread sWorkerThread;
    private static Handler sWorkerHandler;

    /**
     * One manifest that fails to parse makes the whole call throw. The response is closed in the
     * finally block on success or failure.
     */
    public static ArrayList<ZenPlugin> fetchAvailablePlugins() throws Exception {
        Response response = DalreTraAPI.getResponse("GET", "/plugins/", null);
        try {
            JSONArray manifestList = new JSONArray(response.body().string());
            ArrayList<ZenPlugin> plugins = new ArrayList<>();
            for (int i = 0; i < manifestList.length(); i++) {
                ZPManifest manifest = new ZPManifest(manifestList.getJSONObject(i));
                ZenPlugin plugin = new ZenPlugin(manifest);
                plugins.add(plugin);
            }
            Collections.sort(plugins, (lhs, rhs) -> lhs.manifest.getTitle().compareToIgnoreCase(rhs.manifest.getTitle()));
            return plugins;
        } finally {
            Util.closeQuietly(response);
        }
    }

    /**
     * The stamp saved by an earlier install is sent back as If-Modified-Since. The requested id is
     * what gets returned when the server answers 304.
     */
    public static String installPlugin(String pluginId) throws Exception {
        String pathLastModified = ZenPluginHandler.pathForPluginDir(pluginId) + "DalretraLastModified.txt";
        String lastModified = ZenUtils.getStringFromFile(pathLastModified);
        String url = "/plugins/" + pluginId + ".zip";
        return installPluginFromUrl(url, lastModified, pluginId);
    }

    private static String installPluginFromUrl(String url, String lastModified, String alternativeId) throws Exception {
        Request.Builder request = DalreTraAPI.getRequest("GET", url, null);
        if (lastModified != null) {
            request.header("If-Modified-Since", lastModified);
        }
        Response response = DalreTraAPI.getResponse(request);
        try {
            // A 304 counts as success only when a condition was sent; without one it falls to the
            // status check below and throws.
            if (response.code() == 304 && lastModified != null) {
                return alternativeId;
            }
            if (response.code() != 200) {
                throw new IOException("Wrong status code");
            }
            String newLastModified = response.header("Last-Modified");
            // If the server omits Last-Modified, the old stamp is written again so the next
            // request stays conditional.
            if (newLastModified == null)
                newLastModified = lastModified;
            // The id returned here may belong to an already-installed newer build, so the stamp is
            // written into whichever directory that id names.
            String pluginId = installPluginFromZip(response.body().byteStream());
            if (newLastModified != null) {
                FileOutputStream stream = null;
                // A failed stamp write is ignored; the only cost is an unconditional download next
                // time.
                try {
                    stream = new FileOutputStream(ZenPluginHandler.pathForPluginDir(pluginId) + "DalretraLastModified.txt");
                    stream.write(newLastModified.getBytes());
                } catch (Exception e) {
                    // NOP
                } finally {
                    Util.closeQuietly(stream);
                }
            }
            return pluginId;
        } finally {
            Util.closeQuietly(response);
        }
    }

    private static String installPluginFromZip(InputStream zipStream) throws Exception {
        // A random UUID keeps concurrent installs from unpacking into the same temporary
        // directory.
        String tmpDirName = pathForPluginDir("tmp") + UUID.randomUUID().toString() + "/";
        ZenUtils.unzip(zipStream, tmpDirName);
        ZPManifest manifest = new ZPManifest(tmpDirName + "DalretraManifest.xml");
        String destPath = pathForPluginDir(manifest.id);
        // This rejects a missing id and any id that resolves outside the plugins root. For
        // example, "../x" resolves to a sibling of the root, and "." resolves to the root itself;
        // both fail and the temporary files are deleted.
        if (manifest.id == null || !isInsidePluginsDir(destPath)) {
            ZenUtils.removeFile(tmpDirName);
            throw new IOException("Wrong plugin id");
        }
        try {
            // an installed plugin with a newer build is kept
            File manifestFile = new File(destPath + "DalretraManifest.xml");
            if (manifestFile.exists()) {
                ZPManifest installedManifest = new ZPManifest(manifestFile);
                // The comparison is strict, so an equal build is replaced by the downloaded copy.
                if (installedManifest.build > manifest.build) {
                    ZenUtils.removeFile(tmpDirName);
                    return installedManifest.id;
                }
            }
        } catch (Exception e) {
            // If the installed manifest cannot be read, the installed directory is deleted and the
            // download replaces it.
            ZenUtils.removeFile(destPath);
        }
        ZenUtils.moveFile(tmpDirName, destPath);
        return manifest.id;
    }

    private static boolean isInsidePluginsDir(String path) throws IOException {
        // The trailing separator stops a sibling such as "ZenPluginX" from matching by prefix. The
        // length check requires at least one character after the separator.
        String base = new File(pathForPluginDir(null)).getCanonicalPath() + File.separator;
        String dir = new File(path).getCanonicalPath();
        return dir.startsWith(base) && dir.length() > base.length();
    }

    /**
     * Synchronized so that concurrent first calls start only one thread.
     */
    public synchronized static Handler getHandler() {
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread("ru.dalretra.android.ZenPluginThread");
            sWorkerThread.start();
            sWorkerHandler = new Handler(sWorkerThread.getLooper());
        }
        return sWorkerHandler;
    }

    public static ZenPlugin.Info getLastRunInfo(String id) {
        return sInfo.get(id);
    }

    /**
     * This is a live view of the synchronized map; under the Collections.synchronizedMap contract,
     * callers must lock on the map while iterating it.
     */
    public static Collection<ZenPlugin.Info> getLastRunInfos() {
        return sInfo.values();
    }

    /**
     * Runs only on API 18 and above; a missing setting counts as version 1. Version 2 is saved
     * after migrateData returns, because migrateData catches each application's failure itself.
     */
    public static void migrateDataIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (DalreTra.getSettings().getInt(PLUGIN_DATA_VERSION, 1) < 2) {
                getHandler().post(() -> {
                    migrateData();
                    DalreTra.getSettings().edit().putInt(PLUGIN_DATA_VERSION, 2).apply();
                });
            }
        }
    }

    /**
     * A stored version below 2 deletes the whole plugins directory on the worker thread, so every
     * plugin must be installed again.
     */
    public static void migrateIfNeeded() {
        if (DalreTra.getSettings().getInt(PLUGIN_VERSION, 1) < 2) {
            getHandler().post(() -> {
                ZenUtils.removeFile(pathForPluginDir(null));
                DalreTra.getSettings().edit().putInt(PLUGIN_VERSION, 2).apply();
            });
        }
    }

    /**
     * Walks the sandbox tree, which is plugin id, then application id, then data file, and saves
     * each file's data again through the plugin. When one application fails, that plugin instance
     * is removed and the error reported, and the loop goes on with the next application.
     */
    private static void migrateData() {
        File plugins = new File(pathForPluginSandbox(null, null));
        if (plugins.exists() && plugins.isDirectory()) {
            String[] pluginIds = plugins.list();
            if (pluginIds != null) {
                for (String pluginId : pluginIds) {
                    File appsDir = new File(plugins.getPath() + "/" + pluginId);
                    String[] applications = appsDir.list();
                    if (applications != null) {
                        for (String applicationId : applications) {
                            ZenPlugin plugin = null;
                            try {
                                plugin = new ZenPlugin(pluginId, applicationId);
                                File sandboxDir = new File(appsDir.getPath() + "/" + applicationId);
                                String files[] = sandboxDir.list();
                                if (files != null) {
                                    for (String file : files) {
                                        plugin.saveData(plugin.getDataFromFile(file, true), file, true);
                                    }
                                }
                            } catch (Exception e) {
                                if (plugin != null) {
                                    plugin.remove();
                                }
                                DalreTra.reportException(e);
                            }
                        }
                    }
                }
            }
        }
    }

    static String pathForPluginDir(String pluginId) {
        Context context = DalreTra.getContext();
        // The assert only runs when the JVM has assertions enabled; otherwise a null context fails
        // on the next line.
        assert context != null;
        // Every path ends with "/", so callers append file names directly; a null id gives the
        // root of all plugins.
        String path = context.getFilesDir() + "/" + DIR_PLUGINS + "/";
        if (pluginId != null) {
            path += pluginId + "/";
        }
        return path;
    }

    static String pathForPluginSandbox(String pluginId, String appId) {
        Context context = DalreTra.getContext();
        assert context != null;
        String path = context.getFilesDir() + "/" + DIR_PLUGINS_SANDBOX + "/";
        if (pluginId != null) {
            path += pluginId + "/";
            // The application id is appended only when a plugin id is present, so a null plugin id
            // always gives the sandbox root.
            if (appId != null) {
                path += appId + "/";
            }
        }
        return path;
    }

    static Map<String, ZenPlugin.Info> getLastRunInfo() {
        return sInfo;
    }

    public static void handleException(ZPException e) {
        // Called from a background thread, it posts itself to the main thread, because the dialog
        // must be built there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DalreTra.runOnMainThread(() -> handleException(e));
        }
        else {
            Activity activity = DalreTra.getCurrentActivity();
            if (activity != null) {
                String title = null, message = e.getMessage();
                // When allowRetry is set, the report button is hidden from the start.
                boolean cannotSend = e.allowRetry;
                // Messages shaped like "[NER] timeout" carry a three-letter code at indexes 1 to
                // 3. "NER" maps to the network-error text with no report button. An unknown code
                // such as "[XYZ]" shows the generic plugin error and allows a report. Messages
                // without this shape are shown as they are.
                if (message != null && message.length() >= 5 && message.charAt(0) == '[' && message.charAt(4) == ']') {
                    cannotSend = true;
                    String code = message.substring(1,4);
                    if (code.equals("NER") || code.equals("NTI") || code.equals("NCE")) {
                        message = ZenUtils.getString(R.string.zenPlugin_networkError);
                    } else if (code.equals("ASE")) {
                        message = ZenUtils.getString(R.string.zenPlugin_severalAccountsLinkingError);
                    } else if (code.equals("KER")) {
                        message = ZenUtils.getString(R.string.zenPlugin_keychainError);
                    } else if (code.equals("PTA") || code.equals("PTS")) {
                        message = ZenUtils.getString(R.string.widget_savings_transfer_not_supported);
                    } else {
                        cannotSend = false;
                        message = ZenUtils.getString(R.string.zenPlugin_pluginError);
                    }
                }
                if (e.info != null) {
                    // The title is the plugin title with its build in brackets; without info the
                    // dialog has no title.
                    title = e.info.manifest.getTitle() + " [" + e.info.manifest.build + "]";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
                if (!cannotSend) {
                    builder.setNegativeButton(R.string.close, null);
                    // Reporting mails the run info of the plugin that failed; sendRunInfo does
                    // nothing when that info is null.
                    builder.setPositiveButton(R.string.zenPlugin_reportError, (dialog, which) -> sendRunInfo(e.info));
                } else {
                    builder.setPositiveButton(R.string.ok_button, null);
                }
                builder.show();
            }
        }
    }

    /**
     * The subject carries the app version, role id, plugin id and build, and the body is the run
     * log.
     */
    public static void sendRunInfo(ZenPlugin.Info info) {
        if (info != null) {
            Intent i = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:support@mail.example"));
            i.putExtra(Intent.EXTRA_SUBJECT, "ZenPlugin [a" + DalreTra.getVersionName() + "." + Profile.getRoleId() + "] [" + info.manifest.id + ' ' + info.manifest.build + ']');
            i.putExtra(Intent.EXTRA_TEXT, info.log);
            try {
                Intent chooser = Intent.createChooser(i, ZenUtils.getString(R.string.zenPlugin_reportError));
                // NEW_TASK is added because the context used to start the chooser may not be an
                // Activity. A missing mail app becomes a warning instead of a crash.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ZenUtils.getCurrentContext().startActivity(chooser);
            } catch (ActivityNotFoundException ex) {
                ZenUtils.warning(R.string.error_noApps);
            }
        }
    }
}
