/*
 * Application subclass that does process-wide setup in onCreate and exposes it through static
 * accessors that read the single instance field. onCreate assigns instance first, because
 * getPreferences, getMainHandler and getAppComponent dereference it directly. It then builds the
 * Dagger component, whose injected provider fields are handed to the activity lifecycle handler at
 * the end of startup. Events go over the default EventBus: Subscriber objects post themselves,
 * setCurrentActivity emits DateChangedEvent when the day changes, and logout resets session,
 * database, caches and stored prompts before posting ResetEvent. Other work goes to a shared
 * thread pool or to the main-thread handler.
 */
package ru.dalretra.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AppCompatDelegate;

import com.helpshift.exceptions.InstallException;

import app.changes.ResetEvent;
import app.inject.AppComponent;
import app.inject.DaggerAppComponent;
import app.lifecycle.ActivityLifecycleHandler;
import app.notification.NotificationHelper;
import app.session.SessionStorage;

import activity.host.BaseActivity;

import javax.inject.Provider;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.appwidget.SuggestWidget;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.domain.Analytics;
import ru.dalretra.android.domain.auth.AuthObserverService;
import ru.dalretra.android.fragments.TimelineFragment;
import ru.dalretra.android.infrastructure.evtenex.BackgroundPeriodicWorker;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.infrastructure.notification.NotificationAlarmReceiver;
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.viper.di.modules.ApplicationModule;
import ru.dalretra.android.zenplugin.ZenPlugin;
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager;
import ru.dalretra.mobile.infrastructure.network.HostResolver;

public class DalreTra extends androidx.multidex.MultiDexApplication {

    /**
     * Marker event with no data, posted by setCurrentActivity when the current day differs from
     * the last day seen.
     */
    public static final class DateChangedEvent {}

    /**
     * Base for event objects that deliver themselves over the default EventBus; priority is only
     * stored here and stays 0 with the no-argument constructor.
     */
    public static class Subscriber {
        public int priority = 0;
        public Subscriber(int _priority) {
            priority = _priority;
        }

        public Subscriber() {

        }

        /**
         * Reaches only subscribers registered at the moment of the call; unlike load, nothing is
         * kept for later registrants.
         */
        public final void post() {
            DalreTra.getEventBus().post(this);
        }

        /**
         * Nothing in this class registers the object, so this has an effect only if other code
         * registered it as a subscriber.
         */
        public final void unregister() {
            DalreTra.getEventBus().unregister(this);
        }

        /** Leaves this state on the bus for the screen that reads it by its class. */
        public final void load() {
            DalreTra.getEventBus().postSticky(this);
        }
    }

    public static void logAnalyticsEvent(String category, String action, String label) {
        Analytics.getInstance().logGoogleEvent(category, action, label);
    }

    public static void reportError(Throwable ex) {
        reportErrorWithMessage(ex,null);
    }

    /**
     * Walks to the innermost cause and reports only that throwable, so ex must not be null.
     * Example: a RuntimeException wrapping an IOException that wraps an SQLException reports the
     * SQLException.
     */
    public static void reportErrorWithMessage(Throwable ex, String message) {
        while (ex.getCause() != null) {
            ex = ex.getCause();
        }
        PlayServicesModule.getPlayServicesCallback().reportError(ex);
    }

    /**
     * A null name is dropped without logging anything.
     */
    public static void trackScreen(String screenName){
        if (screenName == null)
            return;

        Analytics.getInstance().logScreen(screenName);
    }

    /**
     * Generated once when the class loads, so every caller in the same process sees the same id.
     */
    public final static String sessionId = UUID.randomUUID().toString();

    public static boolean loggingEnabled = false;

    public static boolean keyboardVisible;

    /**
     * currentActivity is a strong reference that clearCurrentActivity drops at once.
     * currentActivityRef is kept until the activity is finishing, so getCurrentActivityOrNull can
     * still return an activity that is no longer current.
     */
    private static BaseActivity currentActivity;
    private static WeakReference currentActivityRef;
    private String versionName;

    private Handler mainHandler;

    /**
     * Set in onCreate; before that, accessors that dereference it throw NullPointerException,
     * except getAppContext, which returns null.
     */
    private static DalreTra instance;

    RemoteConfigManager remoteConfigManager;
    private AppComponent component;
    private boolean isLegacyDevice;

