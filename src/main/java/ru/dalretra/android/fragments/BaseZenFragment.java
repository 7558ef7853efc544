/*
 * Base for screens that can be embedded in a container or shown as a bottom-anchored dialog; the
 * constructor makes embedded display the default. It queues actions until the fragment reaches a
 * lifecycle point, collects result callbacks that fire once, and runs finish actions once when it
 * is destroyed or leaves for good. While visible it also manages the host's toolbar title, bottom
 * navigation bar, screen tracking and the dialog back press. It removes a registry subscription
 * when destroyed unless the activity is only changing configuration.
 */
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
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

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
import kotlin.reflect.KClass;

public abstract class BaseZenFragment extends androidx.fragment.app.DialogFragment {

    public static abstract class Arguments extends DalreTra.Subscriber {
        public String title;
    }

    protected Menu optionsMenu;
    protected Toolbar toolbar;

    /**
     * Kept so that a tag set before the view exists is applied in onActivityCreated.
     */
    private Object viewTag;

    /**
     * Each queue is created lazily and swapped to null before it is run, so every queued action
     * runs at most once.
     */
    private ArrayList<Runnable> finishActions;
    private ArrayList<Runnable> resumeActions;
    private ArrayList<Runnable> startActions;

    private ArrayList<QueuedCallback> resultCallbacks;
    private ValuePredicate backPressHandler;
    /**
     * Removed from ViewModelRegistry on ON_DESTROY when non-null and retainSubscription is false.
     */
    private KClass subscription;

