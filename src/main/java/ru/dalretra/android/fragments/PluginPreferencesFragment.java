/*
 * Shows a plugin's settings as a preference screen, sizes the surrounding frame to fit the list,
 * and saves or removes the plugin connection from the options menu. Preferences come from the
 * plugin and pluginPreferences fields when both are set before onCreate; otherwise they are loaded
 * on a background thread using the "id" and "uid" arguments and then applied on the UI thread.
 * layoutSelf runs after the activity is created, after loading and after every list layout change,
 * and sets the frame height to the rows' measured heights plus dividers. Saving checks obligatory
 * text fields first; removing deletes the connection in the background and then finishes the
 * activity.
 */
package ru.dalretra.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.PluginConnectionActivity;
import ru.dalretra.android.database.WorkWithDataBase;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.PluginConnection;
import ru.dalretra.android.zenplugin.ZenPlugin;
import ru.dalretra.android.zenplugin.preference.ZPEditTextPreference;
import ru.dalretra.android.zenplugin.preference.ZPPreference;
import ru.dalretra.android.zenplugin.preference.ZPPreferenceScreen;

@TargetApi(11)
public class PluginPreferencesFragment extends PreferenceFragment {

    /**
     * May be set by the caller before the fragment is created; when both fields are set, onCreate
     * uses them directly.
     */
    public ZenPlugin plugin;
    public ZPPreferenceScreen pluginPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (plugin != null && pluginPreferences != null) {
            setPreferenceScreen(pluginPreferences.toPreferenceScreen(getPreferenceManager()));
        } else {
            // With a plugin set but no preferences, its own id and uid are used; otherwise the
            // "id" and "uid" arguments supply them.
            final String id = plugin != null ? plugin.manifest.id : getArguments().getString("id");
            final String uid = plugin != null ? plugin.uid : getArguments().getString("uid");

            // Copied to a final local so the background lambda can read it.
            final ZenPlugin fPlugin = plugin;

            DalreTra.runInBackground(() -> {
                try {
                    final ZenPlugin plugin = fPlugin != null ? fPlugin : new ZenPlugin(id, uid);
                    final ZPPreferenceScreen preferences = plugin.getPreferences();

                    // A plugin with no preferences is treated like a load failure and leads to the
                    // error toast.
                    if (preferences == null) throw new Exception("Plugin without preferences");

                    DalreTra.runOnUiThread(() -> {
                        // The fields are assigned on the UI thread, the same thread that reads
                        // them in the menu handlers.
                        PluginPreferencesFragment.this.plugin = plugin;
                        pluginPreferences = preferences;

                        setPreferenceScreen(preferences.toPreferenceScreen(getPreferenceManager()));
                        onPreferencesLoaded();
                    });
                } catch (Exception e) {
                    DalreTra.runOnUiThread(() -> {
                        Toast.makeText(getActivity(), getString(R.string.zenPlugin_fetchingDataError), Toast.LENGTH_LONG).show();
                    });
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables this fragment's options menu, which onCreateOptionsMenu fills.
        setHasOptionsMenu(true);

        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null)
        {
            view.setPadding(0, 0, 0, 0);
            View list = view.findViewById(android.R.id.list);
            if (list instanceof ListView) {
                list.setPadding(0, 0, 0, 0);
                // Every list layout change posts layoutSelf to the main handler with no delay, so
                // it runs after the current pass; the height check in layoutSelf stops the resize
                // from triggering itself again.
                list.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    DalreTra.getMainThreadHandler().postDelayed(this::layoutSelf, 0);
                });
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        layoutSelf();
    }

    private void onPreferencesLoaded() {
        layoutSelf();
    }

    private void layoutSelf() {
        // Nothing to size before the view exists or after it is destroyed.
        if (getView() == null) return;

        View lv = getView().findViewById(android.R.id.list);
        if ((lv instanceof ListView) == false) {
            getView().setPadding(0, 0, 0, 0);
            return;
        }

        final ListView listView = ((ListView)lv);
        Adapter lvAdapter = listView.getAdapter();

        // With no adapter yet, before preferences load, only the padding is cleared.
        if (lvAdapter == null) {
            getView().setPadding(0, 0, 0, 0);
            return;
        }

        // Determine the maximum width for the preferences view.
        final int maxWidth = ZenUtils.getCurrentContext().getResources().getDisplayMetrics().widthPixels;

        // Iterate over the adapter entries and measure the views to determine the height of the ListView
        int totalHeight = 0;
        // Each row is built fresh and measured at the full screen width with unbounded height. For
        // 3 rows of 48 px and a 1 px divider, the total is 144 + 3×1 = 147; a divider is counted
        // for each row.
        for (int i = 0; i < lvAdapter.getCount(); i++) {
            View view = lvAdapter.getView(i, null, listView);
            view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
        }
        totalHeight += listView.getDividerHeight() * lvAdapter.getCount();

        // Determine the required height (with the maximum width) and resize the view if necessary
        FrameLayout frame = (FrameLayout) getActivity().findViewById(R.id.preferences_container);
        ViewGroup.LayoutParams layoutParams = frame.getLayoutParams();
        // Resizes only when the height changed, which ends the chain of layout-change calls.
        if (layoutParams.height != totalHeight) {
            getView().setPadding(0, 0, 0, 0);
            listView.setPadding(0, 0, 0, 0);

            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = totalHeight;
            frame.setLayoutParams(layoutParams);
        }
    }

    // проверка обязательный полей
    private boolean saveChanges() {
        // Only visible, empty text fields block saving. Other obligatory preference types are not
        // checked. Before the plugin has loaded, or when its load failed, there is nothing to save.
        if (plugin == null) return false;
        // Loops over the plugin's obligatory preferences; a visible text field that is null or
        // empty stops the save with a warning.
        for (ZPPreference pref : plugin.getPreferences().getObligatoryPreferences()) {
            if (!pref.visible) continue;
            if (pref instanceof ZPEditTextPreference) {
                ZPEditTextPreference pref1 = (ZPEditTextPreference)pref;
                if (pref1.getText() == null || pref1.getText().length() == 0) {
                    ZenUtils.warning(R.string.zenPlugin_obligatoryFieldsNotFilled);
                    return false;
                }
            }
        }

        // Reached only when every visible obligatory text field has a value.
        plugin.savePreferences();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflates only into an empty menu, so a repeated call does not add the items twice.
        if (menu.size() == 0) {
            inflater.inflate(R.menu.delete_save, menu);
            // A new connection hides the first item of the delete_save menu.
            if (getArguments().getString("NEW_CONNECTION_FLAG") != null)
                menu.getItem(0).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.save_item) {
            // The save item is consumed even when checking fails, and in that case the warning is
            // all that happens.
            if (saveChanges()) {
                if (getActivity() instanceof PluginConnectionActivity) {
                    ((PluginConnectionActivity) getActivity()).savePluginConnection();
                }
            }
            return true;
        } else if (item.getItemId() == R.id.remove_connection) {
            final String uid = plugin != null ? plugin.uid : getArguments().getString("uid");

            getActivity().setResult(Activity.RESULT_OK);
            // The later call wins, so the activity's result code ends as 10.
            getActivity().setResult(10);

            if (uid != null) {
                // No account id is passed to removeFromAccount.
                final String accountId = null;
                // The database removal runs off the main thread, and the activity is finished on
                // the UI thread only after it completes.
                DalreTra.runInBackground(() -> {
                    PluginConnection.removeFromAccount(WorkWithDataBase.getDb(), uid, accountId);
                    DalreTra.runOnUiThread(() -> {
                        getActivity().finish();
                    });
                });
            } else {
                // Without a uid there is nothing to remove, so the activity simply finishes.
                getActivity().finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
