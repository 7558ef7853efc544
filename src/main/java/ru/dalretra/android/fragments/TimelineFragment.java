/*
 * Shows the main transaction timeline and routes user actions from it to the presenter and to
 * other screens. The fragment injects itself in its constructor, builds the item handlers and the
 * adapter around the presenter, and then acts as the TimelineView that the presenter fills with
 * lists, summaries, selection counts and scroll targets. The active filter is held either as a
 * TransactionFilter or as a ready Predicate. reloadTimeline turns whichever is set into one
 * predicate for presenter.showFilter. Presenter results can arrive before the view exists or after
 * it is destroyed. Fields such as hasItems, isRocketVisible, pendingScrollPosition and
 * isLoadPending keep those results until onCreateView or onResume can apply them.
 */
package ru.dalretra.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.pnikosis.materialishprogress.ProgressWheel;

import ru.dalretra.android.fragments.DashboardFragment;

import de.greenrobot.event.EventBusException;

import decoration.TimelineItemDecoration;
import timeline.ui.StickyHeaderDecoration;

import app.changes.AccountsUpdatedEvent;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

import amount.Amount;


import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import ru.dalretra.android.widget.FloatingActionsMenu;

import predicate.Predicate;

import quickfilter.QuickFiltersAdapter;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.AccountCorrectionActivity;
import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.domain.Analytics;
import ru.dalretra.android.domain.TransactionPredicateBuilder;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.presentation.subcomponents.TimelineModule;
import ru.dalretra.android.presentation.view.SelectionToolbar;
import ru.dalretra.android.presentation.view.balance.BalanceActivity;
import ru.dalretra.android.presentation.view.mainscreen.BalanceToolbar;
import ru.dalretra.android.presentation.view.plan.PlanActivity;
import ru.dalretra.android.holders.popup.ReminderMenuHolder;
import ru.dalretra.android.presentation.view.search.TransactionSearchFragment;
import ru.dalretra.android.presentation.view.timeline.DateActionHandler;
import ru.dalretra.android.presentation.view.timeline.NotificationActionListener;
import ru.dalretra.android.presentation.view.timeline.PendingBalanceDiffHandler;
import ru.dalretra.android.presentation.view.timeline.PendingBalanceDiffListener;
import ru.dalretra.android.presentation.view.timeline.TimelineActionHandler;
import ru.dalretra.android.presentation.view.timeline.TimelineActionListener;
import ru.dalretra.android.presentation.view.timeline.TimelineAdapter;
import ru.dalretra.android.presentation.view.timeline.TimelineItemHandler;
import ru.dalretra.android.presentation.view.timeline.TimelineItemListener;
import ru.dalretra.android.presentation.view.timeline.TimelineUtils;
import ru.dalretra.android.presentation.view.transaction.TransactionActivity;
import ru.dalretra.android.presentation.view.utils.SpacingItemDecoration;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.ScrollDirectionListener;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ValueConsumer;
import ru.dalretra.android.support.ViewAnimations;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.viper.modules.qrcodeparser.QrCodeParserRequest;
import ru.dalretra.mobile.domain.interactor.timeline.QuickFilter;
import ru.dalretra.mobile.domain.interactor.timeline.TimelineTransactionFilter;
import ru.dalretra.mobile.domain.service.transactions.TransactionListMode;
import ru.dalretra.mobile.platform.PlatformDate;
import ru.dalretra.mobile.presentation.presenter.timeline.TimelinePresenter;
import ru.dalretra.mobile.presentation.presenter.timeline.TimelineView;

import app.subscribelock.SubscribeLockFragment;

import tableview.IndexPath;
import tableview.UpdateBatch;

public class TimelineFragment extends BaseZenFragment implements TransactionFilter.Filterable, TimelineView {

    /**
     * Start of the current day, computed once when the class is initialised with a day offset of
     * 0. It also serves as the starting value of selectedDate.
     */
    public static final Date today = DateHelper.getDayStartOffset(new Date(), 0);
    /**
     * Starts true so that the first onResume loads the timeline. reloadTimeline clears it.
     * applyFilter and applyTimelineFilter set it again when a filter changes while there is no
     * view.
     */
    protected boolean isLoadPending = true;
    public static Date selectedDate = today;
    /**
     * One-shot flag copied into the next EditEvent; openEditor resets it to false right after
     * using it.
     */
    private boolean editFlag = false;
    private boolean hasQuickFilter = false;
    /**
     * Last known emptiness of the list. It starts true so that a view created before any data
     * arrives shows the list rather than the empty guide.
     */
    private boolean hasItems = true;
    private plugins.AnalyticsTracker analytics = Analytics.getInstance();
    private TimelineFilterListener filterListener = new TimelineFilterListener();
    private LinearLayoutManager layoutManager;
    protected TimelineItemListener timelineView = new TimelineItemHandler(this);
    protected NotificationActionListener summaryAdapter;
    protected TimelineActionListener dateAdapter;
    protected PendingBalanceDiffListener tagsAdapter;
    protected TimelineAdapter timelineAdapter;
    private TransactionListMode timelineMode = TransactionListMode.Cleared.INSTANCE;
    private boolean isRocketVisible = false;
    private boolean showCurrencies = true;
    private boolean isScrollingToPosition;
    /**
     * Scroll target that showPeriod received while no view existed; -1 means none. onCreateView
     * applies it and scrollToIfNeeded resets it.
     */
    private int pendingScrollPosition = -1;
    private IOverScrollUpdateListener rocketScrollListener;
    private RecyclerView.OnChildAttachStateChangeListener headerSnapListener;
    /**
     * Sticky state this screen was opened with. applyFilter and applyTimelineFilter drop it when
     * the filter applied no longer matches it.
     */
    protected TimelineState state;
    private boolean isTouching;
    /**
     * At most one of filter and timelineFilter drives a reload: reloadTimeline uses timelineFilter
     * first and falls back to building a predicate from filter.
     */
    private TransactionFilter filter = null;
    private Predicate timelineFilter = null;
    private MenuItem syncMenuItem;

    protected TimelinePresenter presenter;