    protected BaseActivity host;
    /**
     * Set true at the end of onStart and false at the start of onStop; it gates runWhenResumed and
     * immediate title updates.
     */
    private boolean resumed;
    /**
     * Set true in onResume and false in onPause; it gates runWhenStarted.
     */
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
        setShowsDialog(false);
    }

    /**
     * Replaces fragment in specified container
     * @param fragmentManager target fragment manager
     * @param newFragment new fragment to show
     * @param contentFrameId container id
     * @param enterAnim 1 fade, 2 slide from bottom, 3 slide from right, other values keep the default
     * @param addToBackStack <code>true</code> to add transaction to backstack
     */
    public static void replaceFragment(FragmentManager fragmentManager, BaseZenFragment newFragment, int contentFrameId, int enterAnim, boolean addToBackStack) {
        final androidx.fragment.app.FragmentManager oldFragmentManager;
        // Finds the manager that currently holds the fragment: the parent fragment's child manager
        // for a nested fragment, otherwise its parent manager.
        if (newFragment.isAdded()) {
            if (newFragment.getParentFragment() != null)
                oldFragmentManager = newFragment.getParentFragment().getChildFragmentManager();
            else
                oldFragmentManager = newFragment.getParentFragmentManager();
        } else {
            oldFragmentManager = null;
        }
        if (oldFragmentManager != null) {
            // If the fragment is already in the target manager nothing changes, and the animation
            // and back-stack arguments are ignored.
            if (oldFragmentManager == fragmentManager) {
                // same fragment manager, do not re-add fragment
                return;
            } else {
                // move to new fragment manager
                oldFragmentManager.beginTransaction().remove(newFragment).commit();
                // Runs the removal at once, so the fragment is detached before the new manager
                // adds it; adding a fragment that is still added elsewhere would fail.
                oldFragmentManager.executePendingTransactions();
            }
        }

        // A fragment with getShowsDialog set goes through show, which adds its own unnamed
        // back-stack entry and ignores contentFrameId, enterAnim and addToBackStack.
        if (newFragment.getShowsDialog()) {
            newFragment.show(fragmentManager, null);
        } else {
            androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            if (enterAnim == 1) {
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            } else if (enterAnim == 2) {
                ft.setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            } else if (enterAnim == 3) {
                ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_right, R.anim.slide_from_right, R.anim.slide_to_right);
            } // else - system default
            // Adds on top of the container's current content without removing it; the back-stack
            // entry is named after the fragment's class.
            ft.add(contentFrameId, newFragment);
            if (addToBackStack)
                ft.addToBackStack(newFragment.getClass().getName());
            // Committing with state loss allowed lets this run after the host has saved its state,
            // but the transaction may be lost if the activity is restored.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // The back press closes the dialog only when no handler is set or the handler's
                // predicate returns false for this fragment.
                if (!isBackHandled()) {
                    super.onBackPressed();
                }
            }
        };
        //noinspection ConstantConditions
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Anchors the dialog window to the bottom of the screen; onStart widens it to full width
        // for the bottom sheet theme.
        wmlp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(wmlp);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        // Putting the dialog on the back stack makes the system back press pop it like any other
        // back-stack transaction.
        transaction.addToBackStack(null); // add to back stack without a name
        show(transaction, tag);
    }

    /**
     * Adds a callback invoked with the results passed to {@link #dispatchResult(Object...)}.
     *
     * @param action action with result
     */
    public void addResultCallback(QueuedCallback action) {
        // Callbacks accumulate until the next dispatchResult, which consumes them all.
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs the base behaviour before reapplying the stored tag, so a tag set before the view
        // existed reaches it now.
        if (!skipSuperCalls)
            super.onActivityCreated(savedInstanceState);
        setViewTag(viewTag);
        // Also registers the fragment under the view_holder key, without replacing one already
        // there, so code holding only the view can find its fragment.
        if (getView() != null && getView().getTag(R.string.view_holder) == null)
            getView().setTag(
                    R.string.view_holder, this);
    }

    public void runWhenStarted(final Runnable action) {
        runWhenStartedOrForced(action, false);
    }

    public void runWhenStartedOrForced(final Runnable action, boolean force) {
        // Queues when forced, outside the onResume-to-onPause window, while being removed, or when
        // the host is not the app's current activity; queued actions run at the next onResume.
        // Otherwise the action runs at once on the caller's thread.
        if (force || !started || isRemoving() || getHostActivity() != DalreTra.getCurrentActivity()) {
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
    public void onAttach(Context context) {
        if (!skipSuperCalls)
            super.onAttach(context);
        // The attaching context must be a BaseActivity; any other context makes this cast throw
        // ClassCastException.
        host = (BaseActivity) context;
    }

    public void runWhenResumedOrForced(final Runnable action, boolean force) {
        // Queued actions run at the end of the next onStart; onDestroy drops any that are still
        // waiting.
        if (force || !resumed || isRemoving()) {
            if (resumeActions == null)
                resumeActions = new ArrayList<>();
            resumeActions.add(action);
        } else {
            action.run();
        }
    }

    public void attachToHost() {
        // Asks the host activity to pop the back stack of the manager that holds this fragment.
        if (getHostActivity() != null)
            getHostActivity().popFragmentStack(getParentFragmentManager());
    }

    public void dispatchResult(Object... results) {
        if (resultCallbacks != null) {
            // Detaches the list before calling it, so each callback gets one result; callbacks
            // added during dispatch wait for the next call, and a nested dispatchResult finds no
            // list.
            ArrayList<QueuedCallback> resultCallbacks = this.resultCallbacks;
            this.resultCallbacks = null;
            for (QueuedCallback handler : resultCallbacks) {
                handler.onResult(results);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies the locale through the active host before the base onCreate, so views built
        // later use it.
        ZenUtils.applyLocale(getActiveHost());

        setHasOptionsMenu(true);
        // Setting the style here makes the getTheme check in onStart recognise dialogs with the
        // bottom sheet theme.
        setStyle(2, R.style.BottomSheetDialog);

        if (!skipSuperCalls)
            super.onCreate(savedInstanceState);

        // Registered in onCreate so the observer receives ON_DESTROY when this fragment is
        // destroyed.
        observeLifecycle();
    }

    /**
     * Returns host activity that is active and attached. Fragment may not be attached to current activity.
     *
     * @return Current active activity, may differ from real activity, which contains fragment
     */
    public BaseActivity getActiveHost() {
        BaseActivity baseActivity = DalreTra.getCurrentActivity();
        // Prefers the app's current activity and falls back to the fragment's own host when there
        // is none.
        return baseActivity == null ? getHostActivity() : baseActivity;
    }

    /**
     * Returns host activity
     *
     * @return Current host activity of fragment, may differ from current (active) app activity
     */
    public BaseActivity getHostActivity() {
        // Uses the attached activity when it is a BaseActivity, otherwise the host kept from
        // onAttach, which is null after onDetach.
        if (getActivity() instanceof BaseActivity)
            return (BaseActivity) getActivity();
        return host;
    }

    /** The host activity as a context; the fragment's own context while it has no host. */
    public Context getHostContext() {
        BaseActivity host = getHostActivity();
        return host != null ? host : getContext();
    }

    public String getAnalyticsScreen() {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Populates the menu only when none is stored or the stored menu is empty;
        // onDestroyOptionsMenu clears the reference so a new menu is populated again.
        if (optionsMenu == null || optionsMenu.size() == 0) {
            optionsMenu = menu;
            populateMenu(menu, menuInflater);
        }
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isDestroyedOrFinishing() {
        // True when the host activity is finishing or the fragment is being removed, which tells a
        // plain stop apart from leaving for good.
        return (getActivity() != null && getActivity().isFinishing()) || isRemoving();
    }

    @Override
    public void onDestroy() {
        if (!skipSuperCalls)
            super.onDestroy();
        // Pending resume actions are dropped rather than run, because the fragment will never
        // start again.
        resumeActions = null;
        // Finish actions may already have run in onStop; the list is nulled there, so each action
        // runs once whichever path comes first.
        runFinishActions();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        optionsMenu = null;
    }

    @Override
    public void onDestroyView() {
        if (!skipSuperCalls)
            super.onDestroyView();
        toolbar = null;
    }

    @Override
    public void onDetach() {
        // Cleared before the base call, so getHostActivity returns null from here unless the
        // activity is still attached as a BaseActivity.
        host = null;
        if (!skipSuperCalls)
            super.onDetach();
    }

    public boolean isBackHandled() {
        // The predicate receives this fragment; with no predicate set the back press is never
        // consumed.
        return backPressHandler != null && backPressHandler.test(this);
    }

    public void populateMenu(Menu menu, MenuInflater menuInflater) {
    }

    protected void addSubscription(Object key) {
        ViewModelRegistry.INSTANCE.put(key);
    }

    protected void observeLifecycle() {
        this.getLifecycle()
                .addObserver((androidx.lifecycle.LifecycleEventObserver) (newOwner, event) -> onLifecycleChanged(newOwner, event));
    }

    private void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY && !retainSubscription && subscription != null) {
            // A host that is changing configuration keeps the registry entry for the recreated
            // screen; with no host, nothing is removed.
            if (host != null && !host.isChangingConfigurations()) {
                ViewModelRegistry.INSTANCE.remove(subscription);
            }
        }
    }

    private void runFinishActions() {
        if (finishActions != null) {
            // Swaps the list to null before running it, so a second call from onStop or onDestroy
            // finds nothing to run.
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

    public void setTitleText(String title) {
        // The toolbar is updated at once only between onStart and onStop; the title is always
        // stored, so the next onStart applies it.
        if (resumed) {
            // Once resumed, the host must be a ToolbarActivity, or this cast throws
            // ClassCastException.
            ToolbarActivity host = (ToolbarActivity) getHostActivity();
            if (host != null) {
                if (toolbar != null)
                    toolbar.setTitle(title);
                else
                    host.setActionBarTitle(title);
            }
        }
        this.pendingTitle = title;
    }

    @Override
    public void onPause() {
        // Cleared here so actions passed to runWhenStarted after this point wait for the next
        // onResume.
        started = false;
        if (!skipSuperCalls)
            super.onPause();
    }

    public void setViewTag(Object tag) {
        this.viewTag = tag;
        // Before the view exists the tag is only stored; onActivityCreated applies it later.
        if (getView() != null)
            getView().setTag(viewTag);
    }

    /**
     * When <code>true</code>, the main navigation of {@link MainActivity} is hidden while this fragment is resumed.
     */
    public boolean hasMainNavigation() {
        return false;
    }

    public void replaceFragmentIn(androidx.fragment.app.FragmentManager manager, final int containerId, int anim, boolean addToBackStack) {
        replaceFragment(manager, this, containerId, anim, addToBackStack);
    }

    @Override
    public void onResume() {
        if (!skipSuperCalls)
            super.onResume();
        // Set after the base call, so actions drained below see the fragment as started and run
        // nested runWhenStarted calls at once.
        started = true;
        if (startActions != null) {
            // Works on a detached copy, so actions queued while these run wait for the next
            // onResume instead of changing the list being iterated.
            ArrayList<Runnable> startActions = this.startActions;
            this.startActions = null;
            for (final Runnable action : startActions) {
                action.run();
            }
        }
    }

    @Override
    public void onStart() {
        if (!skipSuperCalls)
            super.onStart();
        // Hides the MainActivity bottom bar while this fragment is visible; onStop shows it again.
        if (hasMainNavigation() && getHostActivity() instanceof MainActivity) {
            ((MainActivity) getHostActivity()).setBottomBarVisible(false);
        }
        // Shows the toolbar and reapplies the last title, preferring the fragment's own toolbar
        // over the activity action bar.
        if (restoreTitleOnResume && getHostActivity() instanceof ToolbarActivity) {
            ToolbarActivity host = (ToolbarActivity) getHostActivity();
            host.showToolbar();
            if (pendingTitle != null) {
                if (toolbar != null)
                    toolbar.setTitle(pendingTitle);
                else
                    host.setActionBarTitle(pendingTitle);
            }
        }
        if (getAnalyticsScreen() != null)
            DalreTra.trackScreen(getAnalyticsScreen());

        // Only dialogs that use the bottom sheet theme are widened to full width and wrap their
        // content height.
        if (getDialog() != null && getTheme() == R.style.BottomSheetDialog) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Set before the queue is drained, so actions that call runWhenResumed again run at once.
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
    public void onStop() {
        // Cleared before anything else, so title updates made during stopping no longer touch the
        // toolbar.
        resumed = false;
        if (!skipSuperCalls)
            super.onStop();
        if (hasMainNavigation() && getHostActivity() instanceof MainActivity) {
            ((MainActivity) getHostActivity()).setBottomBarVisible(true);
        }
        // Runs finish actions early when the fragment is leaving for good, instead of waiting for
        // onDestroy.
        if (isDestroyedOrFinishing())
            runFinishActions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // An inflated root with no layout parameters gets match-parent size in both directions
        // before the base runs.
        if (view != null && view.getLayoutParams() == null)
            // make default params if none were provided by inflater
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        if (!skipSuperCalls)
            super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle outState) {
        if (!skipSuperCalls)
            super.onViewStateRestored(outState);
    }
}
