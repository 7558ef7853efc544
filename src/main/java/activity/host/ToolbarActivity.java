/*
 * Extends the base screen with toolbar setup, search through a ProviderHost navigator, and
 * delivery of soft keyboard show and hide events to registered listeners. onCreate runs a fixed
 * sequence: session cache, base creation, notification scheduling, search dismiss handling, the
 * beforeToolbarInit and initToolbar hooks, and keyboard detection. It then sets initialized and
 * calls onAfterCreate. Until initialized is set, queued tasks are held back, while onResumed and
 * the auth check in onStart are skipped.
 */
package activity.host;

import app.screens.PinCodeFragment;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import kotlinx.coroutines.Dispatchers;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.domain.auth.AuthCheckDelegate;
import ru.dalretra.android.fragments.BaseZenFragment;
import ru.dalretra.android.infrastructure.notification.NotificationWorker;
import ru.dalretra.android.support.ProviderHost;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.KeyboardDetectorRelativeLayout;

import app.notification.NotificationHelper;

public abstract class ToolbarActivity extends BaseActivity {

    public AuthCheckDelegate authCheckDelegate = new AuthCheckDelegate(Dispatchers.getMain());

    /**
     * Источник ContentProvider для активити и обработчик поиска
     */
    protected ProviderHost navigator;

    protected Toolbar toolbar;
    protected View toolbarContent;

    private boolean initialized = false;

    // Пока onCreate не завершен, задачи откладываются, даже если активити уже в состоянии resume
    @Override
    public void runWhenResumed(Runnable runnable) {
        // Masks resumed with initialized so the base queues the task instead of running it, then
        // restores the real value. For example, resumed true and initialized false gives false, so
        // the runnable waits for a later runPendingTasks.
        boolean resumed = this.resumed;
        this.resumed = this.resumed && initialized;
        super.runWhenResumed(runnable);
        this.resumed = resumed;
    }

    @Override
    protected void runPendingTasks() {
        // Draining needs both flags; otherwise the queue stays for the next onPostResume.
        if (initialized && resumed) {
            super.runPendingTasks();
        }
    }

    @Override
    public boolean popFragmentStack(FragmentManager fragmentManager) {
        // The base recursion calls this method virtually, so the same check also runs on each
        // child manager it visits. When the modal frame holds a PinCodeFragment, that fragment
        // sees back first, and if it reports it handled it, no stack is popped.
        Fragment topFragment = fragmentManager.findFragmentById(R.id.modal_frame);
        if (topFragment instanceof PinCodeFragment) {
            return ((BaseZenFragment) topFragment).isBackHandled() || super.popFragmentStack(fragmentManager);
        }
        return super.popFragmentStack(fragmentManager);
    }

    public void addKeyboardListener(KeyboardDetectorRelativeLayout.KeyboardListener keyboardListener) {
        // The list is created lazily. A listener added twice is notified twice, and each
        // removeKeyboardListener call drops one occurrence.
        if (keyboardListeners == null) { keyboardListeners = new ArrayList(); }
        keyboardListeners.add(keyboardListener);
    }

    public ContentProvider getContentProvider() {
        return navigator != null ? navigator.getProvider() : null;
    }

    public View getModalFrame() {
        return findViewById(R.id.modal_frame);
    }

    public View getToolbarContent() {
        return toolbarContent;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Вызывается в onCreate перед инициализацией тулбара.
     * Позволяет в дочерних экранах подготовить данные, необходимые для тулбара
     */
    protected void beforeToolbarInit() {
    }

    /**
     * Инициализирует тулбар, если action bar еще не задан
     */
    protected void initToolbar() {
        // Does nothing when an action bar is already set or the layout has no toolbar view,
        // leaving toolbar and toolbarContent null.
        if (getSupportActionBar() == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setFocusable(false);
                toolbar.setElevation(0);
                toolbarContent = findViewById(R.id.toolbar_content);
                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle(null);
                getSupportActionBar().setElevation(0);
            }
        }
    }

    /**
     * Задает navigator и запрашивает поиск
     */
    public boolean startSearch(ProviderHost navigator) {
        // The navigator is stored even when the search is then refused, so later search intents
        // and dismissal still reach it.
        this.navigator = navigator;
        return onSearchRequested();
    }

