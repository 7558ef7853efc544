/*
 * Shared base for the app's screens: it tracks started and resumed state from lifecycle callbacks
 * and queues Runnables until the activity is resumed. Back presses go through nested fragment back
 * stacks before the default handling, and activity and permission results go to registered
 * handlers or the permissions delegate. The callbacks also record the current activity, track the
 * screen name, log notification-open intents and reapply the locale. The resumed flag is set only
 * after super.onResume returns and is cleared before super.onPause.
 */
package activity.host;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.fcm.FcmListenerService;
import ru.dalretra.android.infrastructure.permissions.Permission;
import ru.dalretra.android.infrastructure.permissions.PermissionsDelegate;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.TextView;

import preferences2.DisposableBag;

/**
 * Базовое активити. Задает базовые функции, которые есть во всех действиях
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds Runnables queued by runWhenResumed while the activity is not resumed, in insertion
     * order. It is null until the first one is queued and is reset to null each time the queue is
     * drained.
     */
    private ArrayList/*Runnable*/ pendingRunnables;
    /**
     * Признак находится ли активити в состоянии resume или нет
     */
    protected boolean resumed;
    /**
     * Признак находится ли активити между onStart и onStop
     */
    protected boolean started;

    /**
     * Receives permission results whose request code maps to a known Permission.
     */
    protected PermissionsDelegate permissionsDelegate = new PermissionsDelegate(this, new DisposableBag());

    /**
     * Keys are held strongly, so a registered handler stays until it is replaced.
     */
    private HashMap activityResultHandlers = new HashMap();

    /**
     * Reads a vendor-specific status bar flag by reflection and sets it on the window, using the
     * same value as both the flags and the mask. Any exception, such as a missing class, field or
     * method, is swallowed and leaves the window unchanged.
     */
    private void setMiuiDarkStatusBar() {
        Class clazz = getWindow().getClass();
        try {
            @SuppressWarnings("rawtypes")
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Выполняет runnable сразу, если активити в состоянии resume,
     * иначе откладывает его до onPostResume.
     */
    @SuppressWarnings("unchecked")
    public void runWhenResumed(Runnable runnable) {
        // The task runs at once on the calling thread. So a task submitted between onResume and
        // onPostResume runs before tasks queued earlier.
        if (resumed) {
            runnable.run();
        } else {
            if (pendingRunnables == null) pendingRunnables = new ArrayList();
            pendingRunnables.add(runnable);
        }
    }

    protected void runPendingTasks() {
        if (pendingRunnables != null) {
            // The list is detached before iteration. A runnable that queues more work starts a
            // fresh list instead of changing the one being iterated, and each queued task runs
            // once.
            final ArrayList/*Runnable*/ runnables = pendingRunnables;
            pendingRunnables = null;
            for (Iterator iterator = runnables.iterator(); iterator.hasNext(); ) {
                ((Runnable) iterator.next()).run();
            }
        }
    }

    public PermissionsDelegate getPermissionsDelegate() {
        return permissionsDelegate;
    }

    // переопределить, вернув имя экрана
    public String getScreenName() {
        // Null means onStart tracks no screen.
        return null;
    }

    /**
     * Returning true stops the default back handling once no fragment stack was popped.
     */
    protected boolean isBackHandled() {
        return false;
    }

    public final boolean isStarted() {
        return this.started;
    }

    /**
     * Перейти на предыдущий фрагмент
     */
    public boolean popFragmentStack(FragmentManager fragmentManager) {
        boolean success = false;
        if (fragmentManager == null) {
            return false;
        }

        // При прогонке по бэку, сначала отдаем фрагментам, вдруг они хотят работать с бэком самостоятельно
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            // Walks the list from last to first and recurses into each visible fragment's child
            // manager, so the most deeply nested visible back stack is popped first. Hidden
            // fragments are skipped.
            for (int i = fragments.size() - 1 ; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                //returns if back action is successfully handled by any fragment.
                if (fragment != null && fragment.isVisible() && popFragmentStack(fragment.getChildFragmentManager())) {
                    return true;
                }
            }
        }

        // For example, with entries A, shadowFragment, B, the entry second from the top is
        // shadowFragment, so two pops leave A. With a single entry, only one pop happens.
        // popBackStack is asynchronous, so the entry count has not dropped yet when this returns
        // true.
        if (!success && fragmentManager.getBackStackEntryCount() > 0) {
            success = true;
            if (fragmentManager.getBackStackEntryCount() > 1 && "shadowFragment".equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName())) {
                fragmentManager.popBackStack();
            }
            fragmentManager.popBackStack();
        }
        return success;
    }

    /**
     * Показать временное сообщение
     */
    public void showSnackbar(int duration, String text, String actionText, View.OnClickListener listener) {
        showSnackbarWithFlag(duration, text, false, actionText, listener);
    }

    /**
     * Показать временное сообщение
     */
    public void showSnackbarWithFlag(int duration, String text, boolean newRibbonNotification, String actionText, View.OnClickListener listener) {
        // Null or empty text shows nothing. The snackbar is anchored to the view of the fragment
        // in content_frame, so nothing shows when that fragment or its view is absent.
        if (!TextUtils.isEmpty(text)) {
            Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (contentFragment != null && contentFragment.getView() != null) {
                Snackbar snackbar = Snackbar.make(contentFragment.getView(), text, duration);
                android.widget.TextView textView = (android.widget.TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_primary_inverse));

                snackbar.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_primary_inverse));
                snackbar.setBackgroundTint(ContextCompat.getColor(getApplicationContext(), R.color.snackbar_background));

                // With null action text no button is added and listener is unused.
                if (actionText != null) {
                    snackbar.setAction(actionText, listener);
                }
                snackbar.show();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // && binds tighter than ||, so only a menu key-down is consumed without super. All other
        // events, including the menu key-up, reach super.
        return event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN
                || super.dispatchKeyEvent(event);
    }

    // результат передается обработчику, зарегистрированному через registerActivityResultHandler
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is boxed as the map key. A registered handler gets the result instead of the
        // superclass handling.
        if (activityResultHandlers.containsKey(requestCode)) {
            ((QueuedCallback) activityResultHandlers.get(requestCode)).onResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Fragment stacks are tried first, then the subclass hook, and the default back handling
        // runs only when both decline.
        if (!popFragmentStack(getSupportFragmentManager()) && !isBackHandled()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZenUtils.applyLocale(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window format and the no-title feature are set before super.onCreate and before any
        // content is set, which requestFeature requires.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ZenUtils.applyLocale(this);
        super.onCreate(savedInstanceState);
        // Typed keys the activity does not handle start a local search.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        // Both the launch intent here and later intents in onNewIntent are logged, so a fresh
        // launch and re-delivery to a running instance are both recorded.
        if (getIntent() != null) {
            FcmListenerService.logNotificationOpen(getIntent());
        }

        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            setMiuiDarkStatusBar();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            FcmListenerService.logNotificationOpen(intent);
        }
    }

    @Override
    protected void onPause() {
        this.resumed = false;
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        runPendingTasks();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Permission permission = Permission.fromRequestCode(requestCode);
        if (permission == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            permissionsDelegate.onRequestPermissionsResult(permission, grantResults);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // resumed becomes true only after super returns, so runWhenResumed calls made during
        // super.onResume are queued and run in onPostResume.
        DalreTra.setCurrentActivity(this);
        super.onResume();
        this.resumed = true;
    }

    @Override
    protected void onStart() {
        DalreTra.setCurrentActivity(this);
        super.onStart();
        if (getScreenName() != null) {
            DalreTra.trackScreen(getScreenName());
        }
        this.started = true;
    }

    @Override
    protected void onStop() {
        this.started = false;
        super.onStop();
        DalreTra.clearCurrentActivity(this);
    }

    public void registerActivityResultHandler(int requestCode, QueuedCallback queuedCallback) {
        // A later registration for the same code replaces the earlier handler.
        activityResultHandlers.put(requestCode, queuedCallback);
    }
}
