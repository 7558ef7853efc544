/*
 * Drives the main timeline list: it builds SQL over the transaction, reminder and notification
 * tables, turns result rows into Item objects keyed by position, and maps each item to a view
 * holder. Without a filter, data is loaded around an anchor date (mLastTopDate, or now) as one
 * bundle above and one below, and is then extended at either end as binding nears an edge. With a
 * filter, everything matching is loaded in one pass, together with income and outcome totals and,
 * for a single account, a running balance. reloadData is the entry point: it snapshots the filter,
 * queries on a background thread, swaps mData on the UI thread and runs the queued callbacks, and
 * dynamic fetches drop their result if mData was replaced meanwhile. Notification cards handle
 * their own clicks and hide themselves by setting their item's viewType to 0.
 */
package ru.dalretra.android.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.AccountCorrectionActivity;
import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.activities.PluginConnectionActivity;
import ru.dalretra.android.activities.TutorialActivity;
import ru.dalretra.android.activities.ZenActivity;
import ru.dalretra.android.analytic.remote.config.RemoteConfigManager;
import ru.dalretra.android.database.WorkWithDataBase;
import ru.dalretra.android.fragments.EditAccountFragment;
import ru.dalretra.android.fragments.EditTransactionFragment;
import ru.dalretra.android.fragments.SettingsFragment;
import ru.dalretra.android.fragments.WizardSmsFragment;
import ru.dalretra.android.holders.EmptyViewHolder;
import ru.dalretra.android.holders.MoneyOperationViewHolder;
import ru.dalretra.android.holders.NotificationViewHolder;
import ru.dalretra.android.holders.popup.ReminderMenuHolder;
import ru.dalretra.android.sms.SMSService;
import ru.dalretra.android.support.Helpshift;
import ru.dalretra.android.support.Processor;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Company;
import ru.dalretra.android.tableobjects.DateObject;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.Merchant;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.MoneyOperation;
import ru.dalretra.android.tableobjects.Notification;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.SMS;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.tableobjects.WizardNotification;
import ru.dalretra.android.viper.domain.ParseSmsService;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.IncomeOutcomeControl;
import ru.dalretra.android.widget.TextView;

/**
 * setFilter only stores the filter for the next reloadData, while isFiltered looks at the filter
 * attached to the data last loaded, so the two can differ until a reload finishes.
 */
public class TimelineAdapter extends RecyclerView.Adapter implements TransactionFilter.Filterable {

    /**
     * Both references are weak, so the adapter does not keep the activity or the filter delegate
     * alive; getActivity and getFilterDelegate handle a cleared reference.
     */
    private WeakReference<MainActivity> mActivityRef;
    private WeakReference<TransactionFilter.Filterable> mFilterDelegateRef;
    private final int HEADER_SEPARATOR_MAX_HEIGHT = ZenUtils.applyDimension(4);
    private final int HEADER_SEPARATOR_MIN_HEIGHT = ZenUtils.adjustSize(ZenUtils.applyDimension(1));
    /**
     * WizardViewHolder.onSwiped compares its header label's height with this value to decide
     * whether the card currently shows a full-height header.
     */
    private final int HEADER_TITLE_MAX_HEIGHT = ZenUtils.applyDimension(31);
    private final int HEADER_TITLE_MIN_HEIGHT = ZenUtils.applyDimension(7);
    /**
     * Sizes of the first unfiltered load: up to 10 rows of days after the anchor and up to 30 rows
     * of the anchor day and earlier, each rounded out to whole days by loadData.
     */
    private static final int INITIAL_FETCH_TOP_LIMIT       = 10;
    private static final int INITIAL_FETCH_BOTTOM_LIMIT    = 30;
    /**
     * Dynamic loading starts once the bound position is within this many rows of the top or bottom
     * of the loaded items.
     */
    private static final int DYNAMIC_FETCH_TOP_DELTA    = 5;
    private static final int DYNAMIC_FETCH_BOTTOM_DELTA = 5;

    private static final int GOTO_BUTTON_MIN_OFFSET_TOP = 8;
    private static final int GOTO_BUTTON_MIN_OFFSET_BOTTOM = 10;

    /**
     * Money operations get view types from this base upward: reminders use the base plus a
     * Direction ordinal, and transactions add the Direction count as well. Negative types are
     * synthetic rows. Notification types stay below the base and are used as view types directly.
     */
    private static final int ITEM_TYPE_MARKER             = 10000;
    private static final int ITEM_TYPE_TRANSACTION        = 10001;
    private static final int ITEM_TYPE_ROCKET_SEPARATOR   = -100;
    private static final int ITEM_TYPE_PADDING            = -900;

    /**
     * Row budget for each dynamic fetch; getLastDateInDataBundle uses it to choose how many days
     * to pull in.
     */
    private static final Integer DYNAMIC_FETCH_LIMIT = 25;
    /**
     * Per-direction state of dynamic loading. FINISHED stops further fetches in that direction
     * until reloadData sets both directions back to READY.
     */
    private static final int STATE_FINISHED = -1;
    private static final int STATE_READY = 0;
    private static final int STATE_FETCHING = 1;

    private IncomeOutcomeControl mTotalView;

    private View mFilterView;
    private TransactionFilter mFilter;
    /**
     * Fixed at construction. When true, the shared filter header hides its cancel row, so a
     * timeline that opened filtered cannot clear its filter from the list.
     */
    private final boolean mInitiallyFiltered;
    /**
     * Result of the last completed load. It is replaced only on the UI thread, and its identity is
     * how stale background results are detected.
     */
    private Data mData;
    /**
     * Anchor day for unfiltered reloads. It is set through setLastTopDate or
     * setLastDateByItemPosition, and null means the current date.
     */
    private Date mLastTopDate;
    /**
     * True while a reloadData pass is in flight. Callbacks that arrive meanwhile queue in
     * mCallbacks and trigger one follow-up reload when the pass ends.
     */
    private boolean mLoadingData;
    private ArrayList<Runnable> mCallbacks = new ArrayList<>();
    /**
     * Shared calendar used only by getItemHeader to read an item's year, so it is only touched on
     * the binding thread.
     */
    private Calendar mCalendar = GregorianCalendar.getInstance();
    private boolean mShouldUpdateFilterView = true;
    private int mStateLoadingOnTop = STATE_READY;
    private int mStateLoadingOnBottom = STATE_READY ;
    private NavigationButtonManager mNavButtonManager;
    /**
     * Index in the loaded items of the first row dated today, or null when it is not known.
     * onBindViewHolder compares it with bound positions to choose which navigation button to show.
     */
    private Integer mTodayItemPosition = null;
    /**
     * Read once from remote config. When true, wizard and import notifications are replaced by
     * empty holders, and the type-30 notification gets the tutorial card.
     */
    private boolean mIsTutorialEnabled = "popup".equals(RemoteConfigManager.getParams().tutorial);

    /**
     * Stable ids are enabled, so each Item id must stay the same across rebinds; getItemId derives
     * it from the row UUID.
     */
    public TimelineAdapter(TransactionFilter filter, NavigationButtonManager buttonManager) {
        super();
        mInitiallyFiltered = shouldShowFilterView(filter);
        mNavButtonManager = buttonManager;
        setHasStableIds(true);
        setFilter(filter);
    }

