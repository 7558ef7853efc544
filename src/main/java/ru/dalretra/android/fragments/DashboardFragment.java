/*
 * Shows the dashboard as a vertical list built by DashboardAdapter and lets the user switch the
 * adapter between its two modes from the menu, the extra toolbar or the back key. Each mode switch
 * swaps which toolbars and bars of MainActivity are visible. Save events arriving on the event bus
 * set a shared dirty flag, and the list is reloaded right away if the fragment is resumed,
 * otherwise on the next onResume.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBusException;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.adapters.DashboardAdapter;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;

public class DashboardFragment extends BaseZenFragment {

	public static final String TAG = "ru.dalretra.android.DashboardFragment";

	private RecyclerView mRecyclerView;
	private DashboardAdapter mAdapter;

	/**
	 * Set by both event handlers and cleared by reloadDataIfNeeded, so events that arrive while
	 * the fragment is paused only cause a reload once it resumes.
	 */
	private boolean mShouldReloadData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleText("");

		// Created once per fragment instance, before any view exists, so every view created later
		// and both event handlers use this same adapter.
		mAdapter = new DashboardAdapter();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), container, false);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		mAdapter.setRecyclerView(mRecyclerView);
		new ItemTouchHelper(mAdapter.getTouchHelperCallback()).attachToRecyclerView(mRecyclerView);

		// The event bus throws EventBusException when the subscriber is already registered, for
		// example when the view is created again; ignoring it keeps a single registration.
		try {
			DalreTra.getEventBus().register(this);
		} catch (EventBusException ignored) {
		}

		final Toolbar toolbar = ((MainActivity) getHostActivity()).getExtraToolbar();

		// The save menu and arrow icon are added only when the extra toolbar has no menu yet, so
		// creating the view again does not add duplicate items.
		if (toolbar.getMenu() == null || toolbar.getMenu().size() == 0) {
			toolbar.inflateMenu(R.menu.save);
			toolbar.setNavigationIcon(R.drawable.arrow_left);
		}
		toolbar.setTitle(R.string.dashboard_settings);
		// Taps on the extra toolbar's items go through onOptionsItemSelected, the same path as the
		// main menu.
		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		toolbar.setNavigationOnClickListener(v -> toggleMode());
		// When the adapter's mode is false, back switches the mode back and consumes the key;
		// returning false lets normal back handling run.
		setBackPressHandler(object -> {
            if (!mAdapter.getMode()) {
                toggleMode();
                return true;
            } else {
                return false;
            }
        });

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		DalreTra.getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.setVisible(true);
		// Runs any reload that was put off because an event arrived while paused.
		reloadDataIfNeeded();
	}

	@Override
	public void onPause() {
        super.onPause();
		mAdapter.setVisible(false);
	}

	@Override
	public String getAnalyticsScreen() {
		return "Dashboard";
	}

	protected int getLayout() {
		return R.layout.dashboard_fragment;
	}

	@Override
	public void populateMenu(Menu menu, MenuInflater inflater) {
		super.populateMenu(menu, inflater);

		// The settings item is added only when nothing has populated the menu yet.
		if (menu.size() == 0)
			inflater.inflate(R.menu.settings, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean result;
		// Save stores the adapter's settings before switching mode; the settings item only
		// switches mode.
		if (item.getItemId() == R.id.settings_item || item.getItemId() == R.id.save_item) {
			if (item.getItemId() == R.id.save_item) {
				mAdapter.saveSettings();
			}
			toggleMode();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Only saves that report changes mark the data dirty.
	 */
	public void onEventMainThread(ObjectTable.SaveEvent event) {
		if (event.hasChanges()) {
			mShouldReloadData = true;

			if (isResumed()) {
				reloadDataIfNeeded();
			}
		}
	}

	/**
	 * Unlike object saves, every widget settings event marks the data dirty.
	 */
	public void onEventMainThread(WidgetSettingsSavedEvent event) {
	    mShouldReloadData = true;
        if (isResumed()) {
            reloadDataIfNeeded();
        }
    }

	private void reloadDataIfNeeded() {
		if (mShouldReloadData) {
			// The flag is cleared before reloading, so several events that arrive together cause
			// one reload.
			mShouldReloadData = false;

			if (mAdapter != null) {
				mAdapter.reloadData();
			}
		}
	}

	/**
	 * The main toolbar, its content, navigation and the bottom bar follow getMode(), while the
	 * extra toolbar takes the opposite; with getMode() false only the extra toolbar with the save
	 * item is shown.
	 */
	private void toggleMode() {
		mAdapter.toggleMode();
		final MainActivity activity = (MainActivity) getHostActivity();
		animateViewAlpha(activity.getToolbarContent(), mAdapter.getMode());
        animateViewAlpha(activity.getToolbar(), mAdapter.getMode());
		animateViewAlpha(activity.getExtraToolbar(), !mAdapter.getMode());
	    activity.setNavigationEnabled(mAdapter.getMode());
	    activity.setBottomBarVisible(mAdapter.getMode());
	}

	private void animateViewAlpha(View view, boolean show) {
		// Hidden views are made INVISIBLE, not GONE, so they keep their layout space.
		ZenUtils.setViewVisibility(view, show ? View.VISIBLE : View.INVISIBLE, true);
	}

	@Override
	public boolean isBackHandled() {
		return super.isBackHandled();
	}

    public static class WidgetSettingsSavedEvent {
    }
}
