package ru.dalretra.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.g0_2;
import androidx.fragment.app.x_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.m_2;

import java.util.ArrayList;

import viewmodel.ViewModelRegistry;
import activity.host.BaseActivity;
import activity.host.ToolbarActivity;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.support.ValuePredicate;
import ru.dalretra.android.support.QueuedCallback;
import uc.EntityClass;

/**
 * Base fragment that queues actions until the fragment is started or resumed, runs finish actions
 * once, and restores the toolbar title on resume.
 */
public abstract class BaseZenFragment extends androidx.fragment.app.e_2 {

    public static abstract class Arguments extends DalreTra.DalreTraEvent2 {
        public String title;
    }

    protected Menu optionsMenu;
    protected Toolbar toolbar;

    /**
     * Kept so the tag can be applied again whenever the view is recreated.
     */
    private Object viewTag;

    private ArrayList<Runnable> finishActions;
    private ArrayList<Runnable> resumeActions;
    private ArrayList<Runnable> startActions;

    private ArrayList<QueuedCallback> resultCallbacks;
    private ValuePredicate backPressHandler;
    private EntityClass subscription;

    protected BaseActivity host;
    private boolean resumed;
    private boolean started;

    protected String pendingTitle;
    protected boolean restoreTitleOnResume = true;
    protected boolean defaultVisible = true;
    protected boolean retainSubscription = false;

    /**
     * Control supercalls from derived classes.<br/>
     * Optionally use in direct subclasses to skip framework behavior.
     */
    protected boolean skipSuperCalls = false;

    public BaseZenFragment() {
        J5(false);
    }