    /**
     * Filled during component injection. The first four go to the ActivityLifecycleHandler in
     * onCreate, and hostResolverProvider is read once on the background pool.
     */
    Provider sessionTracker;
    Provider analyticsTracker;
    Provider crashTracker;
    Provider authObserver;
    Provider hostResolverProvider;

    /**
     * Captured when the class loads and compared with equals in setCurrentActivity to detect a
     * change of day.
     */
    private static Date lastSyncDate = DateHelper.getDayOffsetFromToday(0);

    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * The LinkedBlockingDeque is unbounded, so ThreadPoolExecutor never grows past the core size.
     * The maximum of twice the count and the one-minute keep-alive never come into play. Example:
     * on 4 cores at most 4 tasks run at once and the rest wait in the queue.
     */
    private static final ThreadPoolExecutor backgroundExecutor = new ThreadPoolExecutor(processorCount, processorCount * 2, 1, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>());

    /**
     * indexOf == 0 is a prefix test: every key starting with either prompt prefix is removed
     * through one editor, applied asynchronously.
     */
    private static void clearPluginPrompts() {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (String key : getPreferences().getAll().keySet()) {
            if (key.indexOf("ZenPluginShouldShowPopularConnectionPrompts") == 0 || key.indexOf("ZenPluginPrompt") == 0) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * With more than one worker, queued tasks may run concurrently and in no fixed order.
     */
    public static void runInBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    /**
     * On the main looper the runnable finishes before this returns; from any other thread it is
     * posted and this returns at once. That path needs the mainHandler created in onCreate.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * Maps the stored theme to an AppCompat night mode, defaulting to following the system; any
     * other stored value leaves the default night mode unchanged.
     */
    private void applyThemeFromSettings() {
        String theme = getPreferences().getString("theme", "system");
        switch (theme) {
            case "system":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case "dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
    }

    public static void setFingerprintUsed(boolean fingerprintUsed) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // commit writes synchronously on the calling thread, unlike the apply used for prompts and
        // the registration id.
        editor.putBoolean("FINGERPRINT_USED_SETTING", fingerprintUsed).commit();
    }

    /**
     * Passing null, as logout does, acts like removing the key, so getPin then falls back to its
     * default.
     */
    public static void setPin(String pin) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("pin", pin).commit();
    }

    public static void setPinUsed(boolean pinUsed) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("pinUsed", pinUsed).commit();
    }

    /**
     * Hands the throwable to the current thread's uncaught-exception handler, then exits with
     * status -1 in case that handler returns.
     */
    public static void terminateWithException(Throwable exception) {
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        handler.uncaughtException(thread, exception);
        System.exit(-1);
    }

    /**
     * One-time copy from the legacy msettings file, guarded by the oldSettingsMigrated flag. Each
     * old value is a string and counts as present only if a companion key with the __class suffix
     * exists; absent values become false, null and 0.
     */
    private void migrateOldSettings() {
        SharedPreferences preferences = getPreferences();
        final String oldSettingsMigratedKey = "oldSettingsMigrated";
        if (preferences.getBoolean(oldSettingsMigratedKey, false)) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        SharedPreferences oldPreferences = getSharedPreferences("msettings", MODE_PRIVATE);

        //pinUsed
        String pinUsedKey = "Использовать PIN-код";
        // Example: a value stored without its __class entry is treated as absent.
        String pinUsed = oldPreferences.getString(pinUsedKey + "__class", null) == null
                ? null : oldPreferences.getString(pinUsedKey, null);
        // Boolean.valueOf yields true only for the text true, ignoring case; any other text
        // becomes false.
        editor.putBoolean("pinUsed", pinUsed == null ? false : Boolean.valueOf(pinUsed));
        //pin
        String pinKey = "Введите PIN-код";
        String pin = oldPreferences.getString(pinKey + "__class", null) == null
                ? null : oldPreferences.getString(pinKey, null);
        editor.putString("pin", pin);
        //lastServerTimestamp
        String lastServerTimestampKey = "lastServerTimestamp";
        String lastServerTimestamp = oldPreferences.getString(lastServerTimestampKey + "__class", null) == null
                ? null : oldPreferences.getString(lastServerTimestampKey, null);
        // This goes to SessionStorage, not this editor. Non-numeric text makes Long.valueOf throw
        // NumberFormatException, which ends onCreate before the flag is written.
        SessionStorage.setLastServerTimestamp(lastServerTimestamp == null ? 0 : Long.valueOf(lastServerTimestamp));

        // The flag is committed with the copied values, so if the process dies before this commit,
        // the whole migration runs again on the next start.
        editor.putBoolean(oldSettingsMigratedKey, true);
        editor.commit();
    }

