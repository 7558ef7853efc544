/*
 * Provides a base for screens that are shown either embedded in a container through fragment
 * transactions or as a bottom-anchored dialog, chosen by getShowsDialog, which the constructor
 * sets to false. The static showFragment and hideFragment pick that path and apply one of the
 * animation codes; showFragment first pulls a fragment out of a different manager that already
 * holds it. The lifecycle overrides skip the framework callbacks when mSelfManagedCycle is set,
 * update the host's toolbar title and navigation, report the screen name, and flip the started and
 * active flags. Queued start, resume and done listeners run once, and each list is detached before
 * it is iterated.
 */
package ru.dalretra.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import activity.host.ToolbarActivity;
import activity.host.BaseActivity;
import ru.dalretra.android.support.Callback;
import ru.dalretra.android.support.ProcessorStoppable;
import ru.dalretra.android.support.ZenUtils;

public abstract class ZenFragment extends DialogFragment {

    /**
     * Animation codes for showFragment and hideFragment; any other value, ANIMATION_NONE included,
     * applies no custom animation.
     */
    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_FADE = 1;
    public static final int ANIMATION_SLIDE_VERTICALLY = 2;
    public static final int ANIMATION_SLIDE_RIGHT = 3;

    /**
     * Back stack name under which showShadowFragment records its transaction.
     */
    public static final String SHADOW_FRAGMENT_ENTRY = "shadowFragment";

    protected String mTitle;
    /**
     * When true, each lifecycle override skips its DialogFragment super call but still runs its
     * own logic; the options menu overrides call super regardless.
     */
    protected boolean mSelfManagedCycle;
    protected Toolbar mToolbar;
    protected Menu mMenu;
    protected BaseActivity mActivity;
    /**
     * When false, onStart leaves the host's options menu and title untouched.
     */
    protected boolean mInvalidateMenuOnStart = true;
    protected boolean mPaidFunctionsEnabled = true;

    /**
     * Kept so the tag can be applied once a view exists; onActivityCreated reapplies it.
     */
    private Object mViewTag;
    /**
     * Pending listener lists stay null until something is queued and are reset to null once they
     * have run.
     */
    private ArrayList<Runnable> mOnStartListeners;
    private ArrayList<Runnable> mOnResumeListeners;
    private ArrayList<Callback> mOnDoneListeners;
    private ProcessorStoppable<ZenFragment> mOnBackPressedListener;
    /**
     * mStarted is true between onStart and onStop, and mActive between onResume and onPause;
     * setStarted can also overwrite mStarted directly.
     */
    private boolean mStarted;
    private boolean mActive;

