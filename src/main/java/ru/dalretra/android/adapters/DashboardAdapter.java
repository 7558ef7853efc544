/*
 * Drives a reorderable dashboard in a RecyclerView that has two modes. In show mode each entry of
 * mWidgets is drawn by its own cached widget holder, or by an empty holder when the entry is
 * hidden. In settings mode every row is a title-and-checkbox card bound to a separate working
 * copy, mWidgetsSettings. The layout is read from shared preferences as JSON at construction,
 * topped up with known types it lacks, and written back by saveSettings after the user drags rows
 * and toggles visibility. setRecyclerView attaches the adapter, setActivity supplies the host used
 * for analytics, and setVisible forwards resume and pause to attached holders.
 */
package ru.dalretra.android.adapters;

import android.content.SharedPreferences;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.holders.ChartCalendarViewHolder;
import ru.dalretra.android.holders.EmptyViewHolder;
import ru.dalretra.android.holders.OverExpenditureViewHolder;
import ru.dalretra.android.presentation.view.tagreport.PieChartViewHolder;
import ru.dalretra.android.holders.ChallengeViewHolder;
import ru.dalretra.android.holders.RecyclerViewHolder;
import ru.dalretra.android.holders.budget.RequiredOutcomeViewHolder;
import ru.dalretra.android.holders.budget.SavingsWidgetViewHolder;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes, each also used as the widget's stable item id and as the number stored in
     * the saved JSON, so changing a value makes previously saved entries stop matching it.
     */
    private static final int WIDGET_TYPE_SETTINGS = 100000;
    private static final int WIDGET_TYPE_CALENDAR = 3000;
    private static final int WIDGET_TYPE_PIE_CHART = 2000;
    private static final int WIDGET_TYPE_PREDICTION = 200;
    private static final int WIDGET_TYPE_OVER_EXPENDITURE = 300;
    private static final int WIDGET_TYPE_SAVINGS = 400;
    private static final int WIDGET_TYPE_REQUIRED_OUTCOME = 4000;
    /**
     * Used in show mode for widgets whose visible flag is false, so a hidden widget keeps its slot
     * in the list without drawing a card.
     */
    private static final int WIDGET_TYPE_EMPTY = 200000;

    /**
     * Preference key holding the saved JSON object, whose "widgets" array lists {type, visible}
     * entries in display order.
     */
    private static final String DASHBOARD_SETTINGS = "DASHBOARD_SETTINGS_STRING";
    /**
     * Flags recording that the required-outcome and calendar widgets were already added once;
     * addNewWidgetsIfNeeded builds the same keys as "DASHBOARD_SHOW_" plus the type.
     */
    private static final String DASHBOARD_SHOW_3000 = "DASHBOARD_SHOW_3000";
    private static final String DASHBOARD_SHOW_4000 = "DASHBOARD_SHOW_4000";

    /**
     * Fallback order used when no saved layout can be read; addNewWidgetsIfNeeded also scans this
     * array only up to the pie-chart entry, so just the three types before it are candidates for
     * insertion.
     */
    private static final int DEFAULT_WIDGETS_ORDER[] = {
            WIDGET_TYPE_REQUIRED_OUTCOME, WIDGET_TYPE_CALENDAR, WIDGET_TYPE_SAVINGS,
            WIDGET_TYPE_PIE_CHART, WIDGET_TYPE_PREDICTION, WIDGET_TYPE_OVER_EXPENDITURE
    };

    /**
     * The two values of mMode; toggleMode switches between them by negating the boolean.
     */
    private static final boolean MODE_SHOW = true;
    private static final boolean MODE_SETTINGS = false;

    /**
     * Display order and visibility used in show mode; getItemCount reads it in both modes.
     */
    private ArrayList<Widget> mWidgets;
    /**
     * Working copy edited in settings mode by drag and checkbox; toggleMode creates it on entering
     * settings mode, and saveSettings promotes it to mWidgets and clears it.
     */
    private ArrayList<Widget> mWidgetsSettings;
    /**
     * Whether the dashboard is on screen; gates the onResume/onPause forwarding to holders.
     */
    private boolean mVisible;
    private boolean mMode = MODE_SHOW;
    /**
     * Held weakly so the adapter does not keep the activity or RecyclerView reachable.
     */
    private WeakReference<MainActivity> mActivityRef;
    private WeakReference<RecyclerView> mRecyclerViewRef;
    /**
     * One cached holder per widget type: onCreateViewHolder builds each once and returns the same
     * instance afterwards, and reloadData refreshes whichever exist.
     */
    private ChallengeViewHolder mSumForPeriodHolder;
    private PieChartViewHolder mPieChartHolder;
    private RequiredOutcomeViewHolder mRequiredOutcomeHolder;
    private ChartCalendarViewHolder mOutcomeCalendarHolder;
    private SavingsWidgetViewHolder mSavingsHolder;
    private OverExpenditureViewHolder mOverExpenditureHolder;
    private ItemTouchHelper.Callback mTouchHelperCallback;


    /**
     * Stable ids are the widget types returned by getItemId; the saved layout is loaded and shown
     * immediately.
     */
    public DashboardAdapter() {
        setHasStableIds(true);
        displayWidgets();
    }

    /**
     * Refreshes each widget holder created so far; types never shown have no holder and are
     * skipped.
     */
    public void reloadData() {
        if (mPieChartHolder != null) {
            mPieChartHolder.reloadData();
        }
        if (mOutcomeCalendarHolder != null) {
            mOutcomeCalendarHolder.reloadData();
        }
        if (mRequiredOutcomeHolder != null) {
            mRequiredOutcomeHolder.reloadData();
        }
        if (mSumForPeriodHolder != null) {
            mSumForPeriodHolder.reload();
        }
        if (mOverExpenditureHolder != null) {
            mOverExpenditureHolder.reloadData();
        }
        if (mSavingsHolder != null) {
            mSavingsHolder.refresh();
        }
    }

    public void setActivity(MainActivity activity) {
        mActivityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    /**
     * Besides registering the adapter, keeps the view so setVisible can walk its attached
     * children.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerViewRef = recyclerView != null ? new WeakReference<>(recyclerView) : null;
        if (recyclerView != null) {
            recyclerView.setAdapter(this);
        }
    }

    /**
     * Built lazily and reused; it reads mMode on every call, so dragging turns on and off with
     * toggleMode without recreating the callback.
     */
    public ItemTouchHelper.Callback getTouchHelperCallback() {
        if (mTouchHelperCallback == null) {
            mTouchHelperCallback = new ItemTouchHelper.Callback() {
                public boolean isLongPressDragEnabled() {
                    return mMode == MODE_SETTINGS;
                }

                public boolean isItemViewSwipeEnabled() {
                    return false;
                }

                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }

                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    int swipeFlags = 0;
                    // Vertical drag only in settings mode; show mode returns no movement flags, so
                    // rows cannot be picked up.
                    return mMode == MODE_SHOW ? 0 : makeMovementFlags(dragFlags, swipeFlags);
                }

                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                    int fromPosition = source.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();
                    // Moves the entry within the working copy: for [A, B, C] with from 0 and to 2,
                    // removing A gives [B, C] and inserting at 2 gives [B, C, A]. Only
                    // mWidgetsSettings changes, so the order reaches mWidgets only through
                    // saveSettings.
                    mWidgetsSettings.add(toPosition, mWidgetsSettings.remove(fromPosition));
                    notifyItemMoved(fromPosition, toPosition);
                    return true;
                }
            };
        }
        return mTouchHelperCallback;
    }

    @Override
    public int getItemCount() {
        // Counts mWidgets in both modes; the settings copy is built entry by entry from mWidgets,
        // so it has the same size and positions line up.
        return mWidgets != null ? mWidgets.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        if (mMode == MODE_SHOW) {
            Widget widget = mWidgets.get(position);
            // Hidden widgets keep their position but map to the empty view type.
            result = widget.visible ? widget.type : WIDGET_TYPE_EMPTY;
        } else {
            result = WIDGET_TYPE_SETTINGS;
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // The id is the widget type, so with stable ids RecyclerView can follow a widget across a
        // drag or a mode change.
        Widget widget = mMode == MODE_SHOW ? mWidgets.get(position) : mWidgetsSettings.get(position);
        return widget.type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder result = null;
        if (type == WIDGET_TYPE_EMPTY) {
            result = new EmptyViewHolder(viewGroup);
        } else {
            CardView view = null;
            // Only the pie chart has its own layout; the other widget types share dashboard_card
            // and settings rows use dashboard_card_settings. An unknown type leaves view null and
            // the method returns null.
            if (type != WIDGET_TYPE_SETTINGS) {
                switch (type) {
                    case WIDGET_TYPE_PIE_CHART:
                        view = (CardView) ZenUtils.inflateLayout(R.layout.dashboard_card_pieview, viewGroup);
                        break;
                    case WIDGET_TYPE_CALENDAR:
                        view = (CardView) ZenUtils.inflateLayout(R.layout.dashboard_card, viewGroup);
                        break;
                    case WIDGET_TYPE_REQUIRED_OUTCOME:
                        view = (CardView) ZenUtils.inflateLayout(R.layout.dashboard_card, viewGroup);
                        break;
                    case WIDGET_TYPE_PREDICTION:
                        view = (CardView) ZenUtils.inflateLayout(R.layout.dashboard_card, viewGroup);
                        break;
                    case WIDGET_TYPE_OVER_EXPENDITURE:
                        view = (CardView) ZenUtils.inflateLayout(R.layout.dashboard_card, viewGroup);
                        break;
                    case WIDGET_TYPE_SAVINGS:
                        view = (CardView) ZenUtils.inflateLayout(R.layout.dashboard_card, viewGroup);
                        break;
                }
            } else {
                view = (CardView) ZenUtils.inflateLayout(R.layout.dashboard_card_settings, viewGroup);
            }

            if (view != null) {
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Left, right and top margins of 8 converted by ZenUtils.applyDimension; the
                // bottom stays zero, so cards are spaced by the next card's top margin.
                layoutParams.rightMargin = layoutParams.leftMargin = layoutParams.topMargin = ZenUtils.applyDimension(8);
                view.setLayoutParams(layoutParams);
                switch (type) {
                    case WIDGET_TYPE_PIE_CHART:
                        // A holder is created and loaded only the first time its type is
                        // requested; later requests return the cached instance and do not use the
                        // view just inflated.
                        if (mPieChartHolder == null) {
                            mPieChartHolder = new PieChartViewHolder(view, R.id.widget_frame);
                            mPieChartHolder.reloadData();
                        }
                        result = mPieChartHolder;
                        break;
                    case WIDGET_TYPE_CALENDAR:
                        if (mOutcomeCalendarHolder == null) {
                            mOutcomeCalendarHolder = new ChartCalendarViewHolder(view, R.id.widget_frame);
                            mOutcomeCalendarHolder.reloadData();
                        }
                        result = mOutcomeCalendarHolder;
                        break;
                    case WIDGET_TYPE_REQUIRED_OUTCOME:
                        if (mRequiredOutcomeHolder == null) {
                            mRequiredOutcomeHolder = new RequiredOutcomeViewHolder(view, R.id.widget_frame);
                            mRequiredOutcomeHolder.reloadData();
                        }
                        result = mRequiredOutcomeHolder;
                        break;
                    case WIDGET_TYPE_PREDICTION:
                        if (mSumForPeriodHolder == null) {
                            mSumForPeriodHolder = new ChallengeViewHolder(view, R.id.widget_frame);
                            mSumForPeriodHolder.reload();
                        }
                        result = mSumForPeriodHolder;
                        break;
                    case WIDGET_TYPE_OVER_EXPENDITURE:
                        if (mOverExpenditureHolder == null) {
                            mOverExpenditureHolder = new OverExpenditureViewHolder(view, R.id.widget_frame);
                            mOverExpenditureHolder.reloadData();
                        }
                        result = mOverExpenditureHolder;
                        break;
                    case WIDGET_TYPE_SAVINGS:
                        if (mSavingsHolder == null) {
                            mSavingsHolder = new SavingsWidgetViewHolder(view, R.id.widget_frame);
                            mSavingsHolder.refresh();
                        }
                        result = mSavingsHolder;
                        break;
                    case WIDGET_TYPE_SETTINGS:
                        // Settings rows get a new holder each time because they are bound per
                        // position in onBindViewHolder.
                        result = new WidgetSettingsViewHolder(view);
                        break;
                }
                // For these four types, creating the holder logs a view event when the dashboard
                // fragment is current; otherwise the type is handed to the activity through
                // addWidgetId.
                if (type == WIDGET_TYPE_CALENDAR || type == WIDGET_TYPE_PIE_CHART ||
                        type == WIDGET_TYPE_PREDICTION || type == WIDGET_TYPE_REQUIRED_OUTCOME) {
                    if (getActivity() != null) {
                        if (getActivity().getCurrentFragmentClass() == ru.dalretra.android.fragments.DashboardFragment.class) {
                            DalreTra.logAnalyticsEvent("widgets", "view", String.valueOf(type));
                        } else {
                            getActivity().addWidgetId(type);
                        }
                    }
                }
                // Gives lifecycle-aware holders the host activity, which may be null.
                if (result instanceof RecyclerViewHolder) {
                    ((RecyclerViewHolder) result).setActivity(getActivity());
                }
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only settings rows are bound here; widget holders loaded their data when created and
        // refresh through reloadData.
        switch (viewHolder.getItemViewType()) {
            case WIDGET_TYPE_SETTINGS:
                Widget widget = mWidgetsSettings.get(position);
                WidgetSettingsViewHolder holder = (WidgetSettingsViewHolder) viewHolder;
                holder.setWidget(widget);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Resumes a holder as it attaches only while the dashboard is visible; holders attached
        // while hidden are resumed later by setVisible(true).
        if (mVisible && holder instanceof RecyclerViewHolder) {
            ((RecyclerViewHolder) holder).onResume();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (mVisible && holder instanceof RecyclerViewHolder) {
            if (mVisible) {
                ((RecyclerViewHolder) holder).onPause();
            }
        }
    }

    /**
     * Acts only on a real change, then resumes or pauses each holder currently attached to the
     * RecyclerView; holders attached afterwards are handled by onViewAttachedToWindow.
     */
    public void setVisible(boolean visible) {
        if (mVisible != visible) {
            mVisible = visible;
            RecyclerView recyclerView = mRecyclerViewRef != null ? mRecyclerViewRef.get() : null;
            if (recyclerView != null) {
                int count = recyclerView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = recyclerView.getChildAt(i);
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    if (holder instanceof RecyclerViewHolder) {
                        if (visible) {
                            ((RecyclerViewHolder) holder).onResume();
                        } else {
                            ((RecyclerViewHolder) holder).onPause();
                        }
                    }
                }
            }
        }
    }

    /**
     * Entering settings mode snapshots mWidgets into a fresh copy so edits stay apart from the
     * live list; leaving through this method alone keeps mWidgets unchanged. The full rebind
     * switches every row's view type.
     */
    public void toggleMode() {
        mMode = !mMode;
        if (mMode == MODE_SETTINGS) {
            mWidgetsSettings = getWidgetsSettings(mWidgets);
        }
        notifyDataSetChanged();
    }

    /**
     * Promotes the working copy, or a copy of mWidgets if none exists, to mWidgets, appends any
     * known types it lacks and persists it. It neither changes mMode nor notifies the adapter.
     */
    public void saveSettings() {
        if (mWidgetsSettings == null) {
            mWidgetsSettings = getWidgetsSettings(mWidgets);
        }
        mWidgets = mWidgetsSettings;
        mWidgetsSettings = null;
        populateWidgets(mWidgets);
        saveWidgetsSettings(mWidgets);
    }

    public boolean getMode() {
        return mMode;
    }

    private void displayWidgets() {
        if (mMode == MODE_SHOW) {
            if (mWidgets == null) {
                // Loaded from preferences once; later calls reuse the in-memory list.
                mWidgets = getWidgetsSettings();
            }
            populateWidgets(mWidgets);
            notifyDataSetChanged();
        }
    }

    /**
     * Prefers the activity given to setActivity and falls back to the app's current activity; a
     * failed lookup or cast gives null instead of an exception.
     */
    private MainActivity getActivity() {
        MainActivity activity;
        try {
            activity = mActivityRef != null ? mActivityRef.get() : null;
            if (activity == null) {
                activity = (MainActivity) DalreTra.getCurrentActivity();
            }
        } catch (Exception ex) {
            activity = null;
        }
        return activity;
    }

    /**
     * Copies each Widget so toggling visibility on settings rows does not change the originals;
     * null input gives an empty list.
     */
    private ArrayList<Widget> getWidgetsSettings(ArrayList<Widget> widgets) {
        ArrayList<Widget> newArrayList = new ArrayList<>();
        if (widgets != null) {
            for (Widget widget : widgets) {
                newArrayList.add(new Widget(widget));
            }
        }
        return newArrayList;
    }

    /**
     * Any failure while reading or parsing, including a missing "widgets" array or entry field,
     * replaces the whole list with DEFAULT_WIDGETS_ORDER, all visible, and marks the
     * required-outcome and calendar widgets as already added.
     */
    private ArrayList<Widget> getWidgetsSettings() {
        ArrayList<Widget> widgets = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(DalreTra.getPreferences().getString(DASHBOARD_SETTINGS, ""));
            JSONArray array = object.getJSONArray("widgets");
            // A saved layout is first merged with types it has not yet been offered.
            array = addNewWidgetsIfNeeded(array);
            for (int i = 0; i < array.length(); i++) {
                object = (JSONObject) array.get(i);
                widgets.add(new Widget(object.getInt("type"), object.getBoolean("visible")));
            }
        } catch (Exception ex) {
            for (int type : DEFAULT_WIDGETS_ORDER) {
                widgets.add(new Widget(type, true));
            }
            DalreTra.getPreferences().edit().putBoolean(DASHBOARD_SHOW_4000, true).apply();
            DalreTra.getPreferences().edit().putBoolean(DASHBOARD_SHOW_3000, true).apply();
        }
        return widgets;
    }

    /**
     * Linear scan by "type"; throws if an entry is not a JSONObject or lacks an int type, which
     * the caller turns into the default layout.
     */
    private boolean findWidgetInWidgetsArray(JSONArray array, int widgetType) throws Exception {
        boolean result = false;
        for (int i = 0; i < array.length(); i++) {
            JSONObject widgetDataJSONObject = (JSONObject) array.get(i);
            if (widgetDataJSONObject.getInt("type") == widgetType) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * For each default type before the pie chart (4000, 3000 and 400) whose DASHBOARD_SHOW_ flag
     * is unset and that is not saved, adds a visible entry and sets the flag so it is added once.
     * New entries go in front and the merged layout is written back: saved [2000, 200, 300] with
     * no flags becomes [4000, 3000, 400, 2000, 200, 300].
     */
    private JSONArray addNewWidgetsIfNeeded(JSONArray array) throws Exception {
        SharedPreferences.Editor editor = null;
        JSONArray newWidgetsArray = null;
        JSONObject tmpJsonObject;
        // The loop ends at the pie-chart entry, not at the array length, so it depends on
        // WIDGET_TYPE_PIE_CHART staying in DEFAULT_WIDGETS_ORDER.
        for (int widgetTypeId = 0; DEFAULT_WIDGETS_ORDER[widgetTypeId] != WIDGET_TYPE_PIE_CHART; widgetTypeId++) {
            int widgetType = DEFAULT_WIDGETS_ORDER[widgetTypeId];
            if (!DalreTra.getPreferences().getBoolean("DASHBOARD_SHOW_" + widgetType, false) && !findWidgetInWidgetsArray(array, widgetType)) {
                // The editor and output array are made on the first missing type, so nothing is
                // written when none is missing.
                if (newWidgetsArray == null) {
                    newWidgetsArray = new JSONArray();
                    editor = DalreTra.getPreferences().edit();
                }
                tmpJsonObject = new JSONObject("{\"type\":" + widgetType + ",\"visible\":true}");
                newWidgetsArray.put(tmpJsonObject);
                editor.putBoolean("DASHBOARD_SHOW_" + widgetType, true);
            }
        }
        if (newWidgetsArray != null) {
            for (int i = 0; i < array.length(); i++) {
                newWidgetsArray.put(array.get(i));
            }
            tmpJsonObject = new JSONObject();
            tmpJsonObject.put("widgets", newWidgetsArray);
            editor.putString(DASHBOARD_SETTINGS, tmpJsonObject.toString());
            editor.apply();
        } else {
            newWidgetsArray = array;
        }
        return newWidgetsArray;
    }

    /**
     * Appends, as visible, each of the six known types absent from the list, in HashSet iteration
     * order rather than DEFAULT_WIDGETS_ORDER; the list is changed in place.
     */
    private void populateWidgets(ArrayList<Widget> widgets) {
        HashSet<Integer> widgetsSet = new HashSet<Integer>();
        widgetsSet.add(WIDGET_TYPE_PREDICTION);
        widgetsSet.add(WIDGET_TYPE_SAVINGS);
        widgetsSet.add(WIDGET_TYPE_CALENDAR);
        widgetsSet.add(WIDGET_TYPE_PIE_CHART);
        widgetsSet.add(WIDGET_TYPE_REQUIRED_OUTCOME);
        widgetsSet.add(WIDGET_TYPE_OVER_EXPENDITURE);

        for (Widget currentWidget : widgets) {
            widgetsSet.remove(currentWidget.type);
        }
        for (Integer widgetType : widgetsSet) {
            if (widgetType == WIDGET_TYPE_OVER_EXPENDITURE || widgetType == WIDGET_TYPE_PREDICTION || widgetType == WIDGET_TYPE_PIE_CHART ||
                    widgetType == WIDGET_TYPE_REQUIRED_OUTCOME || widgetType == WIDGET_TYPE_CALENDAR || widgetType == WIDGET_TYPE_SAVINGS) {
                widgets.add(new Widget(widgetType, true));
            }
        }
    }

    /**
     * Stores {count, widgets:[{type, visible}]} under DASHBOARD_SETTINGS and logs visible types
     * joined by semicolons, e.g. "4000;3000;200;" when only those are visible. Errors are
     * reported, not thrown.
     */
    private void saveWidgetsSettings(ArrayList<Widget> widgets) {
        try {
            JSONArray widgetsArray = new JSONArray();
            String widgetsInfo = "";
            for (Widget currentWidget : widgets) {
                JSONObject widgetJson = new JSONObject();
                widgetJson.put("type", currentWidget.type);
                widgetJson.put("visible", currentWidget.visible);
                widgetsArray.put(widgetJson);
                if (currentWidget.visible) {
                    widgetsInfo += currentWidget.type + ";";
                }
            }
            DalreTra.logAnalyticsEvent("dashboard", "sort", widgetsInfo);

            JSONObject widgetsContainer = new JSONObject();
            widgetsContainer.put("count", widgetsArray.length());
            widgetsContainer.put("widgets", widgetsArray);

            DalreTra.getPreferences().edit().putString(DASHBOARD_SETTINGS, widgetsContainer.toString()).apply();
        } catch (Exception ex) {
            DalreTra.reportError(ex);
        }
    }

    /**
     * One dashboard entry: its type code and whether it is shown.
     */
    private static class Widget {
        public boolean visible;
        public int type;
        public String settings;

        public Widget(int type, boolean visible) {
            this.type = type;
            this.visible = visible;
        }

        /**
         * Copies type and visibility only.
         */
        public Widget(Widget widget) {
            this.type = widget.type;
            this.visible = widget.visible;
        }

        /**
         * Title for settings rows; an unknown type gives null.
         */
        public String getTitle() {
            String result = null;
            switch (type) {
                case WIDGET_TYPE_PIE_CHART:
                    result = ZenUtils.getString(R.string.piechart_widget_title);
                    break;
                case WIDGET_TYPE_CALENDAR:
                    result = ZenUtils.getString(R.string.calendar_widget_title);
                    break;
                case WIDGET_TYPE_REQUIRED_OUTCOME:
                    result = ZenUtils.getString(R.string.required_outcome_widget_title);
                    break;
                case WIDGET_TYPE_PREDICTION:
                    result = ZenUtils.getString(R.string.prediction_widget_title_default);
                    break;
                case WIDGET_TYPE_OVER_EXPENDITURE:
                    result = ZenUtils.getString(R.string.over_expenditure_widget_title);
                    break;
                case WIDGET_TYPE_SAVINGS:
                    result = ZenUtils.getString(R.string.widget_savings_title_in_settings);
                    break;
            }
            return result;
        }
    }

    /**
     * Settings-mode row with a widget title and an image whose selected state mirrors the widget's
     * visibility.
     */
    private static class WidgetSettingsViewHolder extends RecyclerViewHolder {
        private TextView mTitleText;
        private ImageView mCheckBox;

        WidgetSettingsViewHolder(View view) {
            super(view);

            mTitleText = (TextView) view.findViewById(R.id.title_text);
            mCheckBox = (ImageView) view.findViewById(R.id.check_button);
        }

        /**
         * The click listener flips visible on the Widget object itself, which belongs to
         * mWidgetsSettings, so the change is kept only if saveSettings runs; rebinding replaces
         * the listener for the new widget.
         */
        public void setWidget(Widget widget) {
            mTitleText.setText(widget.getTitle());
            mCheckBox.setOnClickListener(v -> {
                widget.visible = !widget.visible;
                setWidgetVisible(widget.visible);
            });
            setWidgetVisible(widget.visible);
        }

        private void setWidgetVisible(boolean visible) {
            mCheckBox.setSelected(visible);
        }
    }
}
