package ru.dalretra.android.activities;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;

import ru.dalretra.android.AlarmReceiver;
import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.sms.SMSReceiver;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.Searchable;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.KeyboardDetectorRelativeLayout;
import ru.dalretra.android.widget.KeyboardDetectorRelativeLayout.KeyboardStateChangedListener;

/**
 * Base activity that defers subclass lifecycle hooks until its own onCreate has finished, tracked
 * by mMigrated.
 */
public abstract class ToolbarActivity extends ZenActivity {

    private boolean mMigrated = false;

    protected Toolbar mToolbar;
    protected View mToolbarContent;

    protected Searchable mSearchable;

    private ArrayList<KeyboardStateChangedListener> mKeyboardListeners;

    public void addKeyboardStateChangedListener(KeyboardStateChangedListener listener) {
        if (mKeyboardListeners == null) mKeyboardListeners = new ArrayList<>();
        mKeyboardListeners.add(listener);
    }

    public void removeKeyboardStateChangedListener(KeyboardStateChangedListener listener) {
        if (mKeyboardListeners != null) mKeyboardListeners.remove(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, registering a new receiver on the application context on
        // each activity creation.
        registerSmsReceiver();
        Profile.load();
        super.onCreate(savedInstanceState);
        DalreTra.startUxCamSessionIfNeeded();
        AlarmReceiver.register(getApplicationContext());
        SMSReceiver.register(getApplicationContext());

        SearchManager sm = (SearchManager) getSystemService(SEARCH_SERVICE);
        sm.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mSearchable != null)
                    try {
                        mSearchable.onSearchDismiss();
                    } catch (Exception e) {
                        // Errors from the search handler are swallowed so dismissing search cannot
                        // crash.
                        return;
                    }
            }
        });
        initLayout();
        initToolbar();

        // Forward keyboard visibility changes of the modal frame to the registered listeners
        View modal = findViewById(R.id.modal_frame);
        if (modal != null && modal instanceof KeyboardDetectorRelativeLayout)
            ((KeyboardDetectorRelativeLayout) modal).addKeyboardStateChangedListener(new KeyboardStateChangedListener() {
                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    DalreTra.isKeyboardVisible = true;
                    if (mKeyboardListeners != null && !mKeyboardListeners.isEmpty()) {
                        // The listeners are copied so that one can add or remove listeners while
                        // being notified.
                        ArrayList<KeyboardStateChangedListener> list = new ArrayList<>(mKeyboardListeners.size());
                        list.addAll(mKeyboardListeners);
                        for (KeyboardStateChangedListener listener : list)
                            if (listener != null) listener.onKeyboardShown(keyboardHeight);
                    }
                }

                @Override
                public void onKeyboardHidden() {
                    DalreTra.isKeyboardVisible = false;
                    if (mKeyboardListeners != null && !mKeyboardListeners.isEmpty()) {
                        ArrayList<KeyboardStateChangedListener> list = new ArrayList<>(mKeyboardListeners.size());
                        list.addAll(mKeyboardListeners);
                        for (KeyboardStateChangedListener listener : list)
                            if (listener != null) listener.onKeyboardHidden();
                    }
                }
            });
        // Set only after layout and toolbar exist; onStart and onResume skip subclass hooks until
        // then.
        mMigrated = true;
        performOnCreate();
    }

    protected void initLayout() {
    }

    protected void initToolbar() {
        // An action bar already supplied by the theme is left in place.
        if (getSupportActionBar() == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolbar != null) {
                mToolbar.setFocusable(false);
                mToolbarContent = findViewById(R.id.toolbar_content);
                setSupportActionBar(mToolbar);
                getSupportActionBar().setTitle(null);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mMigrated) performOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMigrated) performOnResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A chosen search suggestion arrives here; the last path segment must be a numeric id, or
        // Long.valueOf throws.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                if (mSearchable != null) {
                    Long id = Long.valueOf(uri.getLastPathSegment());
                    mSearchable.onSearchSelect(id);
                }
            }
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public View getToolbarContent() {
        return mToolbarContent;
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setDisplayBackItem(boolean value) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(value);
    }

    /**
     * mResumed is masked until setup is done, so the listener is queued and not run at once; the
     * real value is then restored.
     */
    @Override
    public void addOnResumeListener(@NonNull Runnable listener) {
        boolean wasResumed = mResumed;
        mResumed = wasResumed && mMigrated;
        super.addOnResumeListener(listener);
        mResumed = wasResumed;
    }

    @Override
    protected void callOnResumeListeners() {
        if (mMigrated && mResumed) super.callOnResumeListeners();
    }

    protected void performOnCreate() {
    }

    protected void performOnStart() {
    }

    protected void performOnResume() {
    }

    private void registerSmsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Highest priority, so this receiver gets the SMS broadcast ahead of lower-priority
        // receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);

        SMSReceiver mSMSreceiver = new SMSReceiver();
        getApplicationContext().registerReceiver(mSMSreceiver, intentFilter);
    }

    @Override
    public boolean onSearchRequested() {
        // The system search opens only when a Searchable is set and accepts the request.
        return mSearchable != null && mSearchable.onSearchRequested() && super.onSearchRequested();
    }

    public boolean onSearchRequested(Searchable selector) {
        mSearchable = selector;
        return onSearchRequested();
    }

    public ContentProvider getActiveSearchSuggestProvider() {
        return mSearchable != null ? mSearchable.getSuggestProvider() : null;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the custom keyboard, if shown, and does not leave the screen.
        if (!ZenUtils.hideCustomKeyboard(this)) {
            super.onBackPressed();
        } else {
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
        }
    }
}