    protected FloatingActionButton transferButton;
    protected FloatingActionsMenu plusButton;
    protected TextView placeholderView;
    protected com.pnikosis.materialishprogress.ProgressWheel progressWheel;
    protected LinearLayout timelineGuide;
    protected RecyclerView timelineList;
    protected BalanceToolbar balanceToolbar;
    protected SelectionToolbar selectionToolbar;
    protected View balanceToolbarView;
    protected View selectionToolbarView;
    private View rocketLayout;
    private View floatingActionBlur;
    protected View fabTarget;
    /**
     * Quick filter chips write straight into the filter fields. A selected chip always sends its
     * own predicate to the presenter. A cleared chip drops both filters and shows the unfiltered
     * list.
     */
    private QuickFiltersAdapter.Listener quickFilterListener = new QuickFiltersAdapter.Listener() {
        @Override
        public void onQuickFilterToggled(QuickFilter quickFilter, boolean isSelected) {
            if (isSelected) {
                hasQuickFilter = true;
                // A NEW chip selected while a full filter is active only drops that filter and
                // leaves timelineFilter as it was. Any other chip also stores its predicate, so a
                // later reloadTimeline shows it again.
                if (quickFilter.getType() == QuickFilter.Type.NEW && filter != null) {
                    filter = null;
                } else {
                    filter = null;
                    timelineFilter = quickFilter.getFilter();
                }
                presenter.showFilter(quickFilter.getFilter());
            } else {
                hasQuickFilter = false;
                filter = null;
                timelineFilter = null;
                presenter.showFilter(null);
            }
        }

        @Override
        public void onPlanClick() {
            PlanActivity.Companion.startCalendar(requireContext());
        }

        @Override
        public void onFilterClick() {
            openFilter();
        }
    };
    protected RecyclerView quickFiltersView;
    protected QuickFiltersAdapter quickFiltersAdapter;
    protected View filterToolbar;
    protected AppBarLayout appBar;

    /**
     * Injection must come first, because the three action handlers below receive the presenter
     * field that inject fills in. The adapter is built here rather than in onCreateView, so it and
     * its data outlive view re-creation.
     */
    public TimelineFragment() {
        super();
        DalreTra.getAppComponent()
                .createNotificationScreen(new TimelineModule(this, LifecycleOwnerKt.getLifecycleScope(this)))
                .inject(this);

        summaryAdapter = new TimelineActionHandler(this, presenter);
        tagsAdapter = new PendingBalanceDiffHandler(this, presenter, analytics);
        dateAdapter = new DateActionHandler(this, presenter);
        timelineAdapter = new TimelineAdapter(summaryAdapter, timelineView, tagsAdapter, dateAdapter);
    }

    protected int getLayoutResId() {
        return R.layout.timeline_fragment;
    }