    /**
     * Replaces fragment in specified container
     * @param fragmentManager target fragment manager
     * @param newFragment new fragment to show
     * @param contentFrameId container id
     * @param enterAnim 1 fade, 2 slide from bottom, 3 slide from right, other values keep the default
     * @param addToBackStack <code>true</code> to add transaction to backstack
     */
    public static void replaceFragment(x_2 fragmentManager, BaseZenFragment newFragment, int contentFrameId, int enterAnim, boolean addToBackStack) {
        final androidx.fragment.app.x_2 oldFragmentManager;
        // A fragment that is already added is detached from its current manager first. Re-adding
        // it to the same manager does nothing.
        if (newFragment.I3()) {
            if (newFragment.m3() != null)
                oldFragmentManager = newFragment.m3().Y2();
            else
                oldFragmentManager = newFragment.n3();
        } else {
            oldFragmentManager = null;
        }
        if (oldFragmentManager != null) {
            if (oldFragmentManager == fragmentManager) {
                // same fragment manager, do not re-add fragment
                return;
            } else {
                // move to new fragment manager
                oldFragmentManager.p().q(newFragment).i();
                // Runs the removal immediately so the fragment is free before it is added to the
                // new manager.
                oldFragmentManager.f0();
            }
        }

        // Fragments in dialog mode are shown as dialogs. The container and animation arguments are
        // then ignored.
        if (newFragment.B5()) {
            newFragment.N5(fragmentManager, null);
        } else {
            androidx.fragment.app.g0_2 ft = fragmentManager.p();
            if (enterAnim == 1) {
                ft.u(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            } else if (enterAnim == 2) {
                ft.u(R.anim.slide_from_bottom, R.anim.slide_to_bottom, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            } else if (enterAnim == 3) {
                ft.u(R.anim.slide_from_right, R.anim.slide_to_right, R.anim.slide_from_right, R.anim.slide_to_right);
            } // else - system default
            ft.b(contentFrameId, newFragment);
            if (addToBackStack)
                ft.g(newFragment.getClass().getName());
            ft.j();
        }
    }

    /**
     * The dialog sits at the bottom of the window. Back presses reach the default handling only
     * when the back press handler declines them.
     */
    @Override
    public Dialog D5(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(T2(), C5()) {
            @Override
            public void onBackPressed() {
                if (!isBackHandled()) {
                    super.onBackPressed();
                }
            }
        };
        //noinspection ConstantConditions
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(wmlp);
        return dialog;
    }

    @Override
    public void N5(x_2 manager, String tag) {
        g0_2 transaction = manager.p();
        // The dialog is placed on the back stack so Back dismisses it.
        transaction.g(null); // add to back stack without a name
        M5(transaction, tag);
    }

    /**
     * Adds a callback invoked with the results passed to {@link #dispatchResult(Object...)}.
     *
     * @param action action with result
     */
    public void addResultCallback(QueuedCallback action) {
        if (resultCallbacks == null)
            resultCallbacks = new ArrayList<>();
        resultCallbacks
                .add(action);
    }

    /**
     * Adds an action to run when the fragment is destroyed or finishing.
     *
     * @param action action without result
     */
    public void addFinishAction(final Runnable action) {
        if (finishActions == null)
            finishActions = new ArrayList<>();
        finishActions
                .add(action);
    }

    /**
     * Applies the stored tag again and marks the root view with this fragment, unless another
     * owner already tagged it.
     */
    @Override
    public void R3(Bundle savedInstanceState) {
        if (!skipSuperCalls)
            super.R3(savedInstanceState);
        setViewTag(viewTag);
        if (C3() != null && C3().getTag(R.string.view_holder) == null)
            C3().setTag(
                    R.string.view_holder, this);
    }

    public void runWhenStarted(final Runnable action) {
        runWhenStartedOrForced(action, false);
    }

    public void runWhenStartedOrForced(final Runnable action, boolean force) {
        // The action is queued while the fragment is not started, is being removed, or its host is
        // not the current activity. Forced actions are always queued.
        if (force || !started || N3() || getHost() != DalreTra.getCurrentActivity()) {
            if (startActions == null)
                startActions = new ArrayList<>();
            startActions.add(action);
        } else {
            action.run();
        }
    }

    public void runWhenResumed(final Runnable action) {
        runWhenResumedOrForced(action, false);
    }

    @Override
    public void U3(Context context) {
        if (!skipSuperCalls)
            super.U3(context);
        host = (BaseActivity) context;
    }

    public void runWhenResumedOrForced(final Runnable action, boolean force) {
        // Forced actions and those arriving while paused or removing are queued. Otherwise they
        // run now.
        if (force || !isResumed() || N3()) {
            if (resumeActions == null)
                resumeActions = new ArrayList<>();
            resumeActions.add(action);
        } else {
            action.run();
        }
    }

    public void attachToHost() {
        if (getHost() != null)
            getHost().popFragmentStack(n3());
    }

    /**
     * Each callback fires at most once. The list is detached before iterating, so callbacks added
     * during dispatch wait for the next dispatch.
     */
    public void dispatchResult(Object... results) {
        if (resultCallbacks != null) {
            ArrayList<QueuedCallback> resultCallbacks = this.resultCallbacks;
            this.resultCallbacks = null;
            for (QueuedCallback handler : resultCallbacks) {
                handler.onResult(results);
            }
        }
    }

    @Override
    public void X3(Bundle savedInstanceState) {
        // The locale is applied before super so that resources created during creation use it.
        ZenUtils.applyLocale(getActiveHost());

        // Dialog style is fixed as a bottom sheet for every subclass.
        j5(true);
        K5(2, R.style.BottomSheetDialog);

        if (!skipSuperCalls)
            super.X3(savedInstanceState);

        observeLifecycle();
    }

    /**
     * Returns host activity that is active and attached. Fragment may not be attached to current activity.
     *
     * @return Current active activity, may differ from real activity, which contains fragment
     */
    public BaseActivity getActiveHost() {
        BaseActivity baseActivity = DalreTra.getCurrentActivity();
        return baseActivity == null ? getHost() : baseActivity;
    }

    /**
     * Returns host activity
     *
     * @return Current host activity of fragment, may differ from current (active) app activity
     */
    public BaseActivity getHost() {
        if (T2() instanceof BaseActivity)
            return (BaseActivity) T2();
        return host;
    }

    public String getAnalyticsScreen() {
        return null;
    }

    @Override
    public void a4(Menu menu, MenuInflater menuInflater) {
        super.a4(menu, menuInflater);
        // Populates only the first menu, or one that is still empty, so items are not added twice.
        if (optionsMenu == null || optionsMenu.size() == 0) {
            optionsMenu = menu;
            populateMenu(menu, menuInflater);
        }
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isDestroyedOrFinishing() {
        return (T2() != null && T2().isFinishing()) || N3();
    }

    @Override
    public void c4() {
        if (!skipSuperCalls)
            super.c4();
        // Pending resume actions are dropped on destroy and never run. Finish actions still run.
        resumeActions = null;
        runFinishActions();
    }

    public final boolean isResumed() {
        return resumed;
    }

    @Override
    public void d4() {
        super.d4();
        optionsMenu = null;
    }

    @Override
    public void e4() {
        if (!skipSuperCalls)
            super.e4();
        toolbar = null;
    }

    @Override
    public void f4() {
        // Cleared before super so that getHost falls back to null once detached.
        host = null;
        if (!skipSuperCalls)
            super.f4();
    }

    public boolean isBackHandled() {
        return backPressHandler != null && backPressHandler.test(this);
    }

    public void populateMenu(Menu menu, MenuInflater menuInflater) {
    }

    protected void addSubscription(Object key) {
        ViewModelRegistry.INSTANCE.put(key);
    }

    protected void observeLifecycle() {
        this.G2()
                .a((androidx.lifecycle.j_2) (newOwner, event) -> onLifecycleChanged(newOwner, event));
    }

    private void onLifecycleChanged(m_2 owner, Lifecycle.Event event) {
        // The subscription is released on final destruction only. A configuration change or
        // retainSubscription keeps it.
        if (event == Lifecycle.Event.ON_DESTROY && !retainSubscription && subscription != null) {
            if (host != null && !host.isChangingConfigurations()) {
                ViewModelRegistry.INSTANCE.remove(subscription);
            }
        }
    }

    private void runFinishActions() {
        if (finishActions != null) {
            ArrayList<Runnable> finishActions = this.finishActions;
            this.finishActions = null;
            for (final Runnable action : finishActions) {
                action.run();
            }
        }
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onReadyForDisplay() {
    }

    /**
     * Hook for subclasses; does nothing by default.
     *
     * @param visible new visibility state of fragment
     */
    public void onVisibilityChanged(boolean visible) {
    }

    public void setBackPressHandler(ValuePredicate func) {
        backPressHandler = func;
    }

    /**
     * The title is stored even when the fragment is not resumed, so the next resume applies it.
     */
    public void setTitleText(String title) {
        if (isResumed()) {
            ToolbarActivity host = (ToolbarActivity) getHost();
            if (host != null) {
                if (toolbar != null)
                    toolbar.setTitle(title);
                else
                    host.setToolbarTitle(title);
            }
        }
        this.pendingTitle = title;
    }

    @Override
    public void n4() {
        started = false;
        if (!skipSuperCalls)
            super.n4();
    }

    public void setViewTag(Object tag) {
        this.viewTag = tag;
        if (C3() != null)
            C3().setTag(viewTag);
    }

    /**
     * When <code>true</code>, the main navigation of {@link MainActivity} is hidden while this fragment is resumed.
     */
    public boolean hasMainNavigation() {
        return false;
    }

    public void replaceFragmentIn(androidx.fragment.app.x_2 manager, final int containerId, int anim, boolean addToBackStack) {
        replaceFragment(manager, this, containerId, anim, addToBackStack);
    }

    @Override
    public void s4() {
        if (!skipSuperCalls)
            super.s4();
        // Set before draining so actions queued during the drain run immediately instead of being
        // stranded.
        started = true;
        if (startActions != null) {
            ArrayList<Runnable> startActions = this.startActions;
            this.startActions = null;
            for (final Runnable action : startActions) {
                action.run();
            }
        }
    }

    @Override
    public void u4() {
        if (!skipSuperCalls)
            super.u4();
        if (hasMainNavigation() && getHost() instanceof MainActivity) {
            ((MainActivity) getHost()).setMainNavigationVisible(false);
        }
        if (restoreTitleOnResume && getHost() instanceof ToolbarActivity) {
            ToolbarActivity host = (ToolbarActivity) getHost();
            host.showToolbar();
            if (pendingTitle != null) {
                if (toolbar != null)
                    toolbar.setTitle(pendingTitle);
                else
                    host.setToolbarTitle(pendingTitle);
            }
        }
        if (getAnalyticsScreen() != null)
            DalreTra.trackScreen(getAnalyticsScreen());

        if (A5() != null && C5() == R.style.BottomSheetDialog) {
            A5().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Marked resumed before running actions for the same reason as on start.
        resumed = true;
        if (resumeActions != null) {
            ArrayList<Runnable> resumeActions = this.resumeActions;
            this.resumeActions = null;
            for (final Runnable action : resumeActions) {
                action.run();
            }
        }
    }

    @Override
    public void v4() {
        resumed = false;
        if (!skipSuperCalls)
            super.v4();
        if (hasMainNavigation() && getHost() instanceof MainActivity) {
            ((MainActivity) getHost()).setMainNavigationVisible(true);
        }
        // Finish actions run on pause when the fragment is being removed or the activity is
        // finishing, in case destroy comes later. They are cleared after running, so they run only
        // once.
        if (isDestroyedOrFinishing())
            runFinishActions();
    }

    @Override
    public void w4(View view, Bundle savedInstanceState) {
        if (view != null && view.getLayoutParams() == null)
            // make default params if none were provided by inflater
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        if (!skipSuperCalls)
            super.w4(view, savedInstanceState);
    }

    @Override
    public void x4(Bundle outState) {
        if (!skipSuperCalls)
            super.x4(outState);
    }
}