    /**
     * Passing null drops the reference, and getActivity then falls back to the current activity.
     */
    public void setActivity(MainActivity activity) {
        mActivityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    /**
     * Opens the editor with a new event preset to the income direction and waits for a result
     * under the same request code that the other editors in this class use.
     */
    public void startPlannedIncomeActivity() {
        DalreTra.logAnalyticsEvent("Notifications", "wizard_add_scheduled", null);
        EditTransactionFragment.EditEvent event = new EditTransactionFragment.EditEvent();
        event.type = MoneyObject.Direction.income;
        getActivity().startActivityForResult(EditActivity.getIntent(getActivity(), event), 7500);
    }

    /**
     * Coalesces reload requests. Every callback is queued, but only one load runs at a time, and
     * any callbacks queued during a load cause exactly one extra reload once it completes. On
     * success mData is replaced wholesale and both dynamic-loading states return to READY.
     */
    public void reloadData(final Runnable callback) {
        mCallbacks.add(callback);
        if (mLoadingData) {
            return;
        }
        mLoadingData = true;
        // The filter is copied now, so later setFilter calls affect only the next reload and not
        // this one.
        final TransactionFilter filter = new TransactionFilter(mFilter);
        // Unfiltered data is anchored on the remembered top date, and otherwise on the current
        // date.
        final Date lastTopDate = mLastTopDate != null ? mLastTopDate : new Date();
        mTodayItemPosition = null;
        // Posting defers the callback swap to the main thread after the current message, so
        // callbacks added in the same pass are run by this load.
        DalreTra.getMainThreadHandler().post(new Runnable() {

            @Override
            public void run() {
                // Swapping the list gives this load its own callbacks; anything added from here on
                // lands in the new list and is seen by the check at the end.
                final ArrayList<Runnable> callbacks = mCallbacks;
                mCallbacks = new ArrayList<>();
                final boolean filtered = shouldShowFilterView(filter);
                // The database work runs off the UI thread. Only the finished Data crosses back,
                // and adapter fields are touched only inside runOnUiThread.
                DalreTra.runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        Data data = null;
                        try {
                            // shouldShowFilterView decides between the windowed unfiltered load
                            // around lastTopDate and the one-pass filtered load.
                            if (!filtered) {
                                data = fetchNotFilteredData(lastTopDate);
                            } else {
                                data = fetchFilteredData(filter);
                            }
                            final Data fData = data;
                            DalreTra.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // State is reset and data swapped before the callbacks run, so
                                    // callbacks already see the new item count and positions.
                                    mLoadingData = false;
                                    mStateLoadingOnBottom = STATE_READY;
                                    mStateLoadingOnTop = STATE_READY;
                                    mData = fData;
                                    notifyDataSetChanged();

                                    for (Runnable callback : callbacks) {
                                        if (callback != null) {
                                            callback.run();
                                        }
                                    }
                                    // Chooses the navigation button from the loaded range. Going
                                    // by getItemHeader, where an interval of 1 from now labels
                                    // tomorrow, getIntervalInDays(a, b) counts days from a to b.
                                    // If even the first, newest item is before today, the button
                                    // points up; if the last, oldest item is after today, it
                                    // points down; otherwise today's index is recorded.
                                    if (!filtered && fData != null && mNavButtonManager != null) {
                                        if (ZenDate.getIntervalInDays(fData.items.get(0).getDate(), new Date()) > 0) {
                                            mNavButtonManager.showNavigationButtonOnTop();
                                        } else if (ZenDate.getIntervalInDays(new Date(), fData.items.get(fData.items.size() - 1).getDate()) > 0) {
                                            mNavButtonManager.showNavigationButtonOnBottom();
                                        } else {
                                            // Takes the first index dated today, which with
                                            // date-descending order is the top of today's group.
                                            for (int i = 0; i < fData.items.size(); i++) {
                                                Item item = fData.items.get(i);
                                                if (ZenDate.getIntervalInDays(item.getDate(), new Date()) == 0) {
                                                    mTodayItemPosition = i;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Callbacks that were queued while this load ran get a fresh
                                    // reload, so they see data read after their request.
                                    if (!mCallbacks.isEmpty()) {
                                        reloadData(null);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // On failure mData is left unchanged, but callbacks still run and
                            // mLoadingData is cleared, so callers are not left waiting and later
                            // reloads are possible.
                            DalreTra.reportError(e);
                            DalreTra.runOnUiThread(() -> {
                                mLoadingData = false;
                                for (Runnable callback : callbacks) {
                                    if (callback != null) {
                                        callback.run();
                                    }
                                }
                                if (!mCallbacks.isEmpty()) {
                                    reloadData(null);
                                }
                            });
                        } finally {
                            // Closes any cursor still attached to the result; for unfiltered data,
                            // loadData already materialized every row through initItems.
                            if (data != null && data.cursor != null) {
                                data.cursor.close();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks at the filter stored with the loaded data, not mFilter. Unfiltered loads leave that
     * filter null, so they report false.
     */
    public boolean isFiltered() {
        return shouldShowFilterView(mData != null ? mData.filter : null);
    }

    public TransactionFilter getFilter() {
        return mFilter;
    }

    @Override
    public void setFilter(TransactionFilter filter) {
        mFilter = filter;
    }

    public void setFilterDelegate(TransactionFilter.Filterable delegate) {
        mFilterDelegateRef = delegate == null ? null : new WeakReference<>(delegate);
    }

    public TransactionFilter.Filterable getFilterDelegate() {
        return mFilterDelegateRef == null ? null : mFilterDelegateRef.get();
    }

    /**
     * Binary search over items in descending date order for the first row on the given day, which
     * defaults to today. For days numbered 9, 8, 8, 8, 5 plus the padding row, a search for day 8
     * first hits position 2, steps back to 1, meets day 9 at 0 and stops with 1. When no row
     * matches, 0 is returned.
     */
    public int getPositionOfFirstItemWithDate(Date date) {
        date = ZenDate.getDayWithOffset(date == null ? new Date() : date, 0);
        // Removes the filter header from the count, so positions here index the loaded items plus
        // the trailing padding row.
        int itemCount = getItemCount() - (isFiltered() ? 1 : 0);
        int minPosition = 0;
        int maxPosition = itemCount - 1;
        int position = -1;
        int centerPosition = (minPosition + maxPosition) / 2;

        // Rows without a date (padding, or unloaded objects) are skipped by stepping left. When
        // the step runs off the left bound before any match, the search restarts in the right
        // half.
        while (centerPosition >= 0) {
            if (minPosition >= maxPosition) {
                if (position < 0 && minPosition == maxPosition) {
                    position = minPosition;
                }
                break;
            }

            Item item = getItem(centerPosition);
            if (item == null || item.getDate() == null) {
                centerPosition--;
                if (centerPosition < minPosition && position < 0) {
                    minPosition = (minPosition + maxPosition) / 2 + 1;
                    centerPosition = (minPosition + maxPosition) / 2;
                }
                continue;
            }
            // cmp below zero means the target day is older than this row, so it lies further down
            // the descending list.
            int cmp = date.compareTo(item.getDate());
            if (cmp != 0 && position >= 0) {
                break;
            }
            if (cmp != 0) {
                if (cmp < 0) {
                    minPosition = centerPosition + 1;
                } else {
                    maxPosition = centerPosition - 1;
                }
                centerPosition = (minPosition + maxPosition) / 2;
                continue;
            } else {
                // On a match, the search keeps stepping left to find the first row of that day;
                // the first non-matching row after a match ends it.
                position = centerPosition;
                centerPosition--;
            }
        }
        // When no row has the day, the result is the top of the list.
        if (position < 0) {
            position = 0;
        } else {
            if (getItem(position) != null) {
                // A match on the rocket separator moves one row down to the first real row of
                // today, as long as a row follows.
                if (getItem(position).type == ITEM_TYPE_ROCKET_SEPARATOR && position < itemCount - 1) {
                    position++;
                }
            }
            if (getItem(position) != null) {
                // A type-1 row is skipped the same way, but only when two more rows follow it,
                // which keeps the result off the padding row.
                if (getItem(position).type == 1 && position < itemCount - 2) {
                    position++;
                }
            }
            // Converts the item index back to an adapter position by adding the filter header row.
            position += !isFiltered() ? 0 : 1;
        }
        return position;
    }

    public boolean getSwipeEnabled(RecyclerView.ViewHolder holder) {
        return false;
    }

    public void onSwiped(RecyclerView.ViewHolder viewHolder) {
        if (getSwipeEnabled(viewHolder)) {
            ((NotificationViewHolder) viewHolder).onSwiped();
        }
    }

    @Override
    public int getItemCount() {
        // Loaded items plus one padding row, plus the filter header when filtered. With nothing
        // loaded the count is 0, so no padding or header is shown either.
        int count = 0;
        if (mData != null) {
            count = mData.items == null ? 0 : mData.items.size();
            count += isFiltered() ? 2 : 1;
        }
        return count;
    }

    public boolean hasEmptyData() {
        return mData == null || mData.items == null || mData.items.size() == 0;
    }

    @Override
    public long getItemId(int position) {
        // The filter header always has id 0; every other position is shifted by one before the
        // item lookup.
        if (isFiltered()) {
            if (position == 0) {
                return 0;
            }
            position--;
        }
        return getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is the filter header's view type. onCreateViewHolder treats any negative type other
        // than padding and separator as the header.
        if (isFiltered()) {
            if (position == 0) {
                return -1;
            }
            position--;
        }
        return getItem(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Negative types are synthetic rows. Types at or above ITEM_TYPE_MARKER are money
        // operations, whose offset encodes reminder or transaction and the direction. Anything
        // else is a notification type, and unknown types, including the hidden type 0, get an
        // EmptyViewHolder.
        if (viewType < 0) {
            if (viewType == ITEM_TYPE_PADDING) {
                holder = new PaddingViewHolder(parent);
            } else if (viewType == ITEM_TYPE_ROCKET_SEPARATOR) {
                holder = new RocketSeparatorViewHolder(parent);
            } else {
                holder = new RecyclerView.ViewHolder(getFilterView(parent)) {
                };
            }
        } else if (viewType >= ITEM_TYPE_MARKER) {
            int typeIndex;
            int layoutId;
            // With k Direction values, offsets from k upward are transactions and lower offsets
            // are reminders. A transfer transaction whose ordinal is t has view type 10000 + k + t
            // and uses the transfer transaction layout.
            if (viewType >= ITEM_TYPE_MARKER + MoneyObject.Direction.values().length) {
                typeIndex = viewType - (ITEM_TYPE_MARKER + MoneyObject.Direction.values().length);
                if (typeIndex == MoneyObject.Direction.transfer.ordinal()) {
                    layoutId = R.layout.transaction_list_item_transfer;
                } else {
                    layoutId = R.layout.transaction_list_item;
                }
            } else {
                typeIndex = viewType - ITEM_TYPE_MARKER;
                if (typeIndex == MoneyObject.Direction.transfer.ordinal()) {
                    layoutId = R.layout.reminder_list_item_transfer;
                } else {
                    layoutId = R.layout.reminder_list_item;
                }
            }
            holder = new MoneyOperationViewHolder(ZenUtils.inflateLayout(layoutId, parent), MoneyObject.Direction.values()[typeIndex]);
        } else if (viewType == 1) {
            // Type-1 notifications open the expired-reminders filter when clicked.
            holder = new ExpiredViewHolder(parent);
        } else if (viewType == 100) {
            holder = new ImportedViewHolder(parent);
        } else if (viewType == 101) {
            holder = new UnrecognizedViewHolder(parent);
        } else if (viewType == 102) {
            View headerLayout = ZenUtils.inflateLayout(R.layout.timeline_header_layout);
            int headerFrameId = R.id.header_content_frame;
            holder = new RateUsViewHolder((ViewGroup) headerLayout, headerFrameId);
        } else if (viewType == 30) {
            // Type 30 shows the tutorial card only when the remote config enables it, and is blank
            // otherwise.
            holder = mIsTutorialEnabled ? new TutorialViewHolder(parent) : new EmptyViewHolder(parent);
        } else if (viewType == 25 ||
                viewType == 20 ||
                viewType == 5 ||
                viewType == 15 ||
                viewType == 10) {
            // wizard notifications
            holder = new WizardViewHolder(parent);
            // Wizard cards are created with zero height; onBindViewHolder sets their real height
            // depending on whether an import wizard is present.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            // With the tutorial enabled, the wizard holder is discarded and a blank one is used in
            // its place.
            holder = mIsTutorialEnabled ? new EmptyViewHolder(parent) : holder;
        } else if (viewType == 2) {
            holder = mIsTutorialEnabled ? new EmptyViewHolder(parent) : new WizardImportViewHolder(parent);
        } else if (viewType == 3) {
            holder = mIsTutorialEnabled ? new EmptyViewHolder(parent) : new WizardImportSMSViewHolder(parent);
        } else {
            holder = new EmptyViewHolder(parent);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Blank holders return before the dynamic-fetch check, so binding them never triggers
        // loading more rows.
        if (viewHolder instanceof EmptyViewHolder) {
            return;
        }
        int finalPosition = position;
        // In an unfiltered list, the navigation buttons follow how far the bound row is from
        // today. For example, with today at index 30, binding position 20 gives 30 - 20 = 10,
        // which is more than 8, so the button to jump down is shown.
        if (!isFiltered()) {
            if (mTodayItemPosition != null && mNavButtonManager != null) {
                if (mTodayItemPosition - position > GOTO_BUTTON_MIN_OFFSET_TOP) {
                    mNavButtonManager.showNavigationButtonOnBottom();
                } else if (position - mTodayItemPosition > GOTO_BUTTON_MIN_OFFSET_BOTTOM) {
                    mNavButtonManager.showNavigationButtonOnTop();
                } else {
                    mNavButtonManager.hideButtons();
                }
            }
        }
        // Any exception from starting a dynamic fetch is dropped here, so it does not abort
        // binding.
        try {
            fetchDataDynamically(finalPosition);
        } catch (Exception e) {
        }
        // Hidden rows (view type 0) show nothing, so there is nothing more to bind.
        if (viewHolder.getItemViewType() == 0) {
            return;
        }
        // Adapter position 0 is the filter header, which only refreshes its totals; later
        // positions shift down by one to index the items.
        if (isFiltered()) {
            if (position == 0) {
                if (mShouldUpdateFilterView) {
                    updateFilterView();
                }
                return;
            }
            position--;
        }
        Item item = getItem(position);
        // The header is computed before the type checks because getItemHeader caches it on the
        // item, and neighbouring rows rely on that cached value.
        String header = getItemHeader(item, position);
        if (item.type == ITEM_TYPE_PADDING) {
            return;
        }
        if (item.type == ITEM_TYPE_ROCKET_SEPARATOR) {
            if (viewHolder instanceof RocketSeparatorViewHolder) {
                RocketSeparatorViewHolder holder = (RocketSeparatorViewHolder) viewHolder;
                // The separator's rocket graphic and title depend on whether any planned reminder
                // exists after today, as recorded by setMarkerFlag during loading.
                holder.rocketLayout.setVisibility(!mData.hasMarker() ? View.GONE : View.VISIBLE);
                holder.titleTextView.setText(mData.hasMarker() ? R.string.timeline_planned : R.string.timeline_no_planned);
            }
            return;
        } else if (item.type == 20 ||
                item.type == 25 ||
                item.type == 5 ||
                item.type == 15 ||
                item.type == 10) {
            // wizard cards collapse while an import wizard is present
            if (mData.notifications != null &&
                    (mData.notifications.containsKey(2) ||
                            mData.notifications.containsKey(3))) {
                // Ordinary wizard cards collapse to zero height while an import wizard
                // notification of type 2 or 3 is in the list, and take their natural height
                // otherwise.
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            } else {
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // The type split matches onCreateViewHolder, so rows below the marker base are known to
        // have a NotificationViewHolder and the rest a MoneyOperationViewHolder.
        if (item.type < ITEM_TYPE_MARKER) {
            NotificationViewHolder<Notification> holder = (NotificationViewHolder<Notification>) viewHolder;
            final Notification notification = (Notification) item.getObject();
            holder.setNotification(notification, header);
        } else {
            MoneyOperationViewHolder holder = (MoneyOperationViewHolder) viewHolder;
            final MoneyOperation operation = (MoneyOperation) item.getObject();
            holder.setMoneyOperation(operation, header);
            holder.setAccountBalance(item.accountBalance, item.accountInstrument);
            // A fresh listener is set on each bind so the click always acts on the operation now
            // shown. A reminder opens its popup menu; any other operation opens the editor.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (operation instanceof ReminderMarker) {
                        ReminderMenuHolder reminderMenuHolder = new ReminderMenuHolder(getActivity());
                        reminderMenuHolder.link((ReminderMarker) operation);
                        reminderMenuHolder.show();
                    } else {
                        getActivity().startActivityForResult(EditActivity.getIntent(getActivity(), operation, Transaction.class), 7500);
                    }
                }
            });
        }
    }

    /**
     * Falls back to the current activity when no activity was set or it was collected. That cast
     * assumes the current activity is a MainActivity.
     */
    private MainActivity getActivity() {
        MainActivity activity = mActivityRef != null ? mActivityRef.get() : null;
        return activity == null ? (MainActivity) DalreTra.getCurrentActivity() : activity;
    }

    /**
     * True when any criterion differs from the default new TransactionFilter: a direction other
     * than any, expired, non-empty account, merchant, tag or payee sets, an import stamp, a date
     * bound or an id list.
     */
    private static boolean shouldShowFilterView(TransactionFilter filter) {
        return filter != null && (!filter.type.equals(MoneyObject.Direction.any) || filter.expired ||
                filter.accounts.size() > 0 || filter.merchants.size() > 0 || filter.tags.size() > 0 ||
                filter.excludeTags.size() > 0 || filter.payees.size() > 0 || filter.excludedPayees.size() > 0 ||
                filter.imported != null || filter.fromDate != null || filter.toDate != null ||
                (filter.ids != null && filter.ids.size() > 0));
    }

    /**
     * Returns the day label for a row, or null when the previous visible row already opens the
     * same day group. The label is computed once and cached on the item.
     */
    private String getItemHeader(Item item, int position) {
        if (item == null && (item = getItem(position)) == null) {
            return null;
        }
        if (item.header == null && item.getDate() != null) {
            Item prevItem = null;
            // Walks back to the nearest row that is not hidden (view type 0), so dismissed cards
            // do not break day grouping.
            for (int i = position - 1; i >= 0 && prevItem == null; i--) {
                prevItem = getItem(i);
                if (prevItem != null && prevItem.getViewType() == 0) {
                    prevItem = null;
                }
            }
            Date prevDate = prevItem != null ? prevItem.getDate() : null;
            // The header is suppressed only when the previous row has the same date, is not a
            // type-1 row, and is not a notification directly above a money operation; a separator
            // hides the header of a following money operation but not of a following notification.
            // So the first reminder after today's notifications still gets its own header.
            if (prevDate != null && prevItem.type != 1 &&
                    (prevItem.type < ITEM_TYPE_MARKER && item.type >= ITEM_TYPE_MARKER) == false &&
                    prevDate.equals(item.getDate()) &&
                    (prevItem.type != ITEM_TYPE_ROCKET_SEPARATOR || item.type >= ITEM_TYPE_MARKER)) {
                item.header = null;
            } else if (item.type >= ITEM_TYPE_MARKER) {
                mCalendar.setTime(item.getDate());
                // Relative day labels cover -1 to 1; beyond that the date is spelled out with the
                // weekday, and the year is added when it differs from the current year.
                long interval = ZenDate.getIntervalInDays(new Date(), item.getDate());
                if (interval <= 1 && interval >= -1) {
                    if (interval == 0) {
                        item.header = ZenUtils.getString(R.string.today);
                    } else if (interval == 1) {
                        item.header = ZenUtils.getString(R.string.tomorrow);
                    } else if (interval == -1) {
                        item.header = ZenUtils.getString(R.string.yesterday);
                    }
                } else {
                    String dateString;
                    if (mCalendar.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
                        dateString = ZenDate.format("_d_ _Mi_ _yyyy_", item.getDate()) + ", " + ZenDate.getDayOfWeekStr(item.getDate());
                    } else {
                        dateString = ZenDate.format("_d_ _Mi_", item.getDate()) + ", " + ZenDate.getDayOfWeekStr(item.getDate());
                    }
                    // Future days further than tomorrow use the countdown template; for a reminder
                    // 3 days ahead, the interval 3 and the date string fill it. Past days show
                    // only the date string.
                    if (interval > 1) {
                        item.header = ZenUtils.getString(R.string.timeline_reminderHeaderTemplate, interval, dateString);
                    } else {
                        item.header = dateString;
                    }
                }
            } else {
                // Notification rows share one generic title instead of a date.
                item.header = ZenUtils.getString(R.string.timeline_notifications);
            }
        }
        return item.header;
    }

    /**
     * The last data position always yields a fresh padding item, so the padding row is never read
     * from mData. Other positions go through Data.getItem, which may materialize rows from the
     * cursor.
     */
    private Item getItem(int position) {
        Item item;
        if ((position == getItemCount() - 1 && !isFiltered()) || (position == getItemCount() - 2 && isFiltered())) {
            item = new Item();
            item.position = position;
            item.type = ITEM_TYPE_PADDING;
            item.viewType = ITEM_TYPE_PADDING;
        } else {
            item = mData != null ? mData.getItem(position) : null;
        }
        return item;
    }

    /**
     * Inflated once and reused for every header holder, so its views and listeners persist across
     * binds and reloads.
     */
    private View getFilterView(final ViewGroup parent) {
        if (mFilterView == null) {
            mFilterView = ZenUtils.inflateLayout(R.layout.timeline_filter_header, parent);
            // A list that started filtered hides the whole filter-header strip; otherwise the
            // cancel button asks the delegate to drop the filter.
            if (mInitiallyFiltered) {
                mFilterView.findViewById(R.id.filter_header).setVisibility(View.GONE);
            } else {
                mFilterView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TransactionFilter.Filterable delegate = getFilterDelegate();
                        if (delegate != null) {
                            delegate.setFilter(null);
                        }
                    }

                });
            }
            // The total view is kept in a field so updateFilterView can fill it later without
            // another lookup.
            mTotalView = (IncomeOutcomeControl) mFilterView.findViewById(R.id.iocontrol);
            if (isTotalViewHidden()) {
                mTotalView.setVisibility(View.GONE);
            } else {
                mTotalView.setVisibility(View.VISIBLE);
            }
        }
        return mFilterView;
    }

    /**
     * Totals are hidden for a filter whose source is SOURCE_ACCOUNTS when it has no date bounds,
     * so only date-bounded account views show sums.
     */
    private boolean isTotalViewHidden() {
        return mData != null && mData.filter != null && TransactionFilter.SOURCE_ACCOUNTS.equals(mData.filter.source) &&
                mData.filter.fromDate == null && mData.filter.toDate == null;
    }

    /**
     * Fills the total view from the loaded data's totals and then hides it when no total applies.
     */
    private void updateFilterView() {
        if (mFilterView != null) {
            boolean totalIncome = false, totalOutcome = false, totalTransfer = false;
            if (isFiltered()) {
                // Transfer and any filters show both totals; income and outcome filters show only
                // their own side.
                if (mData.filter.type.equals(MoneyObject.Direction.any) || mData.filter.type.equals(MoneyObject.Direction.transfer)) {
                    totalIncome = totalOutcome = true;
                } else if (mData.filter.type.equals(MoneyObject.Direction.outcome)) {
                    totalOutcome = true;
                } else if (mData.filter.type.equals(MoneyObject.Direction.income)) {
                    totalIncome = true;
                }
                // Only strictly positive totals are shown, so a side that sums to zero stays
                // blank. Outcome goes into firstText and income into secondText.
                totalIncome = totalIncome && mData.totalIncome.signum() == 1;
                totalOutcome = totalOutcome && mData.totalOutcome.signum() == 1;
                if (totalIncome && totalOutcome) {
                    mTotalView.firstText = ZenUtils.getFormattedSumUnsigned(mData.totalOutcome, BigDecimal.TEN, null);
                    mTotalView.secondText = ZenUtils.getFormattedSumUnsigned(mData.totalIncome, BigDecimal.TEN, null);
                } else if (totalOutcome) {
                    mTotalView.firstText = ZenUtils.getFormattedSumUnsigned(mData.totalOutcome, BigDecimal.TEN, null);
                    mTotalView.secondText = "";
                } else if (totalIncome) {
                    mTotalView.firstText = "";
                    mTotalView.secondText = ZenUtils.getFormattedSumUnsigned(mData.totalIncome, BigDecimal.TEN, null);
                }
            }
            // The view hides when no total survived the checks above or when the account-source
            // rule applies.
            if (!totalIncome && !totalOutcome && !totalTransfer || isTotalViewHidden()) {
                mTotalView.setVisibility(View.GONE);
            } else {
                mTotalView.setVisibility(View.VISIBLE);
                mTotalView.requestLayout();
                mTotalView.invalidate();
            }
            mFilterView.requestLayout();
        }
    }

    /**
     * Builds one SQL query from the filter, runs it, and applies the tag and account-role checks
     * in Java row by row. Kept rows become Items at keys 0 to n-1, while totals and the optional
     * running balance are gathered along the way. When nothing matches, data.items stays null.
     */
    private Data fetchFilteredData(TransactionFilter filter) throws Exception {

        // A null filter behaves like a default filter, which matches all transactions.
        if (filter == null) {
            filter = new TransactionFilter();
        }

        Data data = new Data();
        data.filter = filter;
        data.today = ZenDate.getDayWithOffset(new Date(), 0);
        String today = ZenDate.format("_yyyy_-_MM_-_dd_", data.today);
        data.todayPosition = 0;
        data.totalIncome = data.totalOutcome = BigDecimal.ZERO;

        String idFilter = "";
        String dateFilter = "";
        String typeFilter = "";
        String merchantFilter = "";
        String payeeFilter = "";
        String requiredFilter = "";

        // Each fragment below either stays empty or starts with AND, so they can be concatenated
        // after WHERE 1=1 in any combination.
        if (filter.ids != null && filter.ids.size() > 0) {
            idFilter = " AND `transaction`.id IN " + ZenUtils.joinUids(filter.ids) + " ";
        }
        String accountFilter = filter.getAccountsFilter();
        // An explicit accounts filter drops the type restriction. strictType limits income and
        // outcome to rows whose two account columns are equal, and a zero amount stored as '0' or
        // '0.0000' counts as absent.
        if (filter.accountsFilter != null) {
            //TODO: нормально указать направление перевода
            typeFilter = "";
        } else if (filter.type.equals(MoneyObject.Direction.outcome)) {
            typeFilter = (filter.strictType ? " AND incomeAccount = outcomeAccount" : "") + " AND NOT (outcome IS NULL OR outcome IN ('0.0000', '0')) ";
        } else if (filter.type.equals(MoneyObject.Direction.income)) {
            typeFilter = (filter.strictType ? " AND incomeAccount = outcomeAccount" : "") + " AND NOT (income IS NULL OR income IN ('0.0000', '0')) ";
        } else if (filter.type.equals(MoneyObject.Direction.transfer)) {
            typeFilter = " AND (incomeAccount <> outcomeAccount) ";
        }
        // A merchant matches either a payee text on rows without a linked merchant or the joined
        // merchant title, both compared in lower case.
        if (filter.merchants != null && filter.merchants.size() > 0) {
            merchantFilter = "('" + ZenUtils.join("', '", filter.merchants) + "')";
            merchantFilter = " AND ((lowerPayee IN " + merchantFilter + " AND merchant IS NULL) OR (lowerTitle IN " + merchantFilter + ")) ";
        }
        // Payees are lowered through getSqlLowerTitle to match the lowerPayee column. A null entry
        // in the set also matches rows that have no payee.
        if (filter.payees != null && filter.payees.size() > 0) {
            String orNull = filter.payees.contains(null) ? " OR lowerPayee ISNULL " : "";
            Set<String> payees = new HashSet<>();
            for (String payee : filter.payees) {
                payees.add(ZenUtils.getSqlLowerTitle(payee));
            }
            payeeFilter = "('" + ZenUtils.join("', '", payees) + "')";
            payeeFilter = " AND (lowerPayee IN " + payeeFilter + orNull + ") ";
        }
        // Exclusions add to the payee fragment; a null entry here also excludes rows without a
        // payee.
        if (filter.excludedPayees != null && filter.excludedPayees.size() > 0) {
            Set<String> excludedPayees = new HashSet<>(filter.excludedPayees.size());
            for (String payee : filter.excludedPayees) {
                excludedPayees.add(ZenUtils.getSqlLowerTitle(payee));
            }
            String notNull = filter.excludedPayees.contains(null) ? " AND lowerPayee NOTNULL " : "";
            payeeFilter += " AND NOT (lowerPayee IN ('" + ZenUtils.join("', '", excludedPayees) + "')) " + notNull;
        }

        // Date bounds take precedence over the import stamp. The upper bound is exclusive, and the
        // stamp filter keeps only bank-sourced rows imported after it.
        if (filter.fromDate != null || filter.toDate != null) {
            if (filter.fromDate != null) {
                dateFilter += " AND date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", filter.fromDate) + "' ";
            }
            if (filter.toDate != null) {
                dateFilter += " AND date <  '" + ZenDate.format("_yyyy_-_MM_-_dd_", filter.toDate) + "' ";
            }
        } else if (filter.imported != null) {
            dateFilter = " AND imported > '" + filter.imported + "' AND (incomeBankID IS NOT NULL OR outcomeBankID IS NOT NULL) ";
        }
        // Tag predicates come from TransactionFilter; an empty predicate adds nothing to the
        // query.
        String tagIncludeFilter = TransactionFilter.getPredicateToIncludeTags(filter);
        String tagExcludeFilter = TransactionFilter.getPredicateToExcludeTags(filter);

        if (tagIncludeFilter.length() != 0) {
            tagIncludeFilter = " AND " + tagIncludeFilter + " ";
        }
        if (tagExcludeFilter.length() != 0) {
            tagExcludeFilter = " AND " + tagExcludeFilter + " ";
        }

        boolean showFutureTransactions = filter.showFutureTransactions;
        // A custom ORDER BY from the filter replaces the default newest-first order for the whole
        // union.
        String orderBy = filter.orderBy != null ? filter.orderBy : " ORDER BY date DESC, type ASC, created DESC ";
        // For expired filters this reminder query replaces the transaction query entirely, listing
        // planned reminders dated before today.
        String reminders = "SELECT date, id, 0 AS created, " + ITEM_TYPE_MARKER + " AS type, incomeAccount, outcomeAccount, income, outcome FROM `reminderMarker` WHERE state = 'planned' " +
                (filter.expired ? " AND date < '" + today + "'" : "");

        String future = " ";
        // Future reminders are appended with UNION ALL and must select the same nine columns as
        // the transaction query, including tag.
        if (showFutureTransactions) {
            String plannedFerequencyFilter;
            // Without date bounds, the window runs from today for 14 days ahead. A fromDate later
            // than now moves the start forward, and toDate, when set, replaces the 14-day end.
            if (filter.fromDate == null && filter.toDate == null) {
                plannedFerequencyFilter = " AND date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", new Date()) + "' ";
                plannedFerequencyFilter = plannedFerequencyFilter + " AND date <  '" + ZenDate.format("_yyyy_-_MM_-_dd_", ZenDate.getDayWithOffset(14)) + "' ";
            } else {
                if (filter.fromDate != null && filter.fromDate.after(new Date())) {
                    plannedFerequencyFilter = " AND date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", filter.fromDate) + "' ";
                } else {
                    plannedFerequencyFilter = " AND date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", new Date()) + "' ";
                }
                if (filter.toDate != null) {
                    plannedFerequencyFilter += " AND date <  '" + ZenDate.format("_yyyy_-_MM_-_dd_", filter.toDate) + "' ";
                } else {
                    plannedFerequencyFilter += " AND date <  '" + ZenDate.format("_yyyy_-_MM_-_dd_", ZenDate.getDayWithOffset(14)) + "' ";
                }
            }
            future = "SELECT date, `reminderMarker`.id, 0 AS created, " + ITEM_TYPE_MARKER + " AS type, incomeAccount, outcomeAccount, income, outcome , tag FROM `reminderMarker` LEFT JOIN `merchant` ON `reminderMarker`.merchant = `merchant`.id WHERE state = 'planned' " +
                    plannedFerequencyFilter + accountFilter + typeFilter + merchantFilter + payeeFilter + tagExcludeFilter + tagIncludeFilter + requiredFilter;
        }

        // The required flag applies only when exactly one of showRequired and showUnrequired is
        // set; rows with no value count as required.
        if (filter.showUnrequired && !filter.showRequired || !filter.showUnrequired && filter.showRequired) {
            if (filter.showRequired) {
                requiredFilter += " AND (required = 'true' OR required IS NULL)";
            }
            if (filter.showUnrequired) {
                requiredFilter += " AND (required = 'false') ";
            }
        }

        String query;
        HashMap<String, BigDecimal> accountBalances = new HashMap<>(0);
        Account filteredAccount = null;
        Cursor cursor = null;
        // With exactly one account, a balance is computed for each of its transactions by walking
        // newest to oldest from the account's current balance.
        if (filter.accounts.size() == 1) {
            filteredAccount = Profile.getAccount(filter.accounts.iterator().next());
            assert filteredAccount != null;
            assert filteredAccount != null;
            // The walk starts from fromDate, so rows older than that bound get no balance entry.
            String balanceFilter = filter.fromDate != null ? " AND date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", filter.fromDate) + "' " : "";
            query = "SELECT id, incomeAccount, outcomeAccount, income, outcome from `transaction` WHERE state IS NULL " + balanceFilter +
                    " AND (incomeAccount = '" + filteredAccount.id + "' OR outcomeAccount = '" + filteredAccount.id + "') " +
                    "  ORDER BY date DESC, created DESC ";
            try {
                cursor = WorkWithDataBase.getDb().rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    HashMap<String, BigDecimal> balances = new HashMap<>(cursor.getCount());
                    Transaction transaction = new Transaction();
                    BigDecimal accountBalance = filteredAccount.balance;
                    do {
                        transaction.id = ObjectTable.readCursor(String.class, cursor, 0);
                        transaction.incomeAccount = ObjectTable.readCursor(String.class, cursor, 1);
                        transaction.outcomeAccount = ObjectTable.readCursor(String.class, cursor, 2);
                        transaction.income = ObjectTable.readCursor(BigDecimal.class, cursor, 3);
                        transaction.outcome = ObjectTable.readCursor(BigDecimal.class, cursor, 4);
                        // The stored value is the balance after this row. Undoing the row then
                        // gives the balance before it: with balance 100 and a newest income of 30,
                        // that row stores 100 and the next older one starts from 70.
                        balances.put(transaction.id, accountBalance);

                        // A row can touch the account on both sides; income is subtracted and
                        // outcome added back, each only when its account is the filtered one.
                        if (transaction.incomeAccount.equals(filteredAccount.id)) {
                            accountBalance = accountBalance.subtract(transaction.income);
                        }
                        if (transaction.outcomeAccount.equals(filteredAccount.id)) {
                            accountBalance = accountBalance.add(transaction.outcome);
                        }
                    } while (cursor.moveToNext());
                    accountBalances = balances;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
            }
        }
        // The tag join is added only when a required filter is set, because only then does the
        // query read the tag's required column.
        query = (!filter.expired ? "SELECT date, `transaction`.id, created, " + ITEM_TYPE_TRANSACTION + " AS type, incomeAccount, outcomeAccount, income, outcome, tag FROM `transaction` LEFT JOIN `merchant` ON `transaction`.merchant = `merchant`.id " +
                (!requiredFilter.equals("") ? " LEFT JOIN 'tag' ON 'transaction'.tag = 'tag'.id " : "") +
                "WHERE 1=1 AND state IS NULL " + idFilter + dateFilter + typeFilter + accountFilter + merchantFilter + payeeFilter + tagExcludeFilter + tagIncludeFilter + requiredFilter : reminders) +
                (showFutureTransactions ? " UNION ALL " + future : " ") + orderBy;

        try {
            cursor = WorkWithDataBase.getDb().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                Transaction transaction = new Transaction();
                BigDecimal[] values = new BigDecimal[]{null, null};
                // Items are keyed by i, which advances only for kept rows, so skipped rows leave
                // no gaps in the keys.
                for (int i = 0; ; ) {
                    String date = null;
                    if (!filter.expired && data.todayPosition < 0) {
                        date = cursor.getString(0);
                        if (data.todayPosition < 0 && date != null && date.compareTo(today) <= 0) {
                            data.todayPosition = i;
                        }
                    }
                    transaction.id = ObjectTable.readCursor(String.class, cursor, 1);
                    transaction.incomeAccount = ObjectTable.readCursor(String.class, cursor, 4);
                    transaction.outcomeAccount = ObjectTable.readCursor(String.class, cursor, 5);
                    // Tag rules, including firstTags, are checked in Java against the tag column.
                    // A failing row is skipped without counting toward totals.
                    if ((filter.tags.size() > 0 || filter.excludeTags.size() > 0 || filter.firstTags.size() > 0)) {
                        transaction.setTags(cursor.getString(8));
                        if (!TransactionFilter.checkTags(transaction, filter)) {
                            if (!cursor.moveToNext()) {
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                    // The date is read here whenever the branch above did not read it.
                    if (date == null) {
                        date = cursor.getString(0);
                    }
                    transaction.income = ObjectTable.readCursor(BigDecimal.class, cursor, 6);
                    transaction.outcome = ObjectTable.readCursor(BigDecimal.class, cursor, 7);
                    // getSum fills values[0] with income and values[1] with outcome in the user's
                    // currency as seen through the filter, leaving null for a side that does not
                    // apply.
                    transaction.getSum(Profile.getUser().currency, filter, values);

                    // An income filter keeps only rows with an income value and an outcome filter
                    // only rows with an outcome value; other types keep every row.
                    if ((!filter.type.equals(MoneyObject.Direction.income) || values[0] != null) &&
                            (!filter.type.equals(MoneyObject.Direction.outcome) || values[1] != null)) {
                        if (values[0] != null) {
                            data.totalIncome = data.totalIncome.add(values[0]);
                        }
                        if (values[1] != null) {
                            data.totalOutcome = data.totalOutcome.add(values[1]);
                        }
                        Account incAccount = Profile.getAccount(transaction.outcomeAccount);
                        Account outAccount = Profile.getAccount(transaction.incomeAccount);
                        boolean incWrongRole = incAccount.role != null && !incAccount.role.equals(Profile.getUser().lid);
                        boolean outWrongRole = outAccount.role != null && !outAccount.role.equals(Profile.getUser().lid);
                        // Hides rows where one side's account has a role other than the user's lid
                        // and the other side either has such a role too or is a debt account.
                        if (incWrongRole && (outWrongRole || outAccount.hasType("debt")) ||
                                outWrongRole && (incWrongRole || incAccount.hasType("debt"))) {
                            if (!cursor.moveToNext()) {
                                break;
                            }
                            continue;
                        }
                        Item item = new Item();
                        item.id = cursor.getString(1);
                        item.type = cursor.getInt(3);
                        item.position = i;
                        item.viewType = Item.getItemViewType(item.type, transaction);
                        item.merchants = data.mMerchants;
                        // Balances exist only in the single-account case; the instrument is taken
                        // from that account so the holder can format the amount.
                        if (accountBalances.containsKey(transaction.id)) {
                            item.accountBalance = accountBalances.get(transaction.id);
                            item.accountInstrument = filteredAccount.getInstrument();
                        }
                        item.getId(); // preload

                        try {
                            // Unparseable dates leave the item with no date, and getItemHeader
                            // then gives it no header.
                            item.setDate(date != null ? new Date(ZenDate.parse(date, "yyyy-MM-dd")) : null);
                        } catch (Exception e) {
                            item.setDate(null);
                        }
                        if (data.items == null) {
                            data.items = new SparseArray<>(cursor.getCount());
                        }
                        data.items.put(i, item);
                        i++;
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
                // The marker flag records whether any planned reminder is dated after today; the
                // separator row uses it for its wording.
                query = "SELECT id FROM `reminderMarker` WHERE state = 'planned' " +
                        (filter.expired ? " AND date < '" + today + "'" : "");
                Cursor c = null;
                try {
                    c = WorkWithDataBase.getDb().rawQuery(query + " AND date > '" + ZenDate.format("_yyyy_-_MM_-_dd_", new Date()) + "' LIMIT 1", null);
                    data.setMarkerFlag(c.getCount() > 0);
                } finally {
                    if (c != null)
                        c.close();
                    c = null;
                }
            }
        } finally {
            // The main cursor is closed here, since filtered data is fully materialized and never
            // keeps a cursor on data.
            if (cursor != null && data.cursor == null) {
                cursor.close();
            }
            cursor = null;
        }
        return data;
    }

    /**
     * Unfiltered load for a date range, where either end may be null. Notifications are read and
     * calculated when the range covers today, and the union rows stay in an open cursor on
     * data.cursor, materialized lazily by Data.getItem or all at once by initItems.
     */
    public Data fetchNotFilteredData(Date startDate, Date endDate, Integer limit) throws Exception {
        Data data = new Data();
        data.today = ZenDate.getDayWithOffset(new Date(), 0);
        String today = ZenDate.format("_yyyy_-_MM_-_dd_", data.today);
        data.todayPosition = -1;
        data.totalIncome = data.totalOutcome = BigDecimal.ZERO;

        String query;
        String dateFilter = "", notificationFilter = "";
        Cursor cursor = null;

        String accountFilter = getNotFilteredAccountFilter();

        // Notifications belong to today, so they are loaded only when the range includes today.
        if ((startDate == null || ZenDate.compareDate(startDate, new Date()) <= 0) && (endDate == null || ZenDate.compareDate(endDate, new Date()) >= 0)) {
            notificationFilter = "date IS NULL OR date = '" + today + "'";
            query = "SELECT id, type, shown, message FROM `notification` WHERE " + notificationFilter;
            // Rows already marked shown today are kept in the map but left out of the timeline
            // union through this extended predicate.
            notificationFilter = "(" + notificationFilter + ") AND (shown IS NULL OR shown != '" + today + "')";
            try {
                cursor = WorkWithDataBase.getDb().rawQuery(query, null);
                while (cursor.moveToNext()) {
                    // Notifications are keyed by type in the map, so a later row of the same type
                    // replaces an earlier one.
                    Notification notification = Notification.getNotification(ObjectTable.readCursor(String.class, cursor, 0), ObjectTable.readCursor(Integer.class, cursor, 1));
                    notification.shown = ObjectTable.readCursor(Date.class, cursor, 2);
                    notification.message = ObjectTable.readCursor(String.class, cursor, 3);
                    if (notification.shown != null) {
                        notification.shown = ZenDate.getDayWithOffset(notification.shown, 0);
                    }
                    final Item item = new Item();
                    item.id = notification.id;
                    item.type = notification.type;
                    item.object = notification;
                    if (data.notifications == null) {
                        data.notifications = Collections.synchronizedMap(new HashMap<Integer, Item>());
                    }
                    // Data.getItem looks up notification rows by type in this map, so the same
                    // Item object is reused when the cursor is materialized.
                    data.notifications.put(notification.type, item);
                    // Slow notifications start hidden with view type 0 and are calculated in the
                    // background, so the timeline can show without them.
                    if (notification.hasLongCalculations()) {

                        notification.setShown(null);
                        item.viewType = 0;
                        DalreTra.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                notification.calculate();
                                DalreTra.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // -1 makes getViewType recompute from the item type, which
                                        // makes the card visible again.
                                        item.viewType = -1;
                                        // The refresh happens only if this exact Item still
                                        // belongs to the current data; otherwise a reload replaced
                                        // it and the result is dropped. A position of -1 means the
                                        // row was never materialized, so the whole list is
                                        // refreshed.
                                        if (mData != null && mData.notifications != null && mData.notifications.get(item.type) == item) {
                                            if (item.position >= 0) {
                                                notifyItemChanged(item.position);
                                            } else {
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }

                                });
                            }
                        });
                    } else {
                        // Fast notifications are calculated inline on the loading thread before
                        // the query runs.
                        notification.calculate();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
            }
        }

        if (startDate != null || endDate != null) {
            if (startDate != null) {
                dateFilter += " AND date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", startDate) + "' ";
            }
            if (endDate != null) {
                // Unlike the bundle query, this upper bound is inclusive, so the whole end day is
                // fetched.
                dateFilter += " AND date <=  '" + ZenDate.format("_yyyy_-_MM_-_dd_", endDate) + "' ";
            }
        }
        String currDate = "SELECT date, `transaction`.id, created, " + ITEM_TYPE_TRANSACTION + " AS type FROM `transaction` WHERE 1=1 AND state IS NULL " +
                dateFilter + accountFilter;
        String reminder = "SELECT date, id, 0 AS created, " + ITEM_TYPE_MARKER + " AS type FROM `reminderMarker` WHERE state = 'planned' " +
                dateFilter + accountFilter;
        // When the range covers today, a separator row dated today with a fresh random UUID and
        // today's notifications are added to the union. With ORDER BY type ASC, today's group
        // lists the separator (-100) first, then notification types, then reminders (10000), then
        // transactions (10001).
        String reminders = (startDate != null && ZenDate.compareDate(startDate, new Date()) > 0) || (endDate != null && ZenDate.compareDate(endDate, new Date()) < 0) ? "" :
                " UNION ALL " +
                        "SELECT '" + today + "' AS date, '" + UUID.randomUUID() + "', 0 AS created, " + ITEM_TYPE_ROCKET_SEPARATOR + " UNION ALL " + "SELECT COALESCE(date, '" + today + "') AS date, id, 0 AS created, type " +
                        "FROM `notification` WHERE " + notificationFilter;
        // Without a limit, every row in the range is returned; loadData relies on this to fetch
        // whole days.
        query = currDate + " UNION ALL " + reminder + reminders + " ORDER BY date DESC, type ASC, created DESC " + (limit != null && limit > 0 ? " LIMIT " + limit : "");
        Cursor c = null;
        try {
            cursor = WorkWithDataBase.getDb().rawQuery(query, null);
            // An empty result keeps data.cursor null, and the finally block then closes the
            // cursor.
            if (cursor.moveToFirst()) {
                data.cursor = cursor;
            }
            query = "SELECT id FROM `reminderMarker` WHERE state = 'planned' ";
            c = WorkWithDataBase.getDb().rawQuery(query + " AND date > '" + ZenDate.format("_yyyy_-_MM_-_dd_", new Date()) + "' LIMIT 1", null);
            data.setMarkerFlag(c.getCount() > 0);
        } finally {
            // A non-empty cursor stays open because data.cursor owns it, and initItems or
            // reloadData close it later.
            if (cursor != null && data.cursor == null) {
                cursor.close();
            }
            if (c != null)
                c.close();
        }

        return data;
    }

    /**
     * Limits rows to those touching the user's accounts and hides rows between the debt account
     * and an account outside that set. The accounts string follows IN directly, so it must already
     * be a parenthesized SQL list; when it is null, no restriction is added.
     */
    private String getNotFilteredAccountFilter() {
        String accounts = Profile.getUserAccountsString();
        String accountFilter = "";
        if (accounts != null) {
            accountFilter += "outcomeAccount IN " + accounts;
            accountFilter += " OR ";
            accountFilter += "incomeAccount IN " + accounts;
            String id = Profile.getDebtAccountId();
            accountFilter = " AND (" + accountFilter + ") AND NOT (" +
                    "(incomeAccount  = '" + id + "' AND NOT outcomeAccount IN " + accounts + ") " + "OR " +
                    "(outcomeAccount = '" + id + "' AND NOT incomeAccount  IN " + accounts + ")) ";
        }
        return accountFilter;
    }

    public Map<Integer, Item> getNotifications() {
        return mData != null ? mData.notifications : null;
    }

    public boolean hasMarkers() {
        return mData != null ? mData.hasMarker() : false;
    }

    public void setLastTopDate(Date date) {
        mLastTopDate = date;
    }

    public Date getLastTopDate() {
        return mLastTopDate;
    }

    /**
     * Records the date of the item at this position as the next reload's anchor; a negative
     * position or missing data clears it, so the next reload anchors on now.
     */
    public void setLastDateByItemPosition(int itemPosition) {

        if (itemPosition < 0 || mData == null || mData.items == null) {
            mLastTopDate = null;
            return;
        }

        Item item = getItem(itemPosition);
        if (item == null || itemPosition == -1) {
            mLastTopDate = null;
            return;
        }

        mLastTopDate = item.getDate();
    }

    /**
     * The first unfiltered window: a bundle above the anchor day and a bundle from the anchor day
     * downward, joined into one newest-first list.
     */
    private Data fetchNotFilteredData(Date startDate) throws Exception {
        // loadData in bottom mode steps back one day from its argument, so passing the next day
        // makes the lower bundle end at startDate itself.
        Date endDate = ZenDate.getDayWithOffset(startDate, 1);
        Data topData = loadData(startDate, false, INITIAL_FETCH_TOP_LIMIT);
        Data bottomData = loadData(endDate, true, INITIAL_FETCH_BOTTOM_LIMIT);
        if (bottomData == null && topData == null) {
            topData = null;
        } else if (topData == null) {
            topData = bottomData;
        } else if (bottomData != null) {

            // Lower items are appended after the upper ones at consecutive keys, which keeps the
            // whole list in descending date order. The upper bundle's notifications win when both
            // have them.
            int itemIndex = topData.items.size();
            Map<Integer, Item> notifications = topData.notifications != null ? topData.notifications : bottomData.notifications;

            for (int i = 0; i < bottomData.items.size(); ++i) {
                topData.items.put(itemIndex + i, bottomData.items.get(i));
            }
            topData.notifications = notifications;
        }

        return topData;
    }

    /**
     * Extends the unfiltered list when the bound position nears an edge, with the bottom checked
     * first. Each direction runs at most one fetch at a time, and results are applied only if
     * mData is still the same object and no reload is running.
     */
    public void fetchDataDynamically(int position) throws Exception {
        if (isFiltered() || mData == null || mLoadingData) {
            return;
        }
        final Data fData = mData;
        // topDelta and bottomDelta count rows from the bound position to each end. With 40 items,
        // binding position 37 gives a bottomDelta of 3, which is below 5 and starts a bottom
        // fetch.
        final long topDelta = position;
        final long bottomDelta = mData.items.size() - position;

        if (mStateLoadingOnBottom == STATE_READY && bottomDelta < DYNAMIC_FETCH_BOTTOM_DELTA) {
            mStateLoadingOnBottom = STATE_FETCHING;
            // The oldest loaded item's date is the anchor, and loadData fetches days before it.
            final Date startDate = mData.items.get(mData.items.keyAt(mData.items.size() - 1)).getDate();
            DalreTra.runInBackground(() -> {
                try {
                    final Data data = loadData(startDate, true, DYNAMIC_FETCH_LIMIT);
                    DalreTra.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A reload that started or finished while fetching makes this result
                            // stale, so it is dropped without touching the list.
                            if (fData != mData || mLoadingData) {
                                return;
                            }
                            // An empty page marks the bottom as finished, so scrolling does not
                            // keep querying.
                            if (data == null || data.items.size() == 0) {
                                mStateLoadingOnBottom = STATE_FINISHED;
                                return;
                            }
                            // If today is only now loaded, its index is the offset in the existing
                            // list; as the loop does not break, the last match is kept.
                            if (mTodayItemPosition == null) {
                                for (int i = 0; i < data.items.size(); i++) {
                                    if (ZenDate.getIntervalInDays(data.items.get(i).getDate(), new Date()) == 0) {
                                        mTodayItemPosition = mData == null ? i : mData.items.size() + i;
                                    }
                                }
                            }
                            if (mData == null) {
                                mData = data;
                            } else {
                                // New rows go after the current last key, relying on keys 0 to
                                // size-1 with no gaps.
                                SparseArray<Item> items = data.items;
                                int itemIndex = mData.items.size();
                                for (int i = 0; i < items.size(); ++i) {
                                    mData.items.put(itemIndex + i, items.get(i));
                                }
                            }
                            // Only the inserted range is announced, so existing holders keep their
                            // positions.
                            notifyItemRangeInserted(mData.items.size() - data.items.size(), data.items.size());
                            mStateLoadingOnBottom = STATE_READY;
                        }

                    });
                } catch (Exception e) {
                    DalreTra.reportError(e);
                    DalreTra.runOnUiThread(() -> {
                        // After an error the state goes back to READY only for the same data, so a
                        // later bind can retry.
                        if (fData == mData) {
                            mStateLoadingOnBottom = STATE_READY;
                        }
                    });
                }
            });
        } else if (mStateLoadingOnTop == STATE_READY && topDelta < DYNAMIC_FETCH_TOP_DELTA) {
            // Top fetches load days after the newest loaded item and must be placed in front of
            // the current rows.
            mStateLoadingOnTop = STATE_FETCHING;
            final Date startDate = mData.items.get(mData.items.keyAt(0)).getDate();
            DalreTra.runInBackground(() -> {
                try {
                    final Data data = loadData(startDate, false, DYNAMIC_FETCH_LIMIT);
                    DalreTra.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (fData != mData || mLoadingData) {
                                return;
                            }
                            if (data == null || data.items.size() == 0) {
                                mStateLoadingOnTop = STATE_FINISHED;
                                return;
                            }
                            if (mTodayItemPosition == null) {
                                for (int i = 0; i < data.items.size(); i++) {
                                    if (ZenDate.getIntervalInDays(data.items.get(i).getDate(), new Date()) == 0) {
                                        mTodayItemPosition = i;
                                    }
                                }
                            } else {
                                // Prepending shifts every existing row down by the number of new
                                // rows, so a known today index moves by the same amount.
                                mTodayItemPosition += data.items.size();
                            }
                            int itemCount = data.items.size();
                            if (mData == null) {
                                mData = data;
                            } else {
                                // The new page becomes the base array and old items are copied in
                                // after it. For 5 new rows, old key 0 moves to key 5.
                                SparseArray<Item> items = mData.items;
                                mData.items = data.items;
                                for (int i = 0; i < items.size(); ++i) {
                                    mData.items.put(itemCount + i, items.get(i));
                                }
                            }
                            // Inserting at position 0 tells the list that earlier rows shifted,
                            // which keeps the scroll position stable.
                            notifyItemRangeInserted(0, itemCount);
                            mStateLoadingOnTop = STATE_READY;
                        }

                    });
                } catch (Exception e) {
                    DalreTra.reportError(e);
                    DalreTra.runOnUiThread(() -> {
                        if (fData == mData) {
                            mStateLoadingOnTop = STATE_READY;
                        }
                    });
                }
            });
        }
    }

    /**
     * Turns a row budget into whole days. In bottom mode the range ends the day before date and
     * starts at the date of the limit-th row going back; in top mode it starts the day after and
     * ends at the date of the limit-th row going forward. Every row of the edge day is then
     * fetched, so a page can exceed the limit.
     */
    private Data loadData(Date date, boolean bottom, Integer limit) throws Exception {
        Date startDate;
        Date endDate;
        // In bottom mode the bundle query counts rows strictly before endDate, while the fetch
        // below includes endDate itself.
        if (bottom) {
            startDate = null;
            endDate = ZenDate.getDayWithOffset(date, -1);
            startDate = getLastDateInDataBundle(startDate, endDate, limit);
        } else {
            startDate = ZenDate.getDayWithOffset(date, 1);
            endDate = null;
            endDate = getLastDateInDataBundle(startDate, endDate, limit);
        }
        // A range needs both ends; the one exception is a bottom load from tomorrow with nothing
        // older, which is widened to start at today so today's rows and notifications still load.
        if ((startDate != null && endDate != null) ||
                (ZenDate.getIntervalInDays(new Date(), date) == 1 && startDate == null)) {
            if (startDate == null) {
                startDate = ZenDate.getDayWithOffset(new Date(), 0);
            }
            final Data data = fetchNotFilteredData(startDate, endDate, null);
            // Materializes every row and closes the cursor, so the returned Data holds no open
            // cursor.
            data.initItems();
            if (data.items != null && data.items.size() > 0) {
                return data;
            }
        }

        return null;
    }

    /**
     * Returns the date of the last row among the first limit rows in the given direction, or null
     * when no row qualifies.
     */
    private Date getLastDateInDataBundle(Date startDate, Date endDate, int limit) throws Exception {
        String query;
        Cursor cursor = null;
        try {
            String orderBy;
            // Only a lower bound without an upper one means reading forward in time, which is top
            // mode; every other case reads backward.
            if (startDate != null && endDate == null) {
                orderBy = " ORDER BY date ASC ";
            } else {
                orderBy = " ORDER BY date DESC ";
            }
            String dateFilter = "";
            dateFilter += startDate != null ? " AND date >= '" + ZenDate.format("_yyyy_-_MM_-_dd_", startDate) + "' " : "";
            dateFilter += endDate != null ? " AND date < '" + ZenDate.format("_yyyy_-_MM_-_dd_", endDate) + "' " : "";

            String accountFilter = getNotFilteredAccountFilter();
            dateFilter = dateFilter + accountFilter;
            query = "SELECT date FROM `transaction` WHERE state IS NULL " + dateFilter +
                    " UNION ALL " +
                    "SELECT date FROM `reminderMarker` WHERE state IS 'planned' " + dateFilter +
                    orderBy +
                    " LIMIT " + String.valueOf(limit);
            cursor = WorkWithDataBase.getDb().rawQuery(query, null);
            // moveToLast picks the farthest row within the limit, which gives the edge day of the
            // bundle.
            if (cursor.moveToLast()) {
                return ObjectTable.readCursor(Date.class, cursor, 0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
        return null;
    }

    /**
     * One timeline row. Rows for money operations load their object lazily by id, while
     * notification rows are given their object when they are created.
     */
    public static class Item {

        /**
         * Cached day label; null both before computing and when the row continues the previous
         * day's group.
         */
        String header;
        /**
         * Merchant-title cache shared by all items of one Data, so each merchant is looked up at
         * most once per load.
         */
        HashMap<String, String> merchants;
        String id;
        int type;
        /**
         * Position within the loaded data. It is -1 until Data.getItem or a fetch sets it, and the
         * async notification refresh uses it.
         */
        int position = -1;
        DateObject object;
        /**
         * -1 means not computed yet, 0 means hidden. Dismissed cards and slow notifications set 0,
         * and resetting to -1 makes getViewType derive it again.
         */
        int viewType = -1;
        private Date mDate;
        /**
         * -1 marks an id not yet derived from the UUID string.
         */
        private long mLid = -1;
        BigDecimal accountBalance = null;
        Instrument accountInstrument = null;

        /**
         * Loads a reminder or transaction by id on first use. Failures are reported and leave the
         * object null, so later calls retry.
         */
        public DateObject getObject() {
            if (object == null) {
                try {
                    MoneyOperation operation = null;
                    if (type == ITEM_TYPE_MARKER) {
                        operation = new ReminderMarker(id);
                    } else if (type == ITEM_TYPE_TRANSACTION) {
                        operation = new Transaction(id);
                    }
                    // A linked merchant's title replaces the payee on the loaded object, using the
                    // shared cache first.
                    if (operation != null && operation.merchant != null) {
                        String title = merchants != null ? merchants.get(operation.merchant) : null;
                        if (title == null) {
                            title = Merchant.getTitle(operation.merchant);
                            if (merchants != null && title != null) {
                                merchants.put(operation.merchant, title);
                            }
                        }
                        if (title != null) {
                            operation.payee = title;
                        }
                    }
                    object = operation;
                } catch (Exception e) {
                    DalreTra.reportError(e);
                }
            }
            return object;
        }

        /**
         * The date comes lazily from the object when none was set; it stays null when no object is
         * available.
         */
        public Date getDate() {
            if (mDate == null && getObject() != null) {
                setDate(getObject().date);
            }
            return mDate;
        }

        /**
         * Uses the upper 64 bits of the row's UUID as the stable id. A null id returns -1, and an
         * id that is not a UUID string throws.
         */
        public long getId() {
            if (mLid == -1 && id != null) {
                mLid = UUID.fromString(id).getMostSignificantBits();
            }
            return mLid;
        }

        /**
         * Money operations need their loaded object to choose a direction; other rows use their
         * type as the view type.
         */
        public int getViewType() {
            if (viewType == -1) {
                if (type >= ITEM_TYPE_MARKER) {
                    viewType = getItemViewType(type, (MoneyOperation) getObject());
                } else {
                    viewType = getItemViewType(type, null);
                }
            }
            return viewType;
        }

        /**
         * Normalizes through getDayWithOffset(date, 0), the same call used for today, so equality
         * and comparisons work on days.
         */
        public void setDate(Date date) {
            mDate = date == null ? null : ZenDate.getDayWithOffset(date, 0);
        }

        public void setViewType(int type) {
            this.viewType = type;
        }

        /**
         * Maps a money operation to its base plus direction: a debt outcome account gives debt, a
         * debt income account gives lend, two different accounts give transfer, and otherwise the
         * sign of income picks income or outcome.
         */
        private static int getItemViewType(int type, MoneyOperation operation) {
            int viewType = type;
            if (type >= ITEM_TYPE_MARKER) {
                int direction;
                try {
                    Account incAccount = Profile.getAccount(operation.incomeAccount);
                    Account outAccount = Profile.getAccount(operation.outcomeAccount);
                    if ("debt".equals(outAccount.type)) {
                        direction = MoneyObject.Direction.debt.ordinal();
                    } else if ("debt".equals(incAccount.type)) {
                        direction = MoneyObject.Direction.lend.ordinal();
                    } else if (outAccount != incAccount) {
                        // This compares the two Account references returned by getAccount, not
                        // their ids.
                        direction = MoneyObject.Direction.transfer.ordinal();
                    } else if (operation.income.signum() > 0) {
                        direction = MoneyObject.Direction.income.ordinal();
                    } else {
                        direction = MoneyObject.Direction.outcome.ordinal();
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing operation or account, falls back to the any
                    // direction instead of failing the bind.
                    direction = MoneyObject.Direction.any.ordinal();
                }
                // Transactions sit one Direction count above reminders, which matches the layout
                // choice in onCreateViewHolder.
                if (type == ITEM_TYPE_TRANSACTION) {
                    direction += MoneyObject.Direction.values().length;
                }
                viewType = ITEM_TYPE_MARKER + direction;
            }
            return viewType;
        }
    }

    /**
     * One load result. Filtered loads fill items directly; unfiltered loads may keep a cursor and
     * fill items on demand.
     */
    private static class Data {
        public TransactionFilter filter;
        public SparseArray<Item> items;
        public Map<Integer, Item> notifications;
        public int todayPosition;
        public Date today;
        public int todayYear;
        public BigDecimal totalIncome;
        public BigDecimal totalOutcome;
        /**
         * Open while rows are still lazy. initItems closes it and sets it to null once every row
         * is in items.
         */
        public Cursor cursor;
        private boolean markerFlag = false;
        private HashMap<String, String> mMerchants = new HashMap<>();

        /**
         * Returns the stored item or builds it from the cursor row at that position. Notification
         * rows reuse the Item from the notifications map, so async updates reach the same object
         * the list shows.
         */
        public Item getItem(int position) {
            Item item = items != null ? items.get(position) : null;
            if (item == null && cursor != null) {
                cursor.moveToPosition(position);
                int type = cursor.getInt(3);
                // Types below the marker base are notification types and are matched by type in
                // the notifications map.
                if (type < ITEM_TYPE_MARKER && notifications != null) {
                    item = notifications.get(type);
                }
                if (item == null) {
                    item = new Item();
                    item.id = ObjectTable.readCursor(String.class, cursor, 1);
                    item.type = type;
                    item.merchants = mMerchants;
                }
                // Position and date are refreshed on every materialization, including on a reused
                // notification Item.
                item.position = position;
                item.setDate(ObjectTable.readCursor(Date.class, cursor, 0));
                setItem(position, item);
            }
            return item;
        }

        public void setItem(int position, Item item) {
            if (items == null) {
                items = new SparseArray<>();
            }
            items.put(position, item);
        }

        /**
         * Reads every cursor row into items and closes the cursor, so later access no longer
         * touches the database.
         */
        public void initItems() {
            if (cursor != null) {
                items = new SparseArray<>();
                for (int i = 0; i < cursor.getCount(); i++) {
                    items.put(i, getItem(i));
                }
                cursor.close();
                cursor = null;
            }
        }

        public boolean hasMarker() {
            return markerFlag;
        }

        public void setMarkerFlag(boolean flag) {
            markerFlag = flag;
        }

    }

    /**
     * Callbacks the timeline uses to show a jump-to-today button above or below the visible rows,
     * or to hide both.
     */
    public interface NavigationButtonManager {
        void showNavigationButtonOnTop();

        void showNavigationButtonOnBottom();

        void hideButtons();
    }

    /**
     * Card for unrecognized SMS messages that offers to parse them again.
     */
    private class UnrecognizedViewHolder extends NotificationViewHolder<Notification.UnrecognizedNotification> {

        public TextView actionLabel;
        public ImageView cross;
        private ArrayList<SMS> mSmsArray = null;

        public UnrecognizedViewHolder(ViewGroup parent) {
            super(ZenUtils.inflateLayout(R.layout.timeline_notification_imported, parent));
            actionLabel = (TextView) itemView.findViewById(R.id.action_label);
            cross = (ImageView) itemView.findViewById(R.id.cross);
            // Dismissing records the parsing date and hides only this row by setting its view type
            // to 0, without reloading.
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Profile.setLastUnrecognizedSmsParsingDate(new Date());
                    Item item = getItem(getAdapterPosition());
                    if (item != null) {
                        item.viewType = 0;
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void setNotification(Notification.UnrecognizedNotification notification, String header) {
            super.setNotification(notification, header);
            // The count is shown with the plural form chosen for it from the string array.
            String text = notification.count + " " + ZenUtils.getLocalizedCountString(notification.count, R.array.timeline_unrecognized_plurals);
            mTextLabel.setText(text);
            actionLabel.setText(ZenUtils.getString(R.string.notification_parse));
            mSmsArray = notification.smsArray;
        }

        /**
         * Parsing runs on the SMS parser handler, not the UI thread. Failures are reported and the
         * rest of the batch stops.
         */
        @Override
        protected void onClick() {
            Profile.setLastUnrecognizedSmsParsingDate(new Date());
            Profile.invalidateLastUnrecognizedSms();
            SMSService.getParserHandler().post(() -> {
                try {
                    ParseSmsService parser = SMS.getParser();
                    // Messages are parsed from the last element back to the first.
                    for (int i = mSmsArray.size() - 1; i >= 0; i--) {
                        parser.parseSms(mSmsArray.get(i), ParseSmsService.ParsingMode.DEFAULT);
                    }
                    // Suggestions and saving run once, after the whole batch.
                    parser.getDataHandler().suggest();
                    parser.getDataHandler().saveResult();
                } catch (Exception e) {
                    DalreTra.reportError(e);
                }
            });
        }
    }

    /**
     * Card whose click switches the timeline to planned reminders dated before today.
     */
    private class ExpiredViewHolder extends NotificationViewHolder {

        public ExpiredViewHolder(ViewGroup parent) {
            super(ZenUtils.inflateLayout(R.layout.timeline_notification_expired, parent));
        }

        /**
         * Needs a delegate to apply the filter; without one only the base click runs.
         */
        @Override
        protected void onClick() {
            TransactionFilter filter = new TransactionFilter();
            TransactionFilter.Filterable delegate = getFilterDelegate();
            filter.expired = true;
            if (delegate != null) {
                delegate.setFilter(filter);
            }
            super.onClick();
        }
    }

    /**
     * Card for newly imported transactions; its click filters the timeline to exactly those ids.
     */
    private class ImportedViewHolder extends NotificationViewHolder<Notification.ImportedNotification> {

        public TextView actionLabel;
        public ImageView cross;
        private Set<String> mIds;
        private Spannable mSpanned;
        /**
         * Last count shown; the texts are set again only when the number of ids changes.
         */
        private int mCount = -1;

        public ImportedViewHolder(ViewGroup parent) {
            super(ZenUtils.inflateLayout(R.layout.timeline_notification_imported, parent));
            actionLabel = (TextView) itemView.findViewById(R.id.action_label);
            cross = (ImageView) itemView.findViewById(R.id.cross);
            cross.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Runs the base notification click and then hides the row locally, without
                    // applying the ids filter.
                    ImportedViewHolder.super.onClick();
                    Item item = getItem(getAdapterPosition());
                    if (item != null) {
                        item.viewType = 0;
                        notifyItemChanged(getAdapterPosition());
                    }
                }

            });
        }

        @Override
        public void setNotification(Notification.ImportedNotification notification, String header) {
            super.setNotification(notification, header);
            mIds = notification.ids;
            // The id set is refreshed on every bind, even when the count and text stay the same.
            if (mCount != notification.ids.size()) {
                mCount = notification.ids.size();
                String text = ZenUtils.getString(R.string.timeline_newTransaction, mCount);
                mTextLabel.setText(text);
                actionLabel.setText(ZenUtils.getString(R.string.notification_show));
            }
        }

        /**
         * Filters by the ids captured at the last bind; a null delegate leaves the timeline
         * unchanged.
         */
        @Override
        protected void onClick() {
            TransactionFilter filter = new TransactionFilter();
            TransactionFilter.Filterable delegate = getFilterDelegate();
            filter.ids = mIds;
            if (delegate != null) {
                delegate.setFilter(filter);
            }
            super.onClick();
        }

    }

    /**
     * Today's divider row; onBindViewHolder fills its texts from the marker flag.
     */
    private class RocketSeparatorViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;
        public ViewGroup rocketLayout;

        public RocketSeparatorViewHolder(ViewGroup parent) {
            super(ZenUtils.inflateLayout(R.layout.timeline_rocket_separator, parent));
            titleTextView = (TextView) itemView.findViewById(R.id.title);
            rocketLayout = (ViewGroup) itemView.findViewById(R.id.rocket_layout);
        }
    }

    /**
     * Blank trailing row that getItem adds after the loaded items.
     */
    private class PaddingViewHolder extends RecyclerView.ViewHolder {

        public PaddingViewHolder(ViewGroup parent) {
            super(ZenUtils.inflateLayout(R.layout.timeline_padding_view, parent));
        }
    }

    /**
     * Three-step rating prompt hosted inside the timeline header layout.
     */
    private class RateUsViewHolder extends NotificationViewHolder<Notification.RateUsNotification> {

        private TextView mText;
        private TextView mNoButton;
        private TextView mYesButton;

        public RateUsViewHolder(ViewGroup parent, int containerId) {
            super(parent, containerId, R.layout.timeline_notification_rate_us);
            // The outer header layout's click is cleared, so only the two buttons react.
            parent.setOnClickListener(null);
            mText = (TextView) itemView.findViewById(R.id.text_label);
            mNoButton = (TextView) itemView.findViewById(R.id.button_no);
            mYesButton = (TextView) itemView.findViewById(R.id.button_yes);
            mNoButton.setOnClickListener(new OnButtonClickListener(false));
            mYesButton.setOnClickListener(new OnButtonClickListener(true));
        }

        @Override
        public void setNotification(Notification.RateUsNotification notification, String header) {
            super.setNotification(notification, header);
            setState(notification.state);
        }

        /**
         * Stores the new step on the notification so a rebind shows the same step, then swaps the
         * texts for it.
         */
        void setState(Notification.RateUsNotification.State newValue) {
            mNotification.state = newValue;
            if (newValue == Notification.RateUsNotification.State.QUESTION) {
                mText.setText(ZenUtils.getString(R.string.timeline_rate_us_question));
                mNoButton.setText(ZenUtils.getString(R.string.timeline_rate_us_question_no));
                mYesButton.setText(ZenUtils.getString(R.string.timeline_rate_us_question_yes));
            } else if (newValue == Notification.RateUsNotification.State.RATE) {
                mText.setText(ZenUtils.getString(R.string.timeline_rate_us_rate));
                mNoButton.setText(ZenUtils.getString(R.string.timeline_rate_us_no));
                mYesButton.setText(ZenUtils.getString(R.string.timeline_rate_us_yes));
            } else if (newValue == Notification.RateUsNotification.State.REASON) {
                mText.setText(ZenUtils.getString(R.string.timeline_rate_us_reason));
                mNoButton.setText(ZenUtils.getString(R.string.timeline_rate_us_no));
                mYesButton.setText(ZenUtils.getString(R.string.timeline_rate_us_yes));
            }
        }

        /**
         * Yes on the question moves to the rate step and no moves to the reason step; both return
         * without closing. Any answer on the rate or reason step closes the card.
         */
        class OnButtonClickListener implements View.OnClickListener {

            private boolean mIsPositive;

            public OnButtonClickListener(boolean isYesButton) {
                mIsPositive = isYesButton;
            }

            @Override
            public void onClick(View view) {
                // The current step is read from the notification, so the answer applies to the
                // step that is showing.
                Notification.RateUsNotification.State value = mNotification.state;
                if (mIsPositive) {
                    if (value == Notification.RateUsNotification.State.QUESTION) {
                        setState(Notification.RateUsNotification.State.RATE);
                        DalreTra.logAnalyticsEvent("Rateus_suggest", "Clicked", "doyoulike_yes");
                        return;
                    } else if (value == Notification.RateUsNotification.State.RATE) {
                        ZenActivity activity = DalreTra.getCurrentActivity();
                        String appPackageName = DalreTra.getCurrentActivity().getPackageName();
                        // If no app handles the store intent, the same page is opened through the
                        // web address instead.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        DalreTra.logAnalyticsEvent("Rateus_suggest", "Clicked", "rateus_ok");
                    } else if (value == Notification.RateUsNotification.State.REASON) {
                        Helpshift.showConversation(DalreTra.getCurrentActivity());
                        DalreTra.logAnalyticsEvent("Rateus_suggest", "Clicked", "tellwhy_ok");
                    }
                } else {
                    if (value == Notification.RateUsNotification.State.QUESTION) {
                        setState(Notification.RateUsNotification.State.REASON);
                        DalreTra.logAnalyticsEvent("Rateus_suggest", "Clicked", "doyoulike_no");
                        return;
                    } else if (value == Notification.RateUsNotification.State.RATE) {
                        DalreTra.logAnalyticsEvent("Rateus_suggest", "Clicked", "rateus_later");
                    } else {
                        DalreTra.logAnalyticsEvent("Rateus_suggest", "Clicked", "tellwhy_later");
                    }
                }
                // Stores the later of payment time plus one millisecond and now. For a payment
                // time still ahead of now, the stored value is that time plus one.
                DalreTra.getPreferences().edit().putLong("RATE_US_TIMESTAMP_KEY", Math.max(mNotification.paymentTimestamp + 1, new Date().getTime())).apply();
                int position = getAdapterPosition();
                Item item = getItem(position);
                if (item != null) {
                    item.viewType = 0;
                    notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Setup wizard card whose texts and click action depend on the notification type (5, 10, 15,
     * 20, or any other type).
     */
    private class WizardViewHolder extends NotificationViewHolder<WizardNotification> {

        private TextView mDetailTextLabel;
        private ImageView mCloseButton;

        public WizardViewHolder(ViewGroup parent) {
            super(ZenUtils.inflateLayout(R.layout.timeline_notification_wizard, parent));
            mDetailTextLabel = (TextView) itemView.findViewById(R.id.detail_text_label);
            mCloseButton = (ImageView) itemView.findViewById(R.id.close_button);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mNotification.deleteNow();
                        onSwiped();
                    } catch (Exception e) {
                    }
                }
            });
        }

        /**
         * Hides this row. If its visible header is at full height, the next visible row is rebound
         * as well so the header area is redrawn.
         */
        @Override
        public void onSwiped() {
            int position = getAdapterPosition();
            final Item item = getItem(position);
            item.viewType = 0;
            // header and headerLabel come from NotificationViewHolder; the height check detects a
            // full-size header that the next row may need to draw.
            if (header != null && header.getVisibility() == View.VISIBLE &&
                    headerLabel.getLayoutParams().height == HEADER_TITLE_MAX_HEIGHT) {
                for (int i = position + 1; i < getItemCount(); i++) {
                    Item nextItem = getItem(i);
                    if (nextItem != null && nextItem.viewType != 0) {
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
            notifyItemChanged(position);
        }

        @Override
        public void setNotification(WizardNotification notification, String header) {
            super.setNotification(notification, header);
            if (notification.type == 5) {
                mTextLabel.setText(R.string.timeline_wizardAccountsTitle);
                mDetailTextLabel.setText(R.string.timeline_wizardAccountsDetails);
            } else if (notification.type == 15) {
                mTextLabel.setText(R.string.timeline_wizardActualizationTitle);
                mDetailTextLabel.setText(R.string.timeline_wizardActualizationDetails);
            } else if (notification.type == 10) {
                mTextLabel.setText(R.string.timeline_wizardTransactionTitle);
                mDetailTextLabel.setText(R.string.timeline_wizardTransactionDetails);
            } else if (notification.type == 20) {
                mTextLabel.setText(R.string.timeline_wizardPlannedTitle);
                mDetailTextLabel.setText(R.string.timeline_wizardPlannedDetails);
            } else {
                mTextLabel.setText(R.string.timeline_wizardUsersTitle);
                mDetailTextLabel.setText(R.string.timeline_wizardUsersDetails);
            }
            // Completed wizard steps collapse to zero height but stay in the list.
            if (notification.completed) {
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
        }

        /**
         * Each type opens a different screen. Type 5 starts a new account preset to the "ccard"
         * type, and any type not listed starts a planned income.
         */
        @Override
        protected void onClick() {
            if (mNotification.type == 5) {
                DalreTra.logAnalyticsEvent("Notifications", "wizard_add_account", null);
                EditAccountFragment.EditEvent event = new EditAccountFragment.EditEvent();
                event.object = new Account();
                ((Account) event.object).type = "ccard";
                getActivity().startActivityForResult(EditActivity.getIntent(getActivity(), event), 7500);
            } else if (mNotification.type == 15) {
                DalreTra.logAnalyticsEvent("Notifications", "wizard_actualization", null);
                Intent actualizationIntent = new Intent(getActivity(), AccountCorrectionActivity.class);
                actualizationIntent.putExtra("START_BALANCE_CORRECTION", true);
                getActivity().startActivity(actualizationIntent);
            } else if (mNotification.type == 10) {
                DalreTra.logAnalyticsEvent("Notifications", "wizard_transactions", null);
                EditTransactionFragment.EditEvent event = new EditTransactionFragment.EditEvent();
                getActivity().startActivityForResult(EditActivity.getIntent(getActivity(), event), 7500);
            } else if (mNotification.type == 25) {
                DalreTra.logAnalyticsEvent("Notifications", "wizard_add_user", null);
                // The add-user dialog is opened 250 ms after the settings fragment is delivered,
                // so it appears after the fragment has been selected.
                getActivity().selectMenuItem(SettingsFragment.class, new Processor<SettingsFragment>() {
                    @Override
                    public void onNext(final SettingsFragment fragment) {
                        DalreTra.getMainThreadHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                fragment.showAddUserDialog();
                            }

                        }, 250);
                    }
                });
            } else {
                startPlannedIncomeActivity();
            }
        }

    }

    /**
     * Import wizard card with one button per company that opens the plugin connection screen for
     * it.
     */
    private class WizardImportViewHolder extends NotificationViewHolder<WizardNotification.ImportNotification> {

        private ViewGroup mLayout;
        private ImageView mCloseButton;

        public WizardImportViewHolder(ViewGroup parent) {
            super(ZenUtils.inflateLayout(R.layout.timeline_notification_wizard_import, parent));
            mLayout = itemView.findViewById(R.id.buttons_layout);
            TextView textLabel = itemView.findViewById(R.id.text_label);
            textLabel.setText(R.string.timeline_wizard_import_title);
            TextView detailTextLabel = itemView.findViewById(R.id.detail_text_label);
            String link = ZenUtils.getString(R.string.timeline_wizard_import_detail_more);
            String string = ZenUtils.getString(R.string.timeline_wizard_import_detail);
            // The link range is found by searching the raw resource text, and the color and
            // underline spans are applied at those indices in the HTML-rendered text.
            int start = string.indexOf(link);
            int end = start + link.length();
            Spannable span = new SpannableString(Html.fromHtml(ZenUtils.getString(R.string.timeline_wizard_import_detail)));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ZenUtils.getColor(R.color.blue));
            span.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailTextLabel.setText(span);
            detailTextLabel.setOnClickListener(v -> Helpshift.showSingleFAQ(getActivity(), "18"));
            mCloseButton = (ImageView) itemView.findViewById(R.id.close_button);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Deleting the notification removes it from the next load, and the reload
                        // with an empty callback refreshes the list.
                        mNotification.deleteNow();
                        reloadData(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        public void setNotification(WizardNotification.ImportNotification notification, String header) {
            super.setNotification(notification, header);
            // Buttons are rebuilt on each bind, because a recycled holder may have shown another
            // notification's companies.
            mLayout.removeAllViews();
            if (notification.companies != null) {
                for (final Map.Entry<Long, Company> entry : notification.companies.entrySet()) {
                    TextView button = (TextView) ZenUtils.inflateLayout(R.layout.timeline_notification_wizard_button, mLayout);
                    button.setText(entry.getValue().title);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), PluginConnectionActivity.class);
                            intent.putExtra("EXTRA_COMPANY_ID", entry.getKey());
                            getActivity().startActivity(intent);
                        }
                    });
                    mLayout.addView(button);
                }
            }
        }
    }

    /**
     * SMS import wizard card: a button for all senders, plus one per company.
     */
    private class WizardImportSMSViewHolder extends NotificationViewHolder<WizardNotification.ImportSMSNotification> {

        private ViewGroup mLayout;
        private ImageView mCloseButton;

        public WizardImportSMSViewHolder(ViewGroup parent) {
            super(ZenUtils.inflateLayout(R.layout.timeline_notification_wizard_import, parent));
            mLayout = itemView.findViewById(R.id.buttons_layout);
            TextView textLabel = itemView.findViewById(R.id.text_label);
            textLabel.setText(R.string.timeline_wizard_import_sms_title);
            TextView detailTextLabel = itemView.findViewById(R.id.detail_text_label);
            detailTextLabel.setText(R.string.timeline_wizard_import_sms_detail);
            mCloseButton = (ImageView) itemView.findViewById(R.id.close_button);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mNotification.deleteNow();
                        reloadData(new Runnable() {

                            @Override
                            public void run() {
                            }

                        });
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        public void setNotification(WizardNotification.ImportSMSNotification notification, String header) {
            super.setNotification(notification, header);
            mLayout.removeAllViews();

            // The all button opens the SMS wizard as an embedded fragment without a company
            // argument.
            TextView button = (TextView) ZenUtils.inflateLayout(R.layout.timeline_notification_wizard_button, mLayout);
            button.setText(R.string.timeline_wizard_all);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    WizardSmsFragment wizard = new WizardSmsFragment();
                    wizard.setShowsDialog(false);
                    wizard.setCancelable(true);
                    try {
                        wizard.show(fm, null);
                    } catch (Exception e) {
                    }
                }
            });
            mLayout.addView(button);
            // Without companies, the notification deletes itself, while this bind still shows the
            // all button.
            if (notification.companies != null && notification.companies.size() > 0) {

                for (final Map.Entry<Long, Company> entry : notification.companies.entrySet()) {
                    button = (TextView) ZenUtils.inflateLayout(R.layout.timeline_notification_wizard_button, mLayout);
                    button.setText(entry.getValue().title);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            WizardSmsFragment wizard = new WizardSmsFragment();
                            Bundle args = new Bundle();
                            args.putLong("COMPANY_ID", entry.getKey());
                            wizard.setArguments(args);
                            wizard.setShowsDialog(false);
                            wizard.setCancelable(true);
                            try {
                                wizard.show(fm, null);
                            } catch (Exception e) {
                            }
                        }
                    });
                    mLayout.addView(button);
                }
            } else {
                mNotification.delete();
            }
        }
    }

    /**
     * Tutorial card shown for notification type 30 when the remote config enables it.
     */
    private class TutorialViewHolder extends NotificationViewHolder<WizardNotification.TutorialNotification> {

        TutorialViewHolder(ViewGroup parent) {
            super(ZenUtils.inflateLayout(R.layout.timeline_tutorial, parent));
            // The button and the whole card start the tutorial screen with request code 1. This
            // needs the weak activity reference, and the click does nothing when it is empty.
            View.OnClickListener listener = v -> {
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    mActivityRef.get().startActivityForResult(new Intent(getActivity(), TutorialActivity.class), 1);
                }
            };
            View view = itemView.findViewById(R.id.button);
            view.setOnClickListener(listener);
            itemView.setOnClickListener(listener);

            // Closing deletes the notification and reloads, so the card is gone after the next
            // load.
            itemView.findViewById(R.id.cross).setOnClickListener(v -> {
                try {
                    mNotification.deleteNow();
                    reloadData(() -> {
                    });
                } catch (Exception ex) {
                }
            });

        }

    }

}