    /**
     * Quick filter chips scroll horizontally with 16 dp of space before the first chip.
     * presenter.setLoading(false) is sent once the chips' adapter exists.
     */
    protected void initQuickFilters(View frameLayout) {
        quickFiltersView = frameLayout.findViewById(R.id.quickFiltersList);
        SpacingItemDecoration decoration = new SpacingItemDecoration();
        decoration.setStartSpacing(ZenUtils.dpToPx(16.0F));
        quickFiltersView.addItemDecoration(decoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        quickFiltersView.setLayoutManager(layoutManager);
        quickFiltersAdapter = new QuickFiltersAdapter(quickFilterListener);
        quickFiltersView.setAdapter(quickFiltersAdapter);
        presenter.setLoading(false);
        filterToolbar = frameLayout.findViewById(R.id.filterToolbar);
        appBar = frameLayout.findViewById(R.id.toolbarCollapsing);
    }

    /**
     * Cross-fades back from the selection bar to the balance bar. Each bar is only touched when it
     * is in the opposite state, so repeated calls do nothing.
     */
    protected void showBalanceToolbar() {
        if (balanceToolbarView != null && balanceToolbarView.getVisibility() == View.GONE) {
            balanceToolbarView.setVisibility(View.VISIBLE);
            // setListener(null) removes an end listener left from an earlier fade-out. Without it,
            // that listener would set the view back to GONE after this fade-in.
            balanceToolbarView.animate().alpha(1).setListener(null).start();
        }
        if (selectionToolbarView != null && selectionToolbarView.getVisibility() == View.VISIBLE) {
            selectionToolbarView.animate()
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            selectionToolbarView.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Mirror of showBalanceToolbar. The selection bar's menu is refreshed before it becomes
     * visible, so its actions match the current selection.
     */
    protected void showSelectionToolbar() {
        if (balanceToolbarView != null && balanceToolbarView.getVisibility() == View.VISIBLE) {
            balanceToolbarView.animate()
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            balanceToolbarView.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
        if (selectionToolbarView != null && selectionToolbarView.getVisibility() == View.GONE) {
            selectionToolbarView.setVisibility(View.VISIBLE);
            selectionToolbar.refreshMenu();
            selectionToolbarView.animate()
                    .alpha(1)
                    .setListener(null)
                    .start();
        }
    }

    protected boolean isSelectionVisible() {
        return selectionToolbarView != null && selectionToolbarView.getVisibility() == View.VISIBLE;
    }

    /**
     * The balance bar and the selection bar are looked up as plain views for fading, and the
     * selection bar also as its own type for its listeners. The close button cancels the selection
     * through the presenter.
     */
    protected void initSelectionToolbar(View frameLayout) {
        balanceToolbarView = frameLayout.findViewById(R.id.balanceToolbar);
        selectionToolbarView = frameLayout.findViewById(R.id.selectionToolbar);
        selectionToolbar = frameLayout.findViewById(R.id.selectionToolbar);
        selectionToolbar.setOnCloseListener(this::clearSelection);
        selectionToolbar.setOnActionListener(it -> this.onSelectionMenuItem(it));

    }

    /**
     * Always stops and hides the progress wheel. With items, the list is shown and scrolled by
     * onReadyForDisplay. Without items, updateEmptyState chooses what to show.
     */
    private void showContent(boolean hasItems) {
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
        if (hasItems) {
            timelineList.setVisibility(View.VISIBLE);
            timelineGuide.setVisibility(View.GONE);
            placeholderView.setVisibility(View.GONE);
            onReadyForDisplay();
        } else {
            updateEmptyState();
        }
    }

    /**
     * In Cleared mode an empty result replaces the list with the guide. In every other mode the
     * placeholder text is shown, and the list's visibility is left unchanged.
     */
    private void updateEmptyState() {
        if (timelineMode == TransactionListMode.Cleared.INSTANCE) {
            timelineList.setVisibility(View.GONE);
            timelineGuide.setVisibility(View.VISIBLE);
        } else {
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener directionClickListener(final MoneyObject.Direction direction) {
        return v -> openEditor(direction, v);
    }

    /**
     * The filter item is wired through FilterListFragment.attach. The sync button appears only
     * when plugin_connection has at least one row; a failing query hides it. The cursor is closed
     * in finally whether or not the query succeeded.
     */
    private void setupMenu(Menu menu) {
        FilterListFragment.attach(this, TransactionFilter.TYPE_ANY, menu.findItem(R.id.filter_item));

        // Кнопка синхронизации
        if ((syncMenuItem = menu.findItem(R.id.sync_item)) != null) {
            Cursor cursor = null;
            try {
                cursor = DatabaseManager.getDatabase().rawQuery("SELECT id FROM `plugin_connection` LIMIT 1", null);
                syncMenuItem.setVisible(cursor.moveToFirst());
            } catch (Exception e) {
                syncMenuItem.setVisible(false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            View syncView = syncMenuItem.getActionView();
            if (syncView != null) {
                syncView.setOnClickListener(v -> onSyncClick(v));
            }
            updateSyncIcon();
        }

        MenuItem searchItem = menu.findItem(R.id.search_item);
        if (searchItem != null) {
            // A custom action view takes the click itself, so the item's normal click handling
            // would not run. The click is forwarded to onToolbarItemClick by hand.
            View searchView = searchItem.getActionView();
            if (searchView != null) {
                searchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onToolbarItemClick(searchItem);
                    }
                });
            }
        }
    }

    private void onSyncClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.runSync(null);
        }
    }

    /**
     * Returns Unit because it is passed as a Kotlin function to the balance toolbar's click
     * listener.
     */
    private Unit openBalance() {
        Intent intent = BalanceActivity.newIntent(requireContext());
        startActivity(intent);
        return Unit.INSTANCE;
    }

    /**
     * Stops any running fling first, so the jump to the current date is not overridden by leftover
     * momentum.
     */
    private void onScrollTopClick(View view) {
        timelineList.stopScroll();
        scrollToCurrentDate(false);
    }

    private Unit openQrParser() {
        QrCodeParserRequest request = new QrCodeParserRequest();
        request.setForceRefresh(true);
        Intent intent = request.createIntent(requireActivity());
        startActivity(intent);
        return Unit.INSTANCE;
    }

    /**
     * Closes the FAB menu, then passes openQrParser to SubscribeLockFragment.show, which decides
     * when to run it. openQrParser asks the parser for a forced refresh.
     */
    private void onQrClick(View v) {
        setFabMenuOpen(false, true);
        SubscribeLockFragment.show(this, true, true, this::openQrParser);
    }

    private Unit clearSelection() {
        presenter.cancelSelection();
        return Unit.INSTANCE;
    }

    /**
     * Delete first asks for confirmation, with PresenterCallback handling the answer, and reports
     * the item as handled. Tag change goes straight to the presenter.
     */
    private Boolean onSelectionMenuItem(MenuItem menuItem) {
        boolean res = false;
        if (menuItem.getItemId() == R.id.action_delete) {
            ZenUtils.createConfirmDialog(
                    R.string.timeline_actionDelete_confirmText,
                    R.string.no,
                    R.string.yes,
                    new PresenterCallback(this));
            res = true;
        } else if (menuItem.getItemId() == R.id.action_change_tag) {
            res = false;
            presenter.changeTagForSelected();
        }
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onToolbarItemClick(item) || super.onOptionsItemSelected(item);
    }

    /**
     * The search screen opens with a transition from the action view only when the host is
     * MainActivity. In both cases the click counts as handled.
     */
    private boolean onToolbarItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.search_item) {
            TransactionSearchFragment fragment = TransactionSearchFragment.newInstance();
            activity.host.BaseActivity host = this.host;
            if (host instanceof MainActivity) {
                ((MainActivity) host).showFragmentWithTransition(fragment, menuItem.getActionView());
            }
            return true;
        } else if (id == R.id.filter_item) {
            openFilter();
            return true;
        }
        return false;
    }

    /**
     * Builds the predicate for the presenter. A stored timelineFilter is sent as is. Otherwise the
     * TransactionFilter fields are mapped onto a TimelineTransactionFilter, or null is sent when
     * there is no filter. The progress wheel is restarted rather than just started, so it spins
     * from a clean state.
     */
    private void reloadTimeline(boolean showProgress) {
        isLoadPending = false;
        if (showProgress) {
            progressWheel.stopSpinning();
            progressWheel.spin();
            progressWheel.setVisibility(View.VISIBLE);
        }
        if (timelineFilter != null) {
            presenter.showFilter(timelineFilter);
        } else {
            TimelineTransactionFilter timelineFilter = new TimelineTransactionFilter();
            if (filter != null) {
                // The direction is mapped by ordinal position. The direction with ordinal 2, for
                // example, selects the Type value at index 2, so both enums must keep matching
                // order. The group period is always the first GroupPeriod value.
                timelineFilter.setType(TimelineTransactionFilter.Type.values()[filter.direction.ordinal()]);
                timelineFilter.setStrictType(filter.hasPayees);
                timelineFilter.setGroupPeriod(TimelineTransactionFilter.GroupPeriod.values()[0]);
                if (filter.fromDate != null) {
                    timelineFilter.setFromDate(new PlatformDate(filter.fromDate));
                }
                if (filter.toDate != null) {
                    timelineFilter.setToDate(new PlatformDate(filter.toDate));
                }
                timelineFilter.setAccounts(filter.accountIds);
                // When the tag set holds this fixed id, strict transfer is switched on.
                // mapAccountIds then returns null for the same set, so no tag restriction is
                // applied.
                if (filter.tags != null && filter.tags.contains("00000000-0000-0000-0000-000000000001")) {
                    timelineFilter.setStrictTransfer(true);
                }
                timelineFilter.setTags(mapAccountIds(filter.tags));
                timelineFilter.setExcludeTags(mapAccountIds(filter.excludeTags));
                timelineFilter.setFirstTags(mapAccountIds(filter.excludedMerchants));
                timelineFilter.setMerchants(filter.merchants);
                timelineFilter.setPayees(filter.payees);
                timelineFilter.setExcludedPayees(filter.excludedPayees);
                timelineFilter.setExpired(filter.onlyCurrentUser);
                timelineFilter.setIds(filter.instruments);
                timelineFilter.setShowFutureTransactions(filter.includeIncome);
                if (filter.includeDebt) {
                    timelineFilter.setGroupBy(TimelineTransactionFilter.Group.PAYEE);
                }

                // The predicate is built against the current moment, so date-relative parts of the
                // filter are fixed at reload time.
                Predicate timelinePredicate = TransactionPredicateBuilder.buildTransactionPredicate(timelineFilter, new PlatformDate());
                presenter.showFilter(timelinePredicate);

            } else {
                presenter.showFilter(null);
            }
        }
    }

    /**
     * Maps the filter's id sets for the timeline filter: a null set stays null, the all-zero id
     * becomes a null element, the id ending in 1 makes the whole result null, and other ids are
     * copied. Example: {A, 00000000-0000-0000-0000-000000000000} gives {A, null}, while {A,
     * 00000000-0000-0000-0000-000000000001} gives null.
     */
    private Set mapAccountIds(Set tags) {
        if (tags == null) {
            return null;
        }

        Set result = new HashSet<>();
        for (Object tag : tags) {
            if ("00000000-0000-0000-0000-000000000000".equals(tag)) {
                result.add(null);
            } else if ("00000000-0000-0000-0000-000000000001".equals(tag)) {
                return null;
            } else {
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Scrolls only when the target lies outside the visible rows. With rows 10 to 20 visible,
     * position 25 scrolls and position 15 does not. The pending target is cleared in both cases.
     */
    private void scrollToIfNeeded(int position) {
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (position < firstVisible || position > lastVisible) {
            smoothScrollTo(position);
        }
        pendingScrollPosition = -1;
    }

    /**
     * A mode change while items are selected cancels the selection, because the selected rows
     * belong to the previous list.
     */
    private void setTimelineMode(TransactionListMode mode) {
        if (this.timelineMode != mode && isSelectionVisible()) {
            presenter.cancelSelection();
        }
        this.timelineMode = mode;
    }

    /**
     * Tracks whether a finger is on the list, so the FAB hides only on scrolls the user drives.
     * Returning false leaves the event to the list for normal scrolling.
     */
    private boolean onTimelineTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isTouching = false;
                break;
        }
        return false;
    }

    private void setRocketEnabled(boolean enable) {
        if (enable) {
            // With the rocket on, the list gets an elastic over-scroll bounce. Its listener moves
            // the rocket view by the over-scroll offset.
            new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(timelineList), 2.0F, 1.0F, -2.0F)
                    .setOverScrollUpdateListener(rocketScrollListener);
            if (rocketLayout != null) {
                rocketLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // With the rocket off, the list's touch listener is reset to one that tracks
            // isTouching. The child-detach listener from an earlier call is replaced, so only one
            // is attached.
            timelineList.setOnTouchListener(this::onTimelineTouch);
            timelineList.removeOnChildAttachStateChangeListener(headerSnapListener);
            headerSnapListener = new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {

                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    // While a programmatic scroll is running, or after the view has been torn down
                    // in onDestroyView, detach callbacks must not start another scroll.
                    if (isScrollingToPosition || timelineList == null || layoutManager == null) {
                        return;
                    }
                    int currentChildPosition = timelineList.getChildAdapterPosition(view);
                    // A child removed by a data change has no adapter position any more.
                    if (currentChildPosition == RecyclerView.NO_POSITION) return;
                    // Only detached items with view type -100 trigger the snap; all others are
                    // ignored.
                    if (timelineAdapter.getItemViewType(currentChildPosition) != -100) {
                        return;
                    }
                    timelineList.stopScroll();
                    // If the first visible row is at or past the detached item, the snap goes one
                    // row further; otherwise it goes to the first visible row. Example: item 5
                    // detaches with row 6 first visible, so the target is 7. Item 8 detaches with
                    // row 6 first visible, so the target is 6.
                    int targetPosition = (layoutManager.findFirstVisibleItemPosition() >= currentChildPosition) ? layoutManager.findFirstVisibleItemPosition() + 1 : layoutManager.findFirstVisibleItemPosition();

                    final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                        @Override
                        protected int calculateTimeForScrolling(int dx) {
                            // Every step of this snap is timed at 150 ms, whatever the distance,
                            // so it stays short.
                            return 150;
                        }

                        @Override
                        protected int getVerticalSnapPreference() {
                            return SNAP_TO_START;
                        }
                    };
                    if (targetPosition < 0 || targetPosition >= layoutManager.getItemCount()) {
                        return; // position does not exist
                    }
                    smoothScroller.setTargetPosition(targetPosition);
                    layoutManager.startSmoothScroll(smoothScroller);
                }
            };
            timelineList.addOnChildAttachStateChangeListener(headerSnapListener);
            if (rocketLayout != null) {
                rocketLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A single account in the active filter is passed to the editor as its account. accountIds {X}
     * gives accountId X, and two or more ids give none. The editor is started from the activity
     * with request code 7500, and the FAB menu is closed afterwards.
     */
    private void openEditor(final MoneyObject.Direction direction, View v) {
        EditTransactionFragment.EditEvent event = new EditTransactionFragment.EditEvent();
        event.direction = direction;
        event.flag = editFlag;
        editFlag = false;
        TransactionFilter currentFilter = this.filter;
        if (currentFilter != null && currentFilter.accountIds != null && currentFilter.accountIds.size() == 1)
            event.accountId = (String) currentFilter.accountIds.iterator().next();
        Intent intent = EditActivity.createIntentForEvent(getActivity(), event);
        getActivity().startActivityForResult(intent, 7500);
        setFabMenuOpen(false, true);
    }

    private void smoothScrollTo(int position) {
        // This flag mutes the FAB hide/show listener and the header snap while a programmatic
        // scroll is running. The smooth path clears it in onStop() when the scroller stops; the
        // instant path clears it at once.
        isScrollingToPosition = true;
        if (getActivity() != null) {
            // Each scroll step takes 300 ms and the target row snaps to the top edge. Without an
            // activity the scroller cannot be built, so the list jumps instantly.
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {

                @Override
                protected int calculateTimeForScrolling(int dx) {
                    return 300;
                }

                @Override
                protected void onStop() {
                    super.onStop();
                    isScrollingToPosition = false;
                }

                @Override
                protected int getVerticalSnapPreference() {
                    return SNAP_TO_START;
                }

            };
            smoothScroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(smoothScroller);
        } else {
            layoutManager.scrollToPositionWithOffset(position, 0);
            isScrollingToPosition = false;
        }
    }

    /**
     * A null open toggles the current state: a collapsed menu opens. The blur overlay and the main
     * icon follow the requested state. The menu itself is toggled only when it differs from the
     * request, so repeated calls do not flip it back.
     */
    private void setFabMenuOpen(Boolean open, boolean animated) {
        if (open == null)
            open = !plusButton.isExpanded();

        ((MainActivity) requireActivity()).setFloatingActionVisible(open);
        floatingActionBlur.setVisibility(open ? View.VISIBLE : View.GONE);

        if (open) {
            plusButton.mainButton.setIcon(R.drawable.minus_math);
            plusButton.mainButton.setVisibility(View.VISIBLE);
        } else {
            plusButton.mainButton.setIconDrawable(plusButton.mainButton.getPlusIconDrawable());
        }
        if (open != plusButton.isExpanded()) {
            if (!animated)
                plusButton.toggleWithoutAnimation();
            else
                plusButton.toggle();
        }
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        try {
            DalreTra.getEventBus().register(this);
        } catch (EventBusException ignored) {
        }
        applyState(DalreTra.getEventBus().getStickyEvent(TimelineState.class));
        setTitleText(state != null ? state.title : null);
        setHasOptionsMenu(false);
        restoreTitleOnResume = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
        // Builds the FAB menu, the timeline list and the toolbars. Data that arrived before the
        // view existed is replayed at the end: rocket state, pending scroll position and the
        // emptiness of the list.
        View view = inflater.inflate(getLayoutResId(), container, false);

        fabTarget = view.findViewById(R.id.fab_target);
        View actionCorrect;
        View.OnClickListener upButtonLongOnClick = v -> onScrollTopClick(v);

        plusButton = view.findViewById(R.id.plus_button);
        plusButton.mainButton.setTitle(getString(R.string.outcome));
        plusButton.mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With FAB_MODE_LONG_CLICK off, the first tap expands the menu and a second tap
                // opens an expense editor. With it on, a tap always opens the expense editor and a
                // long press expands the menu.
                if (!DalreTra.getPreferences().getBoolean("FAB_MODE_LONG_CLICK", false)) {
                    if (!plusButton.isExpanded()) {
                        // Transfers are enabled only with more than two cached accounts. With
                        // exactly two accounts, for example, the transfer button is disabled.
                        transferButton.setEnabled(SessionCache.getAccounts().size() > 2);
                        setFabMenuOpen(true, false);
                    } else {
                        directionClickListener(MoneyObject.Direction.outcome).onClick(v);
                    }
                } else {
                    directionClickListener(MoneyObject.Direction.outcome).onClick(v);
                }
            }
        });
        plusButton.mainButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (DalreTra.getPreferences().getBoolean("FAB_MODE_LONG_CLICK", false)) {
                    transferButton.setEnabled(SessionCache.getAccounts().size() > 2);
                    setFabMenuOpen(true, false);
                    return true;
                } else {
                    return false;
                }
            }
        });


        floatingActionBlur = view.findViewById(R.id.floating_action_blur);
        // While the menu is open, the overlay consumes every touch except the final ACTION_UP.
        // That up event closes the menu and is passed through.
        floatingActionBlur.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setFabMenuOpen(false, true);
                    return false;
                } else {
                    return true;
                }
            }
        });

        placeholderView = (TextView) view.findViewById(R.id.filter_transactions_placeholder);

        actionCorrect = plusButton.findViewById(R.id.action_correct);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.a8001_question);
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        ((FloatingActionButton) actionCorrect).setIconDrawable(drawable);

        transferButton = plusButton.findViewById(R.id.action_transfer);
        transferButton.setOnClickListener(directionClickListener(MoneyObject.Direction.transfer));

        view.findViewById(R.id.action_income).setOnClickListener(directionClickListener(MoneyObject.Direction.income));

        view.findViewById(R.id.action_debt).setOnClickListener(directionClickListener(MoneyObject.Direction.any));

        view.findViewById(R.id.action_correct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountCorrectionActivity.class);
                // With START_BALANCE_CORRECTION set, the correction screen starts with that extra
                // and no result is awaited. Otherwise it starts with request code 1, whose result
                // onActivityResult turns into a message.
                if (DalreTra.getPreferences().getBoolean("START_BALANCE_CORRECTION", false)) {
                    intent.putExtra("START_BALANCE_CORRECTION", true);
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, 1);
                }
                setFabMenuOpen(false, true);
            }
        });

        view.findViewById(R.id.add_planned_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event, then opens an income editor from the activity with the
                // same request code 7500 as openEditor.
                DalreTra.logAnalyticsEvent("Notifications", "wizard_add_scheduled", null);
                EditTransactionFragment.EditEvent event = new EditTransactionFragment.EditEvent();
                event.direction = MoneyObject.Direction.income;
                Intent intent = EditActivity.createIntentForEvent(getActivity(), event);
                getActivity().startActivityForResult(intent, 7500);
            }
        });

        View btnParseQrCode = view.findViewById(R.id.action_parse_qr_code);
        // The QR parser button stays visible only for users that QrCodeParserRequest allows; for
        // others it is hidden.
        if (QrCodeParserRequest.isCurrentUserAllowed()) {
            btnParseQrCode.setOnClickListener(this::onQrClick);
        } else
            btnParseQrCode.setVisibility(View.GONE);

        timelineGuide = (LinearLayout) view.findViewById(R.id.timeline_guide);
        progressWheel = view.findViewById(R.id.progress_bar);
        layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        timelineList = view.findViewById(R.id.recycler_view);
        timelineList.setLayoutManager(layoutManager);
        timelineAdapter.setShowCurrencies(showCurrencies);
        timelineList.setAdapter(timelineAdapter);
        // No item animator is set, so data updates redraw rows without change animations.
        timelineList.setItemAnimator(null);
        timelineList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // listSize counts rows after the last visible one. With 40 rows and row 36 last
                // visible it is 4, which is 5 or fewer, so loadNext(40) runs. Otherwise a first
                // visible row at index 5 or lower asks for earlier data.
                int listSize = timelineAdapter.getItemCount() - layoutManager.findLastVisibleItemPosition();
                if (listSize <= 5) {
                    presenter.loadNext(timelineAdapter.getItemCount());
                } else if (firstVisibleItemPosition <= 5) {
                    presenter.loadPrevious(timelineAdapter.getItemCount());
                }
            }

        });
        timelineList.setOnTouchListener(this::onTimelineTouch);
        timelineList.addItemDecoration(new TimelineItemDecoration(true));
        timelineList.addItemDecoration(new StickyHeaderDecoration(true));
        rocketLayout = view.findViewById(R.id.rocket_layout);
        rocketLayout.setVisibility(View.GONE);
        // The rocket rests 150 dp above its layout position. At density 3 that is -450 px, so an
        // over-scroll of 100 px moves it to -350 px.
        final float rocketOffset = -ZenUtils.dpToPx(150.0F);
        rocketLayout.setTranslationY(rocketOffset);
        rocketScrollListener = new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                rocketLayout.setTranslationY(rocketOffset + offset);
            }
        };
        timelineList.addOnScrollListener(new ScrollDirectionListener() {

            @Override
            protected void onScrollDown() {
                // The FAB hides only on downward scrolls the user is dragging. It reappears on
                // upward scrolls while touching or idle. Both are muted during programmatic
                // scrolls.
                if (!isScrollingToPosition && isTouching) {
                    plusButton.mainButton.hide();
                }
            }


            @Override
            protected void onScrollUp() {
                if (!isScrollingToPosition && (isTouching || timelineList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)) {
                    plusButton.mainButton.show();
                }
            }

        });
        // This must follow the creation of rocketScrollListener, because the enabled path passes
        // that listener to the bounce decorator.
        setRocketEnabled(isRocketVisible);
        if (pendingScrollPosition >= 0) {
            scrollToIfNeeded(pendingScrollPosition);
        }
        showContent(hasItems);

        // These steps run after showContent; initQuickFilters is the step that fills
        // quickFiltersAdapter, which showTransactionsSummary checks before use.
        initBalanceToolbar(view);
        initQuickFilters(view);
        initSelectionToolbar(view);

        return view;
    }

    protected void initBalanceToolbar(View frameLayout) {
        // A tap on the toolbar opens the balance screen. Its sync and filter menu is inflated here
        // and wired through setupMenu.
        balanceToolbar = (BalanceToolbar) frameLayout.findViewById(R.id.balanceToolbar);
        // setup toolbar
        balanceToolbar.setOnClickListener(this::openBalance);
        balanceToolbar.inflateMenu(R.menu.sync_filter);
        setupMenu(balanceToolbar.getMenu());
        balanceToolbar.setOnMenuItemClickListener(this::onToolbarItemClick);
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the base class teardown, and the event bus subscription
        // ends last.
        presenter.onDestroy();
        super.onDestroy();
        DalreTra.getEventBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // timelineList is set to null here. The header snap, showPeriod, showTransactions and
        // showGroupedTransactions check for that before touching it.
        super.onDestroyView();
        timelineList.setOnTouchListener(null);
        timelineList.clearOnScrollListeners();
        timelineList = null;
    }

    @Override
    public boolean isBackHandled() {
        // Back closes layers in order: the open FAB menu, then the selection. Default mode
        // switches to Cleared and does not return, so the filter checks below still run. An active
        // filter is cleared through applyState(null), after first opening the dashboard when the
        // state's payload names it. An active quick filter is dropped last.
        if (plusButton.isExpanded()) {
            setFabMenuOpen(false, true);
            return true;
        } else if (isSelectionVisible()) {
            presenter.cancelSelection();
            return true;
        } else if (timelineMode == TransactionListMode.Default.INSTANCE) {
            setTimelineMode(TransactionListMode.Cleared.INSTANCE);
        }
        if (getFilter() != null) {
            if (getState() != null && getState().payload == "ru.dalretra.android.DashboardFragment") {
                ((MainActivity) requireActivity()).openFragment(DashboardFragment.class, false, new ValueConsumer<DashboardFragment>() {
                    @Override
                    public void accept(DashboardFragment fragment) {
                        applyState(null);
                    }
                });
            } else {
                applyState(null);
            }
            return true;
        } else if (hasQuickFilter) {
            hasQuickFilter = false;
            filter = null;
            timelineFilter = null;
            presenter.showFilter(null);
            return true;
        }
        return super.isBackHandled();
    }

    @Override
    public void updateItemSelection(int itemsSelectedCount, boolean isTagChangeEnabled) {
        // A count of zero returns to the balance toolbar. Any other count shows the selection
        // toolbar with that count and the tag-change flag.
        if (itemsSelectedCount == 0) {
            showBalanceToolbar();
        } else {
            showSelectionToolbar();
            selectionToolbar.setSelectedCount(itemsSelectedCount);
            selectionToolbar.setTagChangeEnabled(isTagChangeEnabled);
        }
    }

    @Override
    public void showTransaction(TransactionListMode mode) {
        setTimelineMode(mode);
    }

    @Override
    public void showGroupedTransactions(List list, UpdateBatch changes) {
        // The adapter applies the change batch with the current mode. The rocket shows only in
        // Cleared mode with no upcoming transactions in the list. A batch that asks for the top
        // scrolls to the current-date or top position.
        timelineAdapter.setDataWithChanges(list, changes, timelineMode);
        isRocketVisible = (timelineMode == TransactionListMode.Cleared.INSTANCE) && !TimelineUtils.hasUpcomingTransactions(list);
        if (timelineList != null) {
            setRocketEnabled(isRocketVisible);
        }
        if (changes.shouldScrollToTop()) {
            onVisibilityChanged(false);
        }
    }

    public void openTransaction(String transactionId) {
        Intent intent = TransactionActivity.createIntent(requireContext(), transactionId);
        startActivity(intent);
    }

    @Override
    public void showTransactionsSummary(List summary) {
        // The summary can arrive before the chips exist; it is then dropped. An empty summary
        // hides the whole filter toolbar.
        if(quickFiltersAdapter == null) return;
        if (summary.isEmpty()) {
            filterToolbar.setVisibility(View.GONE);
        } else {
            filterToolbar.setVisibility(View.VISIBLE);
            quickFiltersAdapter.setItems(summary);
        }
    }

    @Override
    public void showPeriod(IndexPath indexPath) {
        // A period the adapter cannot locate is ignored. Without a view, the position is stored
        // and scrolled to from onCreateView.
        Integer position = timelineAdapter.getPosition(indexPath);
        if (position == null) {
            return;
        }
        if (timelineList == null) {
            pendingScrollPosition = position;
        } else {
            scrollToIfNeeded(position);
        }
    }

    @Override
    public void onReadyForDisplay() {
        onVisibilityChanged(false);
    }

    @Override
    public void onVisibilityChanged(boolean withAnimation) {
        // In Cleared and Empty modes this scrolls to the current date; in the other modes it goes
        // to the top. Any exception clears the scroll flag, so the FAB listener and header snap do
        // not stay muted. The FAB menu is shown and the app bar expanded in all cases.
        isScrollingToPosition = true;
        try {
            if (timelineMode == TransactionListMode.Cleared.INSTANCE || timelineMode == TransactionListMode.Empty.INSTANCE) {
                scrollToCurrentDate(withAnimation);
            } else {
                if (withAnimation) {
                    smoothScrollTo(0);
                } else {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    isScrollingToPosition = false;
                }
            }
        } catch (Exception e) {
            isScrollingToPosition = false;
        }
        if (plusButton != null) {
            ViewAnimations.showMenu(plusButton, 0L);
        }
        if (appBar != null)
            appBar.setExpanded(true);
    }

    public TimelineState getState() {
        return this.state;
    }

    /**
     * Runs only when a load is pending. Without an adapter the current filter is applied again;
     * otherwise the timeline reloads without the progress wheel.
     */
    protected void reloadIfNeeded() {
        if (!isLoadPending) {
            return;
        }

        if (timelineAdapter == null) {
            applyFilter(getFilter());
        } else {
            reloadTimeline(false);
        }
    }

    @Override
    public void applyFilter(TransactionFilter filter) {
        // A TransactionFilter replaces any stored predicate, so reloadTimeline builds from this
        // filter.
        timelineFilter = null;
        if (state != null && state.filter != filter) {
            state = null;

        }
        // A reload happens when the filter object changes by reference. Clearing to null in
        // Default mode always reloads, even when the filter is already null. The reload is skipped
        // while there is no view; isLoadPending then lets onResume handle it.
        if (this.filter != filter || filter == null && timelineMode == TransactionListMode.Default.INSTANCE) {
            this.filter = filter;
            if (getView() != null) {
                reloadTimeline(true);
            } else {
                isLoadPending = true;
            }
        }
    }

    public TransactionFilter getFilter() {
        return this.filter;
    }

    /**
     * Receives the result of the FilterFragment opened by openFilter. It saves non-empty filters,
     * applies the result to this fragment and then pops that filter screen off the back stack.
     */
    private class TimelineFilterListener implements TransactionFilter.Filterable {

        @Override
        public void applyFilter(TransactionFilter filter) {
            // The dates are removed before the emptiness check, so a filter that holds only a date
            // range counts as empty. It is then rebuilt as a fresh date-only filter that is not
            // saved. The flags forced below are cleared too: the screen's copy of the current
            // filter still holds them.
            final Date fromDate = filter.fromDate;
            final Date toDate = filter.toDate;
            filter.fromDate = null;
            filter.toDate = null;
            filter.hasTags = false;
            filter.hasPayees = false;

            if (ZenUtils.valuesEqual(filter, null))
                filter = null;

            // A non-empty filter gets a null id and source TYPE_ANY, gets its dates back, is
            // normalized and saved in the background. The save callback shows the saved message on
            // the host activity.
            if (filter != null) {
                filter.id = null;
                filter.source = TransactionFilter.TYPE_ANY;
                filter.fromDate = fromDate;
                filter.toDate = toDate;
                filter.normalize();
                filter.saveInBackgroundWithCallback(new QueuedCallback() {
                    @Override
                    public void onResult(Object... data) {
                        FilterListFragment.showSaveMessage(getHostActivity(), TransactionFilter.TYPE_ANY);
                    }
                });
            } else if (fromDate != null || toDate != null) {
                filter = new TransactionFilter();
                filter.fromDate = fromDate;
                filter.toDate = toDate;
            }

            if (filter != null) {
                filter.hasTags = true;
                filter.hasPayees = true;
                filter.includeIncome = true;
                filter.onlyCurrentUser = false;
            }

            // The forced flags above are applied before the filter reaches applyFilter.
            // popBackStack removes the FilterFragment that openFilter added to the back stack.
            TimelineFragment.this.applyFilter(filter);
            getParentFragmentManager().popBackStack();
        }

    }

    // region EventBus

    @SuppressWarnings("unused")
    public void onEvent(AccountsUpdatedEvent event) {
        // Resets the toolbar to its current mode, or to BALANCE when none is set, so it redraws
        // for the new accounts. The second argument passed is false.
        BalanceToolbar.ToolbarMode mode = balanceToolbar.getMode();
        balanceToolbar.setMode(mode == null ? BalanceToolbar.ToolbarMode.BALANCE : mode, false);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final TimelineState state) {
        // The state is handed to runWhenStarted instead of being applied as soon as the event
        // arrives.
        runWhenStarted(new Runnable() {

            @Override
            public void run() {
                applyState(state);
            }

        });
    }

    // endregion

    public void applyState(TimelineState state) {
        // A null state clears the filter. A predicate takes priority over a TransactionFilter.
        // Passing the state's own object keeps the state, because the identity check in
        // applyFilter or applyTimelineFilter then matches.
        this.state = state;
        if (state == null) {
            applyFilter(null);
        } else if (state.predicate != null) {
            applyTimelineFilter(state.predicate);
        } else {
            applyFilter(state.filter);
        }
    }

    public void applyTimelineFilter(Predicate filter) {
        // A predicate replaces any TransactionFilter, so reloadTimeline uses this predicate.
        this.filter = null;
        // Same rule as applyFilter, compared on the predicate: a mismatching state is dropped and
        // without a view the reload waits for onResume.
        if (state != null && state.predicate != filter) {
            state = null;

        }
        if (this.timelineFilter != filter || filter == null && timelineMode == TransactionListMode.Default.INSTANCE) {
            this.timelineFilter = filter;
            if (getView() != null) {
                reloadTimeline(true);
            } else {
                isLoadPending = true;
            }
        }
    }

    @Override
    public void onResume() {
        // Resume is where a load deferred while the view was absent finally runs.
        super.onResume();
        reloadIfNeeded();
    }

    protected void openFilter() {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        // The filter screen works on a TransactionFilter built from the current one. It reports
        // back through filterListener, held by a weak reference; the filterListener field keeps it
        // alive as long as this fragment.
        FilterFragment fragment = new FilterFragment(new TransactionFilter(getFilter()), 0, new WeakReference<TransactionFilter.Filterable>(filterListener));
        // The same slide animations are used for entering, leaving and back-stack pops. Because
        // the transaction is on the back stack, Back closes the filter screen.
        ft.setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
        ft.add(R.id.modal_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void updateBalance(Amount balance, Amount planned, Amount debts) {
        // Balances that arrive while the toolbar does not exist are dropped.
        if (balanceToolbar != null) {
            balanceToolbar.setBalances(balance, planned, debts);
        }
    }

    @Override
    public void showError(String transactionId) {
        // Opens the transaction with the given id in its own screen.
        openTransactionById(transactionId);
    }

    public void openTransactionById(String transactionId) {
        startActivity(TransactionActivity.createIntent(requireContext(), transactionId));
    }

    @Override
    public void showEmptyState() {
        // Shows the common server error message, with no view passed to ZenUtils.showMessage.
        ZenUtils.showMessage(null, getString(R.string.addUser_serverError));
    }

    @Override
    public void showMessage(String reminderMarkerData) {
        // Reminder data that fails to parse or display is logged, and no menu is shown.
        try {
            ReminderMarker reminderMarker = new ReminderMarker(reminderMarkerData);
            ReminderMenuHolder menuHolder = new ReminderMenuHolder(getActivity());
            menuHolder.link(reminderMarker);
            menuHolder.show();
        } catch (Exception e) {
            Log.e("TimelineFragment", "Could not show reminder menu", e);
        }
    }

    @Override
    public void showProgress(boolean isLoading) {

    }

    @Override
    public void setShowCurrencies(boolean showCurrencies) {
        // Stored only. The adapter reads this value in onCreateView, so a change takes effect when
        // the view is next created.
        this.showCurrencies = showCurrencies;
    }

    @Override
    public void showTransactions(List list) {
        // The rocket flag and emptiness are stored even without a view, so onCreateView can replay
        // them. An empty list leads showContent to the guide or the placeholder.
        isRocketVisible = (timelineMode == TransactionListMode.Cleared.INSTANCE) && !TimelineUtils.hasUpcomingTransactions(list);
        timelineAdapter.setData(list, timelineMode);
        hasItems = !list.isEmpty();
        if (timelineList != null) {
            setRocketEnabled(isRocketVisible);
            showContent(hasItems);
        }
    }

    @Override
    public void showSelection(Set selection) {
        // A picker already shown under the same tag is dismissed first, so only one tag picker is
        // open at a time.
        ru.dalretra.android.presentation.view.tagpicker.TagPickerBottomSheet picker = (ru.dalretra.android.presentation.view.tagpicker.TagPickerBottomSheet) getChildFragmentManager().findFragmentByTag(ru.dalretra.android.presentation.view.tagpicker.TagPickerBottomSheet.class.getName());
        if (picker != null) {
            picker.dismiss();
        }
        ru.dalretra.android.presentation.view.tagpicker.TagPickerBottomSheet.newInstance(selection)
                .show(getChildFragmentManager(), ru.dalretra.android.presentation.view.tagpicker.TagPickerBottomSheet.class.getName());
    }

    @Override
    public void showHeaderTitle(String url) {
        // The string is parsed as a URI and handed to any activity that can view it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Asks the adapter for the current-date row. When that is NO_POSITION or -2, the timeline
     * reloads instead of scrolling. The scroll flag is cleared on every path except the smooth
     * scroll, whose scroller clears it when it stops.
     */
    public void scrollToCurrentDate(boolean withAnimation) {
        isScrollingToPosition = true;
        try {
            int scrollPosition = timelineAdapter.getScrollPosition();
            if (scrollPosition == RecyclerView.NO_POSITION || scrollPosition == -2) {
                reloadTimeline(false);
                isScrollingToPosition = false;
            } else {
                if (withAnimation) {
                    smoothScrollTo(scrollPosition);
                } else {
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
                    isScrollingToPosition = false;
                }
            }
        } catch (Exception e) {
            isScrollingToPosition = false;
        }
        if (plusButton != null) {
            ViewAnimations.showMenu(plusButton, 0L);
        }
        if (appBar != null)
            appBar.setExpanded(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the correction screen's result, request 1. A missing STATUS gives the common
        // error toast. Status 1 and 2 show success snackbars, for one or for several corrections,
        // and 3 shows the error toast. Other values and a null intent show nothing.
        if (requestCode == 1 && data != null) {
            int status = data.getIntExtra("STATUS", -1);
            if (status != -1) {
                switch (status) {
                    case 1:
                        ((MainActivity) requireActivity()).showSnackbar(0,
                                getString(R.string.account_correction_on_success), null, null);
                        return;
                    case 2:
                        ((MainActivity) requireActivity()).showSnackbar(0,
                                getString(R.string.account_correction_on_success_multiple), null, null);
                        return;
                    case 3:
                        ZenUtils.showToast(R.string.error_common);
                        return;
                    default:
                        return;
                }
            }
            ZenUtils.showToast(R.string.error_common);
        } else if (requestCode == 2) {
            // Request 2 only tells the presenter that the notification permission may have
            // changed.
            presenter.onNotificationsPermissionChanged();
        }

    }

    /**
     * Does nothing until the sync item, the activity and its action view all exist. Then it shows
     * the spinner while MainActivity reports a sync and the static icon otherwise.
     */
    public void updateSyncIcon() {
        if (syncMenuItem == null) {
            return;
        }
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        View actionView = syncMenuItem.getActionView();
        if (actionView == null) {
            return;
        }

        ProgressWheel syncProgressBar = actionView.findViewById(R.id.sync_progress_bar);
        View syncImage = actionView.findViewById(R.id.sync_icon);
        if (activity.isSyncing()) {
            syncProgressBar.setVisibility(View.VISIBLE);
            syncImage.setVisibility(View.GONE);
            syncProgressBar.spin();
        } else {
            syncProgressBar.setVisibility(View.GONE);
            syncImage.setVisibility(View.VISIBLE);
            syncProgressBar.stopSpinning();
        }
    }

    /**
     * Sticky event that opens the timeline with a preset filter. applyState gives predicate
     * priority over filter. isBackHandled compares payload with a dashboard class name to decide
     * whether Back returns to the dashboard.
     */
    public static class TimelineState extends Arguments {

        public Object payload;
        public TransactionFilter filter;
        public Predicate predicate;

    }

}