    private static void clearWizardStep() {
        getPreferences().edit().remove("ZenWizardCurrentStep").commit();
    }

    public static AppComponent getAppComponent() {
        return instance.getComponent();
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public static boolean isFingerprintUsed() {
        return getPreferences().getBoolean("FINGERPRINT_USED_SETTING", true);
    }

    public static DalreTra getInstance() {
        return instance;
    }

    /**
     * Returns null when no activity was set, when a finishing activity was cleared, or when the
     * referent has been collected.
     */
    public static BaseActivity getCurrentActivityOrNull() {
        return currentActivityRef != null ? (BaseActivity) currentActivityRef.get() : null;
    }

    public static Handler getMainHandler() {
        return instance.mainHandler;
    }

    public static String getPin() {
        return getPreferences().getString("pin", "");
    }

    public static boolean isPinUsed() {
        return getPreferences().getBoolean("pinUsed", false);
    }

    /**
     * Every setting here lives in the private DalreTra preferences file; getSettings returns the
     * same file.
     */
    public static SharedPreferences getPreferences() {
        return instance.getSharedPreferences("DalreTra", MODE_PRIVATE);
    }

    public static SharedPreferences getSettings() {
        return getPreferences();
    }

    public static String getVersionName() {
        return instance.versionName;
    }

    /**
     * Must run before the lifecycle handler is built at the end of onCreate, since that handler
     * takes the provider fields filled by injectApplication.
     */
    private void initComponent() {
        component = DaggerAppComponent
                .builder()
                .applicationModule(new ApplicationModule(this))
                .build();
        component.injectApplication(this);
    }

    public static boolean isPlayServicesAvailable() {
        // Zero is ConnectionResult.SUCCESS, meaning Play services is installed and usable.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getAppContext()) == 0;
    }

    public static boolean isAvailable() {
        return true;
    }

    /**
     * Reads the configuration in effect rather than the stored theme preference; undefined counts
     * as not dark.
     */
    public static Boolean isDarkMode() {
        int nightModeFlags = getAppContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            default:
                return false;
        }
    }

    /**
     * Called on the background pool so onCreate does not wait for getWebHost; its return value is
     * not used here.
     */
    private void resolveHost() {
        ((HostResolver) hostResolverProvider.get()).getWebHost();
    }

    @Override
    public void onCreate() {
        // The theme is set before super.onCreate. The stored night mode is applied only after
        // instance is assigned, because applyThemeFromSettings reads preferences through it.
        setTheme(R.style.BlueTheme);
        super.onCreate();
        // Must come before every static accessor used below.
        instance = this;

        applyThemeFromSettings();

        initComponent();

        try {
            boolean enabled = false;
            java.util.Map<String, Object> helpshiftConfig = new java.util.HashMap<String, Object>();
            helpshiftConfig.put("enableLogging", enabled);
            com.helpshift.Core.init(com.helpshift.All.getInstance());
            com.helpshift.Core.install(this, "YOUR_HELPSHIFT_PLATFORM_ID", "support.example", "YOUR_HELPSHIFT_PLATFORM_ID", helpshiftConfig);
        } catch (InstallException exception) {
            reportError(exception);
        }

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Forces the private sHasPermanentMenuKey flag to false so the overflow menu is shown
            // even on devices with a hardware menu key; any failure, such as the field being
            // absent, is swallowed.
            java.lang.reflect.Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        // Until this runs, runOnUiThread called off the main thread would dereference a null
        // handler.
        mainHandler = new Handler(Looper.getMainLooper());

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            versionName = "undefined";
        }

        // True only on an exact, case-insensitive match against a fixed list of seven device
        // models.
        String model = Build.MODEL;
        isLegacyDevice = model.equalsIgnoreCase("GT-I8160") || model.equalsIgnoreCase("GT-S5830i")
                || model.equalsIgnoreCase("GT-S5830") || model.equalsIgnoreCase("GT-S5660")
                || model.equalsIgnoreCase("GT-S5360") || model.equalsIgnoreCase("GT-S6102")
                || model.equalsIgnoreCase("GT-S6802");
        try {
            DatabaseManager.open();
        } catch (Exception e) {
            // Open failures are reported unless the message starts with database is locked; in
            // both cases startup continues.
            if (e.getMessage() == null || !e.getMessage().startsWith("database is locked")) {
                DalreTra.reportError(e);
            }
        }

