/*
 * Base activity for the app's screens. In onCreate it sets up the window, the locale and
 * analytics, it reports lifecycle events to DalreTra, and it keeps flags for whether the activity
 * is started or resumed. Back presses are routed through the back stacks of nested visible
 * fragments. Runtime permissions are requested by codes 30–34, which getPermissions maps to
 * permission groups. Each code keeps its own callback list, which is filled in checkPermission and
 * drained in onRequestPermissionsResult. When the system asks for a rationale, the code is queued
 * and showRequestPermissionRationale handles one queued code at a time: it shows the dialog, sends
 * the request, and moves to the next code when the result arrives.
 */
package ru.dalretra.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.fcm.FcmListenerService;
import ru.dalretra.android.support.LocationUtils;
import ru.dalretra.android.support.SubscriptionManager;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;

public abstract class ZenActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String INTENT_ACTION_TYPE = "ru.dalretra.android.actionType";
    public static final String INTENT_ACTION_TYPE_ACCOUNTS = "ru.dalretra.android.accounts";
    public static final String INTENT_ACTION_TYPE_BUDGET = "ru.dalretra.android.budget";
    public static final String INTENT_ACTION_TYPE_ADD_TRANSACTION = "ru.dalretra.android.addTransaction";

    /**
     * Request codes also serve as indexes into mPermissionListeners after subtracting 30, so they
     * must stay consecutive from 30 through 34 to fit the array of five.
     */
    public static final int PERMISSION_SMS = 30;
    public static final int PERMISSION_LOCATION = 31;
    public static final int PERMISSION_SYSTEM_ALERT = 32;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 33;
    public static final int PERMISSION_CAMERA = 34;
    /**
     * Preferences key holding the Unix timestamp of the last rationale dialog.
     */
    private static final String PERMISSION_RATIONALE_SHOWN = "permissionsRationaleShown";
    protected boolean mResumed;
    protected boolean mStarted;
    /**
     * One lazily created callback list per code at index code − 30; for example, PERMISSION_CAMERA
     * (34) uses slot 4.
     */
    private ArrayList<ru.dalretra.android.support.Callback>[] mPermissionListeners = new ArrayList[5];
    /**
     * Runnables waiting for the next onPostResume; this is null when nothing is pending.
     */
    private ArrayList<Runnable> mOnResumeListeners;
    /**
     * Codes waiting for a rationale, in insertion order; adding the same code twice keeps one
     * entry.
     */
    private LinkedHashSet<Integer> mPermissionRationaleRequests;
    /**
     * Code whose rationale flow is in progress; null means no flow is active.
     */
    private Integer mPermissionRationale;
    /**
     * True from the moment the rationale dialog is shown until its callback sends the permission
     * request.
     */
    private boolean mPermissionRationaleShown;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Window features must be requested before content is added, so this step precedes
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Locale is applied before super.onCreate and again in onConfigurationChanged.
        ZenUtils.setLocale(this);

        super.onCreate(savedInstanceState);
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        // Reports notification opens for launch intents; onNewIntent does the same for intents
        // delivered to an existing instance.
        if (getIntent() != null)
            FcmListenerService.onMessageOpened(getIntent());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZenUtils.setLocale(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SubscriptionManager sees each result first, and only results it does not handle reach
        // super.
        if (!SubscriptionManager.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // A Menu key-down is consumed here without being dispatched; the key-up and all other keys
        // are dispatched normally.
        return (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) || super.dispatchKeyEvent(event);
    }

    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Back goes first to fragment back stacks, then to the subclass hook, and falls back to
        // the default only if neither consumed it.
        if (!onBackPressed(fm) && !handleOnBackPressed())
            super.onBackPressed();
    }

    protected void onStart() {
        // onActivityStart is also called from onResume, so DalreTra gets it at both stages.
        DalreTra.onActivityStart(this);
        super.onStart();
        if (getScreenName() != null)
            DalreTra.trackScreen(getScreenName());
        mStarted = true;
    }

    protected void onResume() {
        DalreTra.onActivityStart(this);
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Deferred listeners run here, after the resume has completed, rather than in onResume.
        callOnResumeListeners();
    }

    @Override
    protected void onStop() {
        mStarted = false;
        super.onStop();
        DalreTra.onActivityStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null)
            FcmListenerService.onMessageOpened(intent);
    }

    /**
     * Override to set screen name in screens
     *
     * @return name of screen reported on start
     */
    public String getScreenName() {
        // Returning null skips screen tracking in onStart.
        return null;
    }

    public final boolean isStarted() {
        return mStarted;
    }

    public final boolean isActive() {
        return mResumed;
    }

    /**
     * Shows a Snackbar message; subclasses provide the actual display.
     *
     * @param msg      text displayed in the message
     * @param callback action listener for the caption, may be {@code null}
     */
    public void showSnackbar(int duration, String msg, String caption, View.OnClickListener callback) {
        // Defaults to a non-modal snackbar.
        showSnackbar(duration, msg, false, caption, callback);
    }

    public void showSnackbar(int duration, String msg, boolean modal, String caption, View.OnClickListener callback) {
    }

    public void dismissSnackbar() {
    }

    public void setSnackbarText(String text) {
    }

    public void addOnResumeListener(@NonNull Runnable runnable) {
        // When already resumed, the runnable runs immediately on the caller's thread; otherwise it
        // waits for the next onPostResume.
        if (mResumed) {
            runnable.run();
        } else {
            if (mOnResumeListeners == null)
                mOnResumeListeners = new ArrayList<>();
            mOnResumeListeners.add(runnable);
        }
    }

    /**
     * Recurses depth first through visible fragments, newest first, so the innermost child back
     * stack is popped before this manager's own.
     */
    public boolean onBackPressed(FragmentManager fm) {
        if (fm != null) {
            List<Fragment> fragList = fm.getFragments();
            if (fragList != null && fragList.size() > 0) {
                for (int i = fragList.size() - 1; i >= 0; --i) {
                    Fragment frag = fragList.get(i);
                    if (frag != null && frag.isVisible() && onBackPressed(frag.getChildFragmentManager()))
                        return true;
                }
            }
            if (fm.getBackStackEntryCount() > 0) {
                // If the entry just below the top is named "shadowFragment", it is popped too; for
                // example, stack [A, shadowFragment, B] becomes [A] in one press.
                if (fm.getBackStackEntryCount() > 1 && "shadowFragment".equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName()))
                    fm.popBackStack();
                fm.popBackStack();
                return true;
            }
        }

        return false;
    }

    /**
     * Completion is reported asynchronously. If all permissions are held, onCompleted is posted to
     * the main thread; an unknown code gets onError(null). Otherwise the callback is stored and
     * invoked from onRequestPermissionsResult.
     */
    public void checkPermission(final int permission, final ru.dalretra.android.support.Callback callback) {
        final String[] permissions = getPermissions(permission);
        if (permissions != null) {
            for (String p : permissions) {
                // Stops at the first missing permission but then requests the whole group for that
                // code.
                if (!ZenUtils.checkSelfPermission(this, p)) {
                    if (callback != null) {
                        if (mPermissionListeners[permission - 30] == null)
                            mPermissionListeners[permission - 30] = new ArrayList<>();
                        mPermissionListeners[permission - 30].add(callback);
                    }

                    // When a rationale is due, the request is not sent now; the rationale flow
                    // sends it after its dialog completes.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                        if (mPermissionRationaleRequests == null)
                            mPermissionRationaleRequests = new LinkedHashSet<>();
                        mPermissionRationaleRequests.add(permission);
                        showRequestPermissionRationale();
                    } else ActivityCompat.requestPermissions(this, permissions, permission);

                    return;
                }
            }

            if (callback != null) {
                DalreTra.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted();
                    }
                });
            }
        } else if (callback != null) {
            DalreTra.getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null);
                }
            });
        }
    }

    protected void showRequestPermissionRationale(int permission, @NonNull ru.dalretra.android.support.Callback callback) {
        // A dialog appears only for location or system-alert, and only if more than 1209600
        // seconds (14 × 86400) have passed since the last one. A missing key reads as 0, so the
        // first time always qualifies. Other codes complete at once, so their request follows
        // immediately.
        boolean showRequestPermissionRationale = (permission == PERMISSION_LOCATION || permission == PERMISSION_SYSTEM_ALERT) &&
                DalreTra.getPreferences().getLong(PERMISSION_RATIONALE_SHOWN, 0) - ZenDate.getUnixTimestamp() < -1209600L; //14 days;

        if (!showRequestPermissionRationale) {
            callback.onCompleted();
        } else {
            // The timestamp is saved before the alert, so any call within the next 14 days skips
            // the dialog.
            DalreTra.getPreferences().edit().putLong(PERMISSION_RATIONALE_SHOWN, ZenDate.getUnixTimestamp()).apply();
            ZenUtils.alert(null, ZenUtils.getString(R.string.permission_rationale), callback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permission, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Codes this class does not map go straight to super.
        if (getPermissions(permission) == null) {
            super.onRequestPermissionsResult(permission, permissions, grantResults);
            return;
        }

        ArrayList<ru.dalretra.android.support.Callback> callbacks = mPermissionListeners[permission - 30];
        if (callbacks != null) {
            // The slot is cleared before the callbacks run, so a callback that calls
            // checkPermission again registers in a fresh list.
            mPermissionListeners[permission - 30] = null;
            for (ru.dalretra.android.support.Callback callback : callbacks) {
                // Only the first grant result decides the outcome for the whole group; an empty
                // array, as from a cancelled request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    callback.onCompleted();
                else
                    callback.onError(null);
            }
        }

        if (permission == PERMISSION_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            LocationUtils.onPermissionsGranted();

        // The code leaves the rationale queue whether it was granted or denied.
        if (mPermissionRationaleRequests != null)
            mPermissionRationaleRequests.remove(permission);

        // If this result ends the active flow and its dialog has already completed, the flow is
        // cleared and the next queued code starts. A dialog that is still showing is left alone.
        if (mPermissionRationale != null && mPermissionRationale == permission && !mPermissionRationaleShown) {
            mPermissionRationale = null;
            showRequestPermissionRationale();
        }

        super.onRequestPermissionsResult(permission, permissions, grantResults);
    }

    protected void callOnResumeListeners() {
        if (mOnResumeListeners != null) {
            // The list is detached before iterating, so runnables added during the loop go into a
            // new list instead of the one being iterated.
            ArrayList<Runnable> listeners = mOnResumeListeners;
            mOnResumeListeners = null;

            for (Runnable listener : listeners)
                listener.run();
        }
    }

    protected boolean handleOnBackPressed() {
        return false;
    }

    /**
     * Returns null for unknown codes; callers use this as the validity check.
     */
    private static String[] getPermissions(int permission) {
        switch (permission) {
            case PERMISSION_SMS:
                return new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};
            case PERMISSION_LOCATION:
                return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            case PERMISSION_SYSTEM_ALERT:
                return new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW};
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case PERMISSION_CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            default:
                return null;
        }
    }

    private void showRequestPermissionRationale() {
        // Only one rationale flow runs at a time; calls during an active flow do nothing, and
        // their codes stay queued.
        if (mPermissionRationale == null) {
            mPermissionRationaleShown = false;
            // Takes the oldest queued code without removing it; onRequestPermissionsResult removes
            // it once the result arrives.
            mPermissionRationale = mPermissionRationaleRequests != null && mPermissionRationaleRequests.size() > 0 ? mPermissionRationaleRequests.iterator().next() : null;
            if (mPermissionRationale != null) {
                mPermissionRationaleShown = true;
                showRequestPermissionRationale(mPermissionRationale, new ru.dalretra.android.support.Callback() {
                    @Override
                    public void onCompleted(Object... arguments) {
                        mPermissionRationaleShown = false;
                        // Reads mPermissionRationale when the dialog completes, which is still the
                        // code chosen above because the result handler clears it only after the
                        // dialog is done.
                        ActivityCompat.requestPermissions(ZenActivity.this, getPermissions(mPermissionRationale), mPermissionRationale);
                    }
                });
            }
        }
    }

    public FirebaseAnalytics getAnalytics() {
        return mFirebaseAnalytics;
    }
}