    /**
     * Adds a new ShadowFragment on top of the container and records it on the back stack, so
     * popping that entry removes it again.
     */
    public static void showShadowFragment(@NonNull FragmentManager fm, int containerViewId, boolean animated) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (animated)
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.add(containerViewId, new ShadowFragment());
        fragmentTransaction.addToBackStack(SHADOW_FRAGMENT_ENTRY);
        fragmentTransaction.commit();
    }

    /**
     * An added fragment is held by its parent's child manager, or else by its own fragment
     * manager; if that is fm itself the call does nothing.
     */
    public static void showFragment(@NonNull FragmentManager fm, @NonNull ZenFragment fragment, int containerViewId, int animation, boolean cancellable) {
        FragmentManager oldFm = null;
        if (fragment.isAdded())
            oldFm = fragment.getParentFragment() != null ? fragment.getParentFragment().getChildFragmentManager() : fragment.getFragmentManager();
        if (oldFm != null) {
            if (oldFm == fm)
                return;
            // The removal is executed synchronously so the fragment is fully out of the old
            // manager before the add below.
            oldFm.beginTransaction().remove(fragment).commit();
            oldFm.executePendingTransactions();
        }
        // The dialog path ignores containerViewId, animation and cancellable and goes through the
        // show override, which always adds a back stack entry.
        if (fragment.getShowsDialog())
            fragment.show(fm, null);
        else {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // Each animation code uses the same pair for push and pop; for example
            // ANIMATION_SLIDE_RIGHT enters from the right and leaves to the right.
            if (animation == ANIMATION_FADE)
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            else if (animation == ANIMATION_SLIDE_VERTICALLY)
                fragmentTransaction.setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            else if (animation == ANIMATION_SLIDE_RIGHT)
                fragmentTransaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_right, R.anim.slide_from_right, R.anim.slide_to_right);

            fragmentTransaction.add(containerViewId, fragment);
            // Only cancellable fragments get a back stack entry that back navigation can pop;
            // others must be removed with hide.
            if (cancellable)
                fragmentTransaction.addToBackStack(null);
            // Allowing state loss lets the add go through even after the host has saved its state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Dialogs are dismissed; embedded fragments are removed from whichever manager holds them with
     * the same animation codes, and nothing happens when no manager is found.
     */
    public static void hideFragment(@NonNull ZenFragment fragment, int animation) {
        if (fragment.getShowsDialog())
            fragment.dismiss();
        else {
            FragmentManager fm = fragment.getParentFragment() != null ? fragment.getParentFragment().getChildFragmentManager() : fragment.getFragmentManager();
            if (fm != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                if (animation == ANIMATION_FADE)
                    fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                else if (animation == ANIMATION_SLIDE_VERTICALLY)
                    fragmentTransaction.setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                else if (animation == ANIMATION_SLIDE_RIGHT)
                    fragmentTransaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_right, R.anim.slide_from_right, R.anim.slide_to_right);

                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * The parent's view must contain R.id.fragment_content_frame, since the fragment is added
     * there through the parent's child manager.
     */
    public void showInFragment(@NonNull Fragment parent, int animation, boolean cancellable) {
        show(parent.getChildFragmentManager(), R.id.fragment_content_frame, animation, cancellable);
    }

    public void show(@NonNull FragmentManager fm, int containerViewId, int animation, boolean cancellable) {
        showFragment(fm, this, containerViewId, animation, cancellable);
    }

    /**
     * Adds a back stack entry before DialogFragment commits the transaction, so back navigation
     * can pop a dialog shown this way.
     */
    @Override
    public void show(FragmentManager fm, String tag) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        show(fragmentTransaction, tag);
    }

    public void hide(int animation) {
        hideFragment(this, animation);
    }

    /**
     * Fragments are embedded by default; call setShowsDialog(true) before showFragment to get the
     * dialog path.
     */
    public ZenFragment() {
        super();
        setShowsDialog(false);
    }

    @Override
    public void onAttach(Activity activity) {
        if (!mSelfManagedCycle)
            super.onAttach(activity);

        // Cached so getLastActivity still returns an activity after getActivity becomes null on
        // detach; the cast throws if the host is not a BaseActivity.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale goes to the globally tracked activity if there is one, else to the host. The
        // style only takes effect when the fragment is shown as a dialog.
        ZenUtils.setLocale(getCurrentActivity());
        setHasOptionsMenu(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomSheet_StyleDialog);

        if (!mSelfManagedCycle)
            super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A root view without layout params gets match-parent in both directions, so it fills its
        // container.
        if (view != null && view.getLayoutParams() == null)
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!mSelfManagedCycle)
            super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (!mSelfManagedCycle)
            super.onActivityCreated(savedInstanceState);

        setViewTag(mViewTag);
        // Stores this fragment under the R.string.view_holder key unless that key is already set,
        // letting code that holds only the view reach the fragment.
        if (getView() != null && getView().getTag(R.string.view_holder) == null)
            getView().setTag(R.string.view_holder, this);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (!mSelfManagedCycle)
            super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (!mSelfManagedCycle)
            super.onStart();
        // Navigation is turned off here and back on in onStop; both steps check shouldDisableMenu,
        // so a subclass must answer the same way at both times.
        if (shouldDisableMenu() && getLastActivity() instanceof MainActivity)
            ((MainActivity) getLastActivity()).setNavigationEnabled(false);

        if (mInvalidateMenuOnStart && getLastActivity() instanceof ToolbarActivity) {
            ToolbarActivity activity = (ToolbarActivity) getLastActivity();
            activity.supportInvalidateOptionsMenu();
            // The title goes to the fragment's own toolbar when it has one, otherwise to the
            // activity's action bar.
            if (mTitle != null) {
                if (mToolbar != null)
                    mToolbar.setTitle(mTitle);
                else
                    activity.setActionBarTitle(mTitle);
            }
        }

        // The screen is reported on every start, but only when a subclass returns a name.
        if (getScreenName() != null)
            DalreTra.trackScreen(getScreenName());
        // Full width with wrapped height, combined with the bottom gravity set in onCreateDialog,
        // makes the dialog sit at the bottom of the screen.
        if (getDialog() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The flag is set before listeners run, so a listener that adds another non-delayed start
        // listener runs it right away.
        mStarted = true;
        if (mOnStartListeners != null) {
            ArrayList<Runnable> listeners = mOnStartListeners;
            mOnStartListeners = null;
            for (Runnable listener : listeners)
                listener.run();
        }
    }

    @Override
    public void onResume() {
        if (!mSelfManagedCycle)
            super.onResume();
        // Set before the resume listeners run, for the same reason as mStarted in onStart.
        mActive = true;

        if (mOnResumeListeners != null) {
            ArrayList<Runnable> listeners = mOnResumeListeners;
            mOnResumeListeners = null;
            for (Runnable listener : listeners)
                listener.run();
        }
    }

    @Override
    public void onPause() {
        mActive = false;
        if (!mSelfManagedCycle)
            super.onPause();
    }

    @Override
    public void onStop() {
        // Cleared first, so a setTitle call from here on only stores the title.
        mStarted = false;
        if (!mSelfManagedCycle)
            super.onStop();
        if (shouldDisableMenu() && getLastActivity() instanceof MainActivity)
            ((MainActivity) getLastActivity()).setNavigationEnabled(true);
    }

    @Override
    public void onDestroyView() {
        if (!mSelfManagedCycle)
            super.onDestroyView();
        // The toolbar belonged to the destroyed view, so it is dropped and setTitle cannot write
        // to it.
        mToolbar = null;
    }

    @Override
    public void onDestroy() {
        if (!mSelfManagedCycle)
            super.onDestroy();
        // Only start listeners are discarded; queued resume and done listeners remain.
        mOnStartListeners = null;
    }

    @Override
    public void onDetach() {
        if (!mSelfManagedCycle)
            super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Keep the Menu object for later use
        if (mMenu == null || mMenu.size() == 0) {
            // The menu is stored and the subclass hook runs only when no menu is kept or the kept
            // one is empty; later calls with a non-empty kept menu skip the hook until
            // onDestroyOptionsMenu clears it.
            mMenu = menu;
            onCreateToolbarOptionsMenu(menu, inflater);
        }
    }

    /**
     * Hook for subclasses to fill the menu; runs only through the check in onCreateOptionsMenu.
     */
    public void onCreateToolbarOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        mMenu = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Bottom gravity anchors the dialog window to the bottom of the screen.
        wmlp.gravity = Gravity.BOTTOM;

        dialog.getWindow().setAttributes(wmlp);
        return dialog;
    }

    protected int getLayout() {
        return 0;
    }

    /**
     * Returning null turns off screen tracking in onStart.
     */
    public String getScreenName() {
        return null;
    }

    public final boolean isStarted() {
        return mStarted;
    }

    public final boolean isActive() {
        return mActive;
    }

    public Object getViewTag() {
        return mViewTag;
    }

    /**
     * The view tag is set without a key, separate from the keyed R.string.view_holder tag; if no
     * view exists yet, onActivityCreated applies it later.
     */
    public void setViewTag(Object viewTag) {
        mViewTag = viewTag;
        if (getView() != null)
            getView().setTag(viewTag);
    }

    /**
     * Updates the visible title only while started, and the cast throws if the host is not a
     * ToolbarActivity; the title is always stored, so onStart shows it later.
     */
    public void setTitle(String title) {
        if (isStarted()) {
            ToolbarActivity activity = (ToolbarActivity) getLastActivity();
            if (activity != null) {
                if (mToolbar != null)
                    mToolbar.setTitle(title);
                else
                    activity.setActionBarTitle(title);
            }
        }
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    protected void setPaidFunctionsEnabled(boolean enabled, boolean animated) {
        mPaidFunctionsEnabled = enabled;
    }

    public BaseActivity getLastActivity() {
        // Prefers the live activity and falls back to the one cached in onAttach.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : mActivity;
    }

    public BaseActivity getCurrentActivity() {
        // The globally tracked current activity comes first; the host activity is the fallback.
        BaseActivity activity = DalreTra.getCurrentActivity();
        if (activity == null)
            activity = getLastActivity();
        return activity;
    }

    public boolean shouldDisableMenu() {
        return false;
    }

    public void scrollToStart() {
    }

    public void setStarted(boolean isStarted) {
        mStarted = isStarted;
    }

    public void setOnBackPressedListener(ProcessorStoppable<ZenFragment> listener) {
        mOnBackPressedListener = listener;
    }

    public void back() {
        // Asks the host to pop this fragment's manager; does nothing when no activity is known.
        if (getLastActivity() != null)
            getLastActivity().popFragmentStack(getFragmentManager());
    }

    public boolean onBackPressed() {
        // True only when a listener is set and its onNext returns true.
        return mOnBackPressedListener != null && mOnBackPressedListener.onNext(this);
    }

    /**
     * Each done listener receives the same arguments once; the list is cleared first, so a second
     * call without new listeners does nothing.
     */
    public void done(Object... arguments) {
        if (mOnDoneListeners != null) {
            ArrayList<Callback> listeners = mOnDoneListeners;
            mOnDoneListeners = null;
            for (Callback callback : listeners)
                callback.onCompleted(arguments);
        }
    }

    public void addOnStartListener(@NonNull Runnable listener) {
        addOnStartListener(listener, false);
    }

    /**
     * Without delay the listener runs at once when started and not being removed; otherwise it
     * waits for the next onStart. A delayed listener therefore waits for a later restart even if
     * the fragment is started now.
     */
    public void addOnStartListener(@NonNull Runnable listener, boolean delayed) {
        //Call synchronously if the fragment has already started
        if (!delayed && isStarted() && !isRemoving())
            listener.run();
        else {
            if (mOnStartListeners == null) mOnStartListeners = new ArrayList<>();
            mOnStartListeners.add(listener);
        }
    }

    public void addOnResumeListener(@NonNull Runnable listener) {
        addOnResumeListener(listener, false);
    }

    /**
     * Besides being resumed and not removed, the host must be the globally tracked current
     * activity; for example, a fragment resumed under a background activity queues the listener
     * until its next onResume.
     */
    public void addOnResumeListener(@NonNull Runnable listener, boolean delayed) {
        //Call synchronously if the fragment is resumed in the current activity
        if (!delayed && isActive() && !isRemoving() && getLastActivity() == DalreTra.getCurrentActivity())
            listener.run();
        else {
            if (mOnResumeListeners == null) mOnResumeListeners = new ArrayList<>();
            mOnResumeListeners.add(listener);
        }
    }

    /**
     * Done listeners never run immediately; they wait for the next done call.
     */
    public void addOnDoneListener(@NonNull Callback listener) {
        if (mOnDoneListeners == null) mOnDoneListeners = new ArrayList<>();
        mOnDoneListeners.add(listener);
    }

    /**
     * Subscriber with a title field for subclasses to fill.
     */
    public static abstract class Event extends DalreTra.Subscriber {
        public String title;
    }
}