        migrateOldSettings();
        ZenUtils.applyLocale(getApplicationContext());
        // Runs only after initComponent, because resolveHost reads the injected
        // hostResolverProvider.
        runInBackground(DalreTra.this::resolveHost);
        // Registered last, so the handler receives the already injected providers and only sees
        // activities created after this setup.
        final ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler(sessionTracker, AuthObserverService.getInstance(), analyticsTracker, crashTracker, authObserver);
        registerActivityLifecycleCallbacks(activityLifecycleHandler);
        // Analytics is left paused when onCreate returns.
        Analytics.getInstance().pause();
    }

    /**
     * The session is cleared before the database is closed and reopened, and caches,
     * notifications, schedules and stored prompts are reset after that. ResetEvent is posted last,
     * so listeners see fully reset state.
     */
    public static void logout() {
        setPin(null);
        setPinUsed(true);
        SessionStorage.clearSession();
        DatabaseManager.close();
        DatabaseManager.open();
        SessionCache.reset();
        NotificationHelper.cancelAllNotifications(getAppContext());
        NotificationAlarmReceiver.rescheduleAlarms(getAppContext());
        BackgroundPeriodicWorker.updateSchedule(getAppContext());
        Account.clearCache();
        getAppComponent().getRemoteConfigManager().reset();
        MainActivity.clearLastShownTimestamp();
        AuthObserverService.getInstance().notifyLoggedOut();
        TimelineFragment.selectedDate = TimelineFragment.today;
        SuggestWidget.cachedAccountIds = null;
        ZenPlugin.clearAll();
        clearPluginPrompts();
        clearWizardStep();
        getEventBus().post(new ResetEvent());
    }

    /**
     * Stores both references, then compares today's date with lastSyncDate. The first call on a
     * new day posts one DateChangedEvent and updates lastSyncDate, so later calls that day post
     * nothing. Example: opened on day D, then resumed on D+1, it posts once.
     */
    public static void setCurrentActivity(BaseActivity currentActivity) {
        DalreTra.currentActivity = currentActivity;
        currentActivityRef = new WeakReference(currentActivity);
        Date syncDate = DateHelper.getDayOffsetFromToday(0);
        if (!lastSyncDate.equals(syncDate)) {
            lastSyncDate = syncDate;
            getEventBus().post(new DalreTra.DateChangedEvent());
        }
    }

    public static void clearCurrentActivity(BaseActivity activity) {
        // Clears only if the given activity is still current, so a late call from an older
        // activity does not erase a newer one.
        if (currentActivity == activity) {
            currentActivity = null;
            if (activity.isFinishing()) {
                currentActivityRef = null;
            }
        }
    }

    /**
     * Sends the saved token to the app API and to Helpshift; nothing happens if no token was
     * saved.
     */
    public static void sendPushRegistrationId() {
        String regId = getPreferences().getString("pref_regId", null);
        if (regId != null) {
            DalreTraAPI.registerDevice(regId);
            com.helpshift.Core.registerDeviceToken(getAppContext(), regId);
        }
    }

    /**
     * A null token is ignored. apply updates the in-memory preferences at once, so
     * sendPushRegistrationId reads back the new token even before the disk write finishes.
     */
    public static void saveRegistrationId(String regId) {
        if (regId != null) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString("pref_regId", regId);
            editor.apply();
            sendPushRegistrationId();
        }
    }

    public AppComponent getComponent() {
        return component;
    }

    /**
     * Passes the current user's lid as text to the Play services callback and as the Helpshift
     * login id. Any exception, including one from a missing current user, is swallowed.
     */
    public static void updateSupportUserId() {
        try {
            SessionCache.ensureInitialized();
            PlayServicesModule.getPlayServicesCallback().setUserId(String.valueOf(SessionCache.getCurrentUser().lid));
            java.util.Map<String, Object> config = new java.util.HashMap<String, Object>();
            config.put("userId", String.valueOf(SessionCache.getCurrentUser().lid));
            com.helpshift.Core.login((String) config.get("userId"), null, null);
        } catch (Exception exception) {
            // Ignore
        }
    }
}