    /**
     * Метод, вызываемый после полной инициализации тулбара и контента, вызывается по окончании метода onCreate
     */
    protected void onAfterCreate() {
    }

    protected void onResumed() {

    }

    protected void onAuthVerified() {

    }

    private ArrayList keyboardListeners;

    public void removeKeyboardListener(KeyboardDetectorRelativeLayout.KeyboardListener keyboardListener) {
        if (keyboardListeners != null) { keyboardListeners.remove(keyboardListener); }
    }

    public void setBackEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void showToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // When hideCustomKeyboard returns true, the back press only closes the keyboard and clears
        // focus, and no fragment is popped.
        if (ZenUtils.hideCustomKeyboard(this)) {
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SessionCache.ensureInitialized();
        super.onCreate(savedInstanceState);
        NotificationWorker.Companion.schedule(getApplicationContext());
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Exceptions from navigator.onReset are swallowed so a failing reset does not propagate
        // out of the dismiss callback.
        searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (navigator != null) {
                    try {
                        navigator.onReset();
                    } catch (Exception ex) {
                    }
                }
            }
        });
        beforeToolbarInit();
        initToolbar();

        View modalFrame = findViewById(R.id.modal_frame);
        // Keyboard events are reported only when modal_frame is a KeyboardDetectorRelativeLayout;
        // otherwise registered listeners are never called.
        if (modalFrame != null && modalFrame instanceof KeyboardDetectorRelativeLayout) {
            KeyboardDetectorRelativeLayout enter = (KeyboardDetectorRelativeLayout) modalFrame;
            enter.addListener(new KeyboardDetectorRelativeLayout.KeyboardListener() {
                @Override
                public void onKeyboardHidden() {
                    // The shared flag is updated before listeners run, so they see the new state.
                    DalreTra.keyboardVisible = false;
                    if (keyboardListeners != null && !keyboardListeners.isEmpty()) {
                        /* Iterate over a copy so that listeners may add or remove themselves during the callback */
                        ArrayList iterableCopy = new ArrayList(keyboardListeners.size());
                        iterableCopy.addAll(keyboardListeners);
                        for (Object listener : iterableCopy) {
                            // Null entries in the list are skipped.
                            if (listener != null) {
                                ((KeyboardDetectorRelativeLayout.KeyboardListener) listener).onKeyboardHidden();
                            }
                        }
                    }
                }

                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    DalreTra.keyboardVisible = true;
                    if (keyboardListeners != null && !keyboardListeners.isEmpty()) {
                        /* Iterate over a copy so that listeners may add or remove themselves during the callback */
                        ArrayList iterableCopy = new ArrayList(keyboardListeners.size());
                        iterableCopy.addAll(keyboardListeners);
                        for (Object listener : iterableCopy) {
                            if (listener != null) {
                                ((KeyboardDetectorRelativeLayout.KeyboardListener) listener).onKeyboardShown(keyboardHeight);
                            }
                        }
                    }
                }
            });
        }
        // Set before onAfterCreate, so tasks queued from that hook are no longer held back by the
        // initialized check.
        initialized = true;
        onAfterCreate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // From here on, getIntent returns this intent.
        setIntent(intent);
        // For a search intent, the last path segment of the data URI is parsed as a Long, so a
        // path ending in 42 selects 42. A non-numeric segment throws NumberFormatException, and a
        // missing URI or navigator leaves the intent ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final Uri uri = intent.getData();
            if (uri != null) {
                if (navigator != null)
                    navigator.onSelected(Long.valueOf(uri.getLastPathSegment()));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initialized) { onResumed(); }
    }

    @Override
    public boolean onSearchRequested() {
        // Short-circuits, so without a navigator or when it declines, the system search is not
        // started and false is returned.
        return navigator != null && navigator.onSearchRequested() && super.onSearchRequested();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NotificationHelper.cancelAllNotifications(this);
        // onAuthVerified goes to the auth delegate as its callback; this is skipped if onCreate
        // never completed.
        if (initialized) { authCheckDelegate.onAuthSucceeded(this::onAuthVerified); }
    }

}
