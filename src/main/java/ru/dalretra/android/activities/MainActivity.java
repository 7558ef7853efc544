/*
 * Runs the main bottom-navigation screen: a PageHost created in onCreate shows the pages, while
 * this activity turns saved state, launch extras and push tags into a page to open or a child
 * activity to start, anchors snackbars and circular-reveal transitions, and tracks sync and plugin
 * scrape progress. The page picked in onCreate waits in pendingMenuClass until onAuthVerified
 * opens it. runSync sets the syncing flag and starts the API sync; SyncCallback then starts a
 * plugin scrape, and SyncDoneCallback clears the flag. Event-bus handlers, registered in
 * onAfterCreate and unregistered in onDestroy, keep the scrape count, sync snapshot and SMS codes
 * current.
 */
package ru.dalretra.android.activities;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import kotlin.Unit;

import app.notification.NotificationHelper;
import ru.dalretra.android.fragments.DashboardFragment;
import app.screens.EmptyFragment;

import activity.host.ToolbarActivity;

import app.pager.BottomNavigationController;
import app.pager.PageHost;


import amount.Amount;

import push.PushExtras;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.domain.sms.SmsAccountHint;
import ru.dalretra.android.domain.sms.SmsService;
import ru.dalretra.android.fragments.BaseZenFragment;
import ru.dalretra.android.fragments.EditTransactionFragment;
import ru.dalretra.android.fragments.TimelineFragment;
import ru.dalretra.android.infrastructure.evtenex.EvteNexService;
import ru.dalretra.android.infrastructure.payments.SubscriptionManager;
import ru.dalretra.android.infrastructure.permissions.Permission;
import ru.dalretra.android.infrastructure.review.ReviewManager;
import ru.dalretra.android.presentation.utils.EventListenerDelegate;
import ru.dalretra.android.presentation.view.accounts.AccountListFragment;
import ru.dalretra.android.presentation.view.plan.summary.PlanSummaryFragment;
import ru.dalretra.android.presentation.view.prediction.FreeMoneyActivity;
import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetActivity;
import ru.dalretra.android.support.ChatLauncher;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.Processor;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.ValueConsumer;
import ru.dalretra.android.support.ValueHolder;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.PluginConnection;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.viper.modules.budget.BudgetView;
import ru.dalretra.android.zenplugin.ZPInteractor;
import ru.dalretra.android.zenplugin.ZenPlugin;
import ru.dalretra.android.zenplugin.ZenPluginManager;
import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.model.entity.Connection;

import navigation.BadgeListener;
import navigation.BalanceListener;

public class MainActivity extends ToolbarActivity implements BalanceListener, BadgeListener {
    /**
     * Created in onCreate, so every method that uses it without a null check needs onCreate to
     * have run first.
     */
    PageHost navigator;

    Preferences preferences;

    /**
     * Replaced by each startPluginScrape, so SMS auth codes from the event bus go to the
     * interactor of the latest scrape; they are dropped while it is still null.
     */
    private ZPInteractor interactor;

    /**
     * Widget ids passed in through addWidgetId; the set keeps each id once, and onFragmentChanged
     * logs them when the dashboard shows, then starts a new empty set.
     */
    private HashSet widgetIds = new HashSet();

    /**
     * The snackbar shown by this activity, kept so that a new snackbar or dismissSnackbar can
     * close it first; null when none is shown.
     */
    private Snackbar snackbar;

    /**
     * Starts non-null so that SyncEvents can record into it; scheduleStateReset hands a copy on
     * and sets it to null, so that hand-off happens at most once per activity instance.
     */
    private SyncState pendingSyncState = new SyncState();

    /**
     * Transactions inserted during the current scrape run, summed from per-plugin FINISHED events
     * and reset to 0 when the whole run starts or finishes.
     */
    private int scrapedCount = 0;

    /**
     * True from runSync until SyncDoneCallback clears it; it is package-private so that class can
     * write it, and runSync ignores calls while it is set.
     */
    boolean syncing;

    /**
     * Set only when some plugin scrape starts in the foreground; the end-of-run snackbar shows
     * only when it is true.
     */
    private boolean scrapeInProgress = false;

    private EventListenerDelegate eventDelegate;

    private RelativeLayout modalFrame;

    private View floatingActionBlur;

    /**
     * Page class resolved in onCreate; onAuthVerified opens it once and then clears it.
     */
    private Class pendingMenuClass = null;

    private SubscriptionManager subscriptionManager;

    /**
     * Runs before onCreate, so the delegate and subscription manager exist before any lifecycle
     * callback.
     */
    public MainActivity() {
        this.eventDelegate = new EventListenerDelegate(this);
        this.subscriptionManager = DalreTra.getAppComponent().getSubscriptionManager();
    }

    /**
     * Asks for the SMS permission only when SmsService finds SMS transactions in the plugin
     * repository; otherwise nothing is requested.
     */
    private void checkSmsPermission() {
        if (!SmsService.hasSmsTransactionIn(new ManagedObjectContext(DalreTra.getAppComponent().getPluginRepository()))) {
            return;
        }
        this.permissionsDelegate.requestInternal(Permission.PERMISSION_SMS, true, Boolean.TRUE, null);
    }

    /**
     * Returns the latest timestamp among plugin connections linked to an account, as a Date, or
     * null when no row matches or the query throws. Example: rows 1000 and 1500 leave val at 1500,
     * giving new Date(1500000).
     */
    final Date getLastSyncDate() {
        Cursor cursor = null;
        Date date = null;
        try {
            cursor = ru.dalretra.android.infrastructure.db.DatabaseManager.getDatabase().rawQuery("SELECT p.timestamp FROM account AS a CROSS JOIN `plugin_connection` AS p ON a.pluginConnection = p.id", null);
            if (cursor.moveToFirst()) {
                // Starts below any stored timestamp, so the first row always replaces it.
                long val = -1;
                do {
                    if (val < cursor.getLong(0)) {
                        val = cursor.getLong(0);
                    }
                } while (cursor.moveToNext());
                // timestamps are stored in seconds
                date = new Date(val * 1000);
            }
        } catch (Exception ex) {
        } finally {
            // Closed in finally so the cursor is released on both the normal and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return date;
    }

    /**
     * The value is in seconds; with nothing saved it defaults to the current time, so the time
     * elapsed since the screen was last shown reads as zero.
     */
    public static long getLastShownTimestamp() {
        return DalreTra.getPreferences().getLong("mainActivity.lastShownTimestamp", DateHelper.nowSeconds());
    }

    /**
     * Picks the page to open at start, in priority order: the page class saved by
     * onSaveInstanceState, then an explicit page class extra, then an action-type extra mapped to
     * accounts or budget. Returns null when none applies or the action is unknown.
     */
    private Class getMenuSelectedClass(Bundle savedInstanceState) {
        Class menuSelectedClass = null;
        if (savedInstanceState != null) {
            menuSelectedClass = (Class) savedInstanceState.getSerializable("mainActivity.menuSelectedIndex");
        } else if (getIntent() != null && getIntent().hasExtra("mainActivity.menuSelectedIndex")) {
            menuSelectedClass = (Class) getIntent().getSerializableExtra("mainActivity.menuSelectedIndex");
            // Removed after reading so that a later read of the same intent does not reopen this
            // page.
            this.getIntent().removeExtra("mainActivity.menuSelectedIndex");
        } else if (getIntent() != null && getIntent().hasExtra("ru.dalretra.android.actionType")) {
            String action = getIntent().getStringExtra("ru.dalretra.android.actionType");
            if (action.equals("ru.dalretra.android.accounts")) {
                menuSelectedClass = AccountListFragment.class;
            } else if (action.equals("ru.dalretra.android.budget")) {
                menuSelectedClass = BudgetView.class;
            }
            // Removed even for an unknown action, so the action is handled once per intent.
            this.getIntent().removeExtra("ru.dalretra.android.actionType");
        }
        return menuSelectedClass;
    }

    private void startup() {
        DalreTraAPI.getNewsDate();
        refreshUi();
    }

    /**
     * Grows a circle from the given point, from radius 0 up to the view's diagonal, which covers
     * the view from any start point inside it. The target is made visible right before start
     * because revealContainer hid it. Example: a 1080 by 1920 view gives a final radius of about
     * 2203.
     */
    private static void animateReveal(View view, final int[] coordinates, View target) {
        Animator animator = android.view.ViewAnimationUtils.createCircularReveal(view, coordinates[0], coordinates[1], 0.0f, (float) Math.hypot((double) view.getWidth(), (double) view.getHeight()));
        target.setVisibility(View.VISIBLE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Posting to the view defers the reveal until after layout, so width and height are measured;
     * when the fragment has no view, no animation runs.
     */
    private static void postReveal(BaseZenFragment fragment, final int[] coordinates, View target) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        view.post(() -> animateReveal(view, coordinates, target));
    }

    /**
     * Reverse of animateReveal: shrinks the circle from the diagonal down to 0 around the same
     * point, with RevealAnimationListener given this activity and the target. Returns true in both
     * branches, so the back press counts as handled even when the fragment has no view.
     */
    private boolean animateHide(BaseZenFragment fragment, View target, final int[] coordinates, BaseZenFragment incoming) {
        View view = fragment.getView();
        if (view == null) {
            return true;
        }
        float finalRadius = (float) Math.hypot((double) view.getWidth(), (double) view.getHeight());
        RevealAnimationListener listener = new RevealAnimationListener(this, target);
        Animator anim = android.view.ViewAnimationUtils.createCircularReveal(view, coordinates[0], coordinates[1], finalRadius, 0.0f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300);
        anim.addListener(listener);
        anim.start();
        return true;
    }

    /**
     * Loads plugins before preparing them; onAfterCreate posts this to the plugin handler.
     */
    private static void initPlugins() {
        ZenPlugin.loadPlugins();
        ZenPlugin.preparePlugins();
    }

    /**
     * Opens the timeline page and then the transaction named by the transaction_id extra.
     */
    private void openTransactionFromIntent() {
        showTransaction(getIntent().getStringExtra("transaction_id"));
    }

    /**
     * Used by the open_timeline push to apply a null state to the timeline page.
     */
    private static void resetFragment(TimelineFragment fragment) {
        fragment.applyState(null);
    }

    /**
     * Registers TRANSACTION_EDIT with the event delegate on each call; the SMS permission check
     * runs once per intent because its flag extra is removed first.
     */
    private void handleTransactionEdit() {
        this.eventDelegate.addEventType(EventListenerDelegate.EventType.TRANSACTION_EDIT);
        if (getIntent() != null && getIntent().getBooleanExtra("shouldCheckPermissions", false)) {
            getIntent().removeExtra("shouldCheckPermissions");
            checkSmsPermission();
        }
    }

    /**
     * Filter that decides which plugins a scrape runs. Without a list, a plugin passes when it is
     * enabled and its connection status is not INVALID_PREFERENCES. With a list, only plugins
     * whose id matches a connection id pass, so an empty list passes none. Any plugin whose
     * connection waits for user input sets the holder to TRUE, whether or not it passes.
     */
    private static boolean checkConnections(ValueHolder bankNeedsAuthHolder, List validConnections, ZenPlugin plugin) {
        boolean valid = true;

        if (plugin.getConnection().status == Connection.Status.USER_INPUT_REQUESTED) {
            bankNeedsAuthHolder.value = Boolean.TRUE;
        }

        if (validConnections == null) {
            valid = plugin.isEnabled() && plugin.getConnection().status != Connection.Status.INVALID_PREFERENCES;
        } else {
            Iterator itr = validConnections.iterator();

            while (itr.hasNext()) {
                PluginConnection pc = (PluginConnection) itr.next();

                if (pc.id.equals(plugin.pluginId)) {
                    return true;
                }
            }

            return false;
        }

        return valid;
    }

    private static void runCallback(QueuedCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Runs when the scrape ends. On success it requests the sync observable, and if any plugin
     * waited for user input it posts an update. The caller's callback always runs on the UI
     * thread. Returns Unit for the Kotlin callback type.
     */
    private static Unit onImportFinished(ValueHolder bankNeedsAuthHolder, QueuedCallback callback, Boolean success) {
        if (success) {
            DalreTraAPI.getSyncObservable();
        }

        if ((Boolean) bankNeedsAuthHolder.value) {
            EvteNexService.postUpdate();
        }

        DalreTra.runOnUiThread(() -> {
            runCallback(callback);
        });

        return Unit.INSTANCE;
    }

    /**
     * Reports the screen name to analytics for the timeline, account list and dashboard pages; any
     * other page class is not tracked.
     */
    private void updateTitle(Class fragmentClass) {
        String title = null;

        if (fragmentClass == TimelineFragment.class) {
            title = "Операции";
        } else if (fragmentClass == AccountListFragment.class) {
            title = "Счета";
        } else if (fragmentClass == DashboardFragment.class) {
            title = "Dashboard";
        }

        if (title != null) {
            DalreTra.trackScreen(title);
        }
    }

    /**
     * Hands the pending sync snapshot on once: it copies the date and count, nulls the field so
     * later calls and SyncEvents skip it, and posts DelayedSyncStateTask with the copy after 3000
     * ms.
     */
    private void scheduleStateReset() {

        if (this.pendingSyncState == null)
            return;

        SyncState state = new SyncState();
        state.lastSyncDate = this.pendingSyncState.lastSyncDate;
        state.syncCount = this.pendingSyncState.syncCount;
        pendingSyncState = null;

        // The Handler is bound to the calling thread's Looper, so that thread must have one.
        Handler handler = new Handler();
        handler.postDelayed(new DelayedSyncStateTask(this, state),3000);
    }

    /**
     * Back handling runs in order, and the first consumer wins: the base class, a navigator block,
     * the modal fragment (or else the current page), finishing when the activity was launched with
     * canBeFinished set, then the navigator's own back step. False means none of them consumed the
     * press.
     */
    @Override
    protected boolean isBackHandled() {
        if(super.isBackHandled()) {return true;}

        if (this.navigator.isBackBlocked())
            return true;

        // A fragment in the modal frame takes precedence over the current page.
        BaseZenFragment fragment = (BaseZenFragment) getSupportFragmentManager().findFragmentById(R.id.modal_frame);
        if (fragment == null) {
            fragment = navigator.getCurrentPage();
        }

        if (fragment != null && fragment.isBackHandled())
            return true;


        if (getIntent().hasExtra("mainActivity.canBeFinished")
                && getIntent().getBooleanExtra("mainActivity.canBeFinished", false)) {
            finish();
            return true;
        }

        if (this.navigator.onBackPressed())
            return true;

        return false;
    }

    @Override
    public boolean popFragmentStack(FragmentManager fragmentManager) {
        // A fragment added to the view container by showFragmentWithTransition gets the back press
        // before the stack pops; its handler can run the hide animation.
        BaseZenFragment fragment = (BaseZenFragment) fragmentManager.findFragmentById(R.id.viewContainer);
        if (fragment != null && fragment.isBackHandled())
            return true;

        return super.popFragmentStack(fragmentManager);
    }

    /**
     * Removing the key makes getLastShownTimestamp fall back to the current time.
     */
    public static void clearLastShownTimestamp() {
        DalreTra.getPreferences().edit().remove("mainActivity.lastShownTimestamp").apply();
    }

    /**
     * Stores the current time in seconds, the unit getLastShownTimestamp reads.
     */
    public static void saveLastShownTimestamp() {
        DalreTra.getPreferences().edit().putLong("mainActivity.lastShownTimestamp", DateHelper.nowSeconds()).apply();
    }

    private void refreshData() {
        DalreTraAPI.markNewsSeen();
    }

    /**
     * Each scrape gets a new interactor so SMS codes reach the current run. The holder starts as
     * FALSE so onImportFinished can unbox it even when no plugin waits for user input.
     */
    private void startPluginScrape(List validConnections, QueuedCallback callback) {
        this.interactor = new ZPInteractor();
        ValueHolder bankNeedsAuthHolder = new ValueHolder();
        bankNeedsAuthHolder.value = Boolean.FALSE;

        ZenPlugin.scrape(plugin -> checkConnections(bankNeedsAuthHolder, validConnections, (ZenPlugin) plugin), interactor, success -> onImportFinished(bankNeedsAuthHolder, callback, (Boolean) success));
    }

    /**
     * A null list makes checkConnections accept each enabled plugin whose preferences are not
     * invalid.
     */
    final void startSync(QueuedCallback callback) {
        startPluginScrape((List)null, callback);
    }

    /**
     * Passes the syncing flag to the navigator; once neither the API sync nor a scrape is running,
     * the UI is refreshed.
     */
    final void refreshSyncState() {
        boolean syncing = this.isSyncing();
        this.navigator.setVisible(syncing);
        if (!syncing) {
            this.refreshUi();
        }

    }

    private void refreshUi() {
    }

    /**
     * Hides the container until the new fragment has started, then reveals it from the center of
     * the tapped view, converted into container coordinates. The same point is reused by the
     * back-press hide animation. Example: a 200 by 100 view starts from its own point (100, 50).
     * With no container, no transition is set up.
     */
    private void revealContainer(BaseZenFragment fragment, View view) {
        View container = findViewById(R.id.viewContainer);
        if (container == null) {
            return;
        }
        container.setVisibility(View.INVISIBLE);
        // reveal starts from the center of the tapped view, in container coordinates
        int[] coordinates = ZenUtils.convertPoint(new int[]{view.getWidth() / 2, view.getHeight() / 2}, view, container);
        fragment.runWhenStarted(() -> postReveal(fragment, coordinates, container));
        fragment.setBackPressHandler(closing -> animateHide(fragment, container, coordinates, (BaseZenFragment) closing));
    }

    /**
     * Duplicates collapse in the set, so each widget id is logged once per dashboard view.
     */
    public void addWidgetId(Integer widgetId) {
        widgetIds.add(widgetId);
    }

    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public Class getCurrentFragmentClass() {
        return navigator.getPageClass();
    }

    /**
     * True while the API sync flag is set or while a plugin scrape runs.
     */
    public boolean isSyncing() {
        return this.syncing || ZenPlugin.isScraping();
    }

    /**
     * On the dashboard, logs one analytics event per collected widget id and resets the set so the
     * ids are not logged again; on EmptyFragment, marks news as seen. Screen tracking runs for
     * every page.
     */
    @Override
    public void onFragmentChanged(Class fragmentClass) {
        if (fragmentClass == DashboardFragment.class) {

            if (!widgetIds.isEmpty()) {
                for (Integer widgetId : (HashSet<Integer>) widgetIds) {
                    DalreTra.logAnalyticsEvent(
                            "widgets",
                            "view",
                            widgetId.toString()
                    );
                }
                widgetIds = new HashSet();
            }

        } else if (fragmentClass == EmptyFragment.class) {

            refreshData();

        }

        updateTitle(fragmentClass);
    }

    /**
     * Replaces any shown snackbar. The new one is anchored on the modal frame or the navigator's
     * view; with no anchor nothing is shown, though the old snackbar is already dismissed. A
     * length of 0 maps to Snackbar.LENGTH_LONG, and the action is set only when both the label and
     * the listener are given.
     */
    @Override
    public void showSnackbarWithFlag(int length, String message, boolean modalFlag, String action, View.OnClickListener onClickListener) {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }

        View anchor;
        if (modalFlag) {
            anchor = modalFrame;
        } else {
            anchor = this.navigator.getView();
        }

        if (anchor == null) {
            return;
        }

        snackbar = Snackbar.make(anchor, message, length == 0 ? Snackbar.LENGTH_LONG : length);
        if (action != null && onClickListener != null) {
            snackbar.setAction(action, onClickListener);
        }

        // The page class is checked each time the snackbar attaches, lifting it 160 px on the
        // timeline and 300 px on the plan summary.
        snackbar.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (navigator.getPageClass() == TimelineFragment.class) {
                    v.setTranslationY(-160.0f);
                }
                if (navigator.getPageClass() == PlanSummaryFragment.class) {
                    v.setTranslationY(-300.0f);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        snackbar.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.text_primary_inverse));
        snackbar.setBackgroundTint(ContextCompat.getColor(this.getApplicationContext(), R.color.snackbar_background));
        snackbar.setActionTextColor(ZenUtils.getResourceColor(R.color.orange));
        snackbar.show();
    }

    /**
     * Any positive count turns refreshing on; the null check covers calls made before onCreate
     * builds the navigator.
     */
    @Override
    public void onBadgeChanged(int count) {
        if (this.navigator != null) {
            this.navigator.setRefreshing(count > 0);
        }

    }

    @Override
    public View getModalFrame() {
        return modalFrame;
    }

    /**
     * The content view is set here so the modal frame and blur views exist before the toolbar is
     * set up, and for later getModalFrame and setFloatingActionVisible calls.
     */
    @Override
    protected void beforeToolbarInit() {
        setContentView(R.layout.activity_main_bottom_navigation);
        this.modalFrame = this.findViewById(R.id.modal_frame);
        this.floatingActionBlur = this.findViewById(R.id.floating_action_blur);
    }

    @Override
    public void onBalanceChanged(Amount balanceAssets, Amount balanceDebts, Amount balanceLiquid) {
        this.navigator.setBalances(balanceAssets, balanceDebts, balanceLiquid);
    }

    /**
     * The transition is set up before the commit, so the container is already hidden when the
     * fragment is added; the back-stack entry lets a back press remove the fragment.
     */
    public void showFragmentWithTransition(BaseZenFragment fragment, View view) {
        revealContainer(fragment, view);
        this.getSupportFragmentManager().beginTransaction().add(R.id.viewContainer, fragment).addToBackStack((String) null).commit();
    }

    /**
     * Version checks run on the calling thread, plugin loading is posted to the plugin handler,
     * and a failed event-bus registration is ignored.
     */
    @Override
    protected void onAfterCreate() {
        ZenPluginManager.checkDataVersion();
        ZenPluginManager.checkPluginVersion();
        ZenPluginManager.getPluginHandler().post(() -> initPlugins());
        try {
            DalreTra.getEventBus().register(this);
        } catch (Exception e) {
        }
    }

    public void showFragment(Class fragmentClass, ValueConsumer action) {
        this.navigator.openPage(fragmentClass, true, action);
    }

    /**
     * Adapts the Processor to the ValueConsumer that openPage expects.
     */
    public void selectMenuItem(Class fragmentClass, Processor processor) {
        showFragment(fragmentClass, processor::onNext);
    }

    /**
     * Handles intent extras on each resume. A push tag picks one action: edit_tag with type
     * edit_tag opens the editor for that transaction and cancels the notification; edit_tag with
     * another type opens the transaction in the timeline after auth. The other tags open free
     * money, smart budget or its widget settings, or a reset timeline. Then msgTag, show_news,
     * invalidate_products and show_faq are each handled and removed.
     */
    @Override
    protected void onResumed() {
        super.onResumed();
        String tag = this.getIntent() == null ? null : this.getIntent().getStringExtra(PushExtras.Companion.getTagKey());
        if (tag != null) {
            String type = this.getIntent().getStringExtra(PushExtras.Companion.getTypeKey());
            if (type != null && tag.equals("edit_tag") && type.equals("edit_tag")) {
                String uuid = this.getIntent().getStringExtra("transaction_id");
                Transaction transaction = null;

                // Any throwable while loading the transaction leaves it null, and no editor opens.
                try {
                    transaction = new Transaction(uuid);
                } catch (Throwable e) {
                }

                if (transaction != null) {
                    EditTransactionFragment.EditEvent event = new EditTransactionFragment.EditEvent();
                    event.direction = MoneyObject.Direction.outcome;
                    event.flag = false;
                    Intent intent = EditActivity.createIntentForTable(this, transaction, Transaction.class);
                    this.startActivityForResult(intent, 7500);
                }

                NotificationHelper.cancelFromIntent(this, this.getIntent());
            } else if (tag.equals("open_free_money")) {
                this.startActivity(FreeMoneyActivity.createIntent(this, FreeMoneyActivity.Action.DETAIL_PUSH));
            } else if (tag.equals("edit_tag")) {
                this.authCheckDelegate.onAuthSucceeded(() -> MainActivity.this.openTransactionFromIntent());
            } else if (tag.equals("open_smart_budget")) {
                if ("smart_budget_settings".equals(type)) {
                    Intent intent = new Intent(this, WidgetSettingsActivity.class);
                    intent.putExtra("EXTRA_WIDGET_TYPE", "WIDGET_TYPE_SMART_BUDGET");
                    this.startActivity(intent);
                } else {
                    this.startActivity(SmartBudgetActivity.createIntent(this, SmartBudgetActivity.Action.DETAIL_PUSH));
                }
            } else if (tag.equals("open_timeline")) {
                this.openFragment(TimelineFragment.class, true, fragment -> MainActivity.resetFragment((TimelineFragment) fragment));
            }
        }

        // TAG_2DAY opens a new outcome transaction editor and TAG_3DAY opens account correction;
        // the extra is removed so this runs once per intent.
        if (this.getIntent() != null && this.getIntent().hasExtra("msgTag")) {
            if ("TAG_2DAY".equals(this.getIntent().getStringExtra("msgTag"))) {
                EditTransactionFragment.EditEvent event = new EditTransactionFragment.EditEvent();
                event.direction = MoneyObject.Direction.outcome;
                event.flag = false;
                Intent intent = EditActivity.createIntentForEvent(this, event);
                this.startActivityForResult(intent, 7500);
            } else if ("TAG_3DAY".equals(this.getIntent().getStringExtra("msgTag"))) {
                Intent intent = new Intent(this, AccountCorrectionActivity.class);
                this.startActivityForResult(intent, 7500);
            }

            this.getIntent().removeExtra("msgTag");
        }

        if (this.getIntent() != null && "true".equalsIgnoreCase(this.getIntent().getStringExtra("show_news"))) {
            // Removed before acting so that a later resume does not open the chat again.
            this.getIntent().removeExtra("show_news");
            this.refreshData();
            ChatLauncher.openWithText(this, "20");
        }

        if (this.getIntent() != null && this.getIntent().hasExtra("invalidate_products")) {
            this.subscriptionManager.invalidateSubscriptionCache();
            this.getIntent().removeExtra("invalidate_products");
        }

        // Skipped when show_faq_optional is "true". The id may come as a String or a Number; a
        // Number becomes its string form (42 becomes "42"), and an empty id opens nothing.
        if (this.getIntent() != null && this.getIntent().hasExtra("show_faq") && !"true".equals(this.getIntent().getStringExtra("show_faq_optional"))) {
            String faqId = this.getIntent().getStringExtra("show_faq");
            if (faqId == null) {
                Object faqIdObject = this.getIntent().getExtras().get("show_faq");
                if (faqIdObject instanceof Number) {
                    faqId = faqIdObject.toString();
                }
            }

            if (!TextUtils.isEmpty(faqId)) {
                ChatLauncher.openWithText(this, faqId);
            }

            this.getIntent().removeExtra("show_faq");
            if (this.getIntent().hasExtra("show_faq_optional")) {
                this.getIntent().removeExtra("show_faq_optional");
            }
        }

    }

    public void openFragment(Class fragmentClass, boolean finishFlag, ValueConsumer action) {
        this.navigator.openPage(fragmentClass, finishFlag, action);
    }

    /**
     * Opens the page chosen at start, or re-announces the current page when none is waiting. The
     * transaction-edit check then waits for resume, and the sync snapshot is scheduled.
     */
    @Override
    protected void onAuthVerified() {
        Class menuClass = this.pendingMenuClass;
        if (menuClass != null) {
            this.navigator.openPage(menuClass);
            this.pendingMenuClass = null;
        } else {
            onFragmentChanged(this.navigator.getPageClass());
        }
        runWhenResumed(() -> MainActivity.this.handleTransactionEdit());
        scheduleStateReset();
    }

    public void setNavigationEnabled(boolean enabled) {
        this.navigator.setEnabled(enabled);
    }

    /**
     * The blur and navigation change together: showing the blur enables navigation, and hiding it
     * disables navigation.
     */
    public void setFloatingActionVisible(boolean visible) {
        this.floatingActionBlur.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.setNavigationEnabled(visible);
    }

    public androidx.appcompat.widget.Toolbar getExtraToolbar() {
        return findViewById(R.id.extra_toolbar);
    }

    public void setBottomBarVisible(boolean visible) {
        this.navigator.setLoading(visible);
    }

    /**
     * The consumer receives the opened page from openPage and opens the transaction by uuid on it.
     */
    private void showTransaction(final String uuid) {
        showFragment(TimelineFragment.class, new ValueConsumer() {
            public void openTransaction(TimelineFragment fragment) {
                fragment.openTransaction(uuid);
            }

            @Override
            public void accept(Object fragment) {
                openTransaction((TimelineFragment) fragment);
            }
        });
    }

    /**
     * A call made while syncing returns at once, and its doneCallback never runs. Otherwise the
     * flag and sync state change before the request, and SyncCallback carries doneCallback to the
     * end of the scrape that follows.
     */
    public void runSync(Runnable doneCallback) {
        if (this.syncing) {
            return;
        }

        this.syncing = true;
        this.refreshSyncState();
        DalreTraAPI.sync(new SyncCallback(this, doneCallback));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result for request code 1001 goes to ReviewManager; every result still reaches the
        // base class.
        if (requestCode == 1001) {
            ReviewManager.handleActivityResult(resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.navigator.onConfigurationChanged(newConfig);
    }

    /**
     * Injection runs right after the base onCreate. The pending page is resolved here but is
     * opened only in onAuthVerified, and the navigator is built before startup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DalreTra.getAppComponent().injectMainActivity(this);
        this.pendingMenuClass = this.getMenuSelectedClass(savedInstanceState);
        this.navigator = new BottomNavigationController(this, this);
        this.startup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DalreTra.getEventBus().unregister(this);
    }

    public void onEventMainThread(DalreTraAPI.NewsEvent event) {
    }

    /**
     * The navigator gets the item first; only items it leaves unhandled reach the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return this.navigator.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * The pages bring their own toolbars; the host's bar (no title, home or balance here) holds only
     * the shown page's menu, so it takes no place while that menu is empty.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean hasItems = false;
        for (int i = 0; i < menu.size(); i++) {
            // Any visible item makes hasItems true; for example, two hidden items and one visible
            // item give true, and the toolbar shows.
            hasItems |= menu.getItem(i).isVisible();
        }
        if (this.toolbar != null) {
            this.toolbar.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A page that asks for the host's bar gets it through the menu it holds: the menu is read again.
     */
    @Override
    public void showToolbar() {
        invalidateOptionsMenu();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Refreshes the navigator once creation has completed.
        this.navigator.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shown page class, which getMenuSelectedClass reads back first on recreation.
        outState.putSerializable("mainActivity.menuSelectedIndex", this.navigator.getPageClass());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the timestamp only when getCurrentActivity reports no current activity.
        if (DalreTra.getCurrentActivity() == null) {
            saveLastShownTimestamp();
        }

    }

    /**
     * Records the exit code as syncCount only until scheduleStateReset has taken the snapshot; the
     * UI refreshes only on OK.
     */
    public void onEventMainThread(DalreTraAPI.SyncEvent event) {
        if (pendingSyncState != null) {
            this.pendingSyncState.syncCount = event.exitCode();
        }

        if (event == DalreTraAPI.SyncEvent.OK) {
            refreshUi();
        }
    }

    public void onEventMainThread(SmsAccountHint event) {
        // Ignored when there is no code, or when no scrape has created an interactor yet.
        if (event.getCode() == null) return;
        if(this.interactor != null) {
            this.interactor.handleAuthCode(event.getCode(), event.getAccountId());
        }
    }

    /**
     * A null uid marks the whole scrape run, and a non-null uid marks one plugin. Run start resets
     * the counters; a foreground plugin start marks the run as visible. Run end shows a snackbar
     * on the current activity when the run is visible, with the count when it is non-zero, then
     * resets. A plugin end with inserted tables adds its transactions (3 and 5 give 8); any other
     * plugin end shows its error unless it was already handled.
     */
    public void onEventMainThread(ZenPlugin.ScrapeEvent event) {
        this.refreshSyncState();
        if (event.type == ZenPlugin.ScrapeEvent.Type.STARTED) {
            if (event.uid == null) {
                this.scrapedCount = 0;
                this.scrapeInProgress = false;
            } else if (!event.inBackground) {
                this.scrapeInProgress = true;
            }
        } else if (event.type == ZenPlugin.ScrapeEvent.Type.FINISHED) {
            if (event.uid == null) {
                if (DalreTra.getCurrentActivityOrNull() != null && this.scrapeInProgress) {
                    DalreTra.getCurrentActivityOrNull().showSnackbarWithFlag(0, this.scrapedCount == 0 ? ZenUtils.getString2(R.string.zenPlugin_finished) : ZenUtils.getFormattedString(R.string.zenPlugin_finishedWithCount, this.scrapedCount), false, (String)null, (View.OnClickListener)null);
                }

                this.scrapedCount = 0;
                this.scrapeInProgress = false;
            } else if (event.saveEvent != null && event.saveEvent.insertedTables != null) {
                List transactions = (List)event.saveEvent.insertedTables.get(Transaction.class);
                if (transactions != null) {
                    this.scrapedCount += transactions.size();
                }

            } else {
                if (!event.errorHandled) {
                    ZenPluginManager.showPluginError(event.error);
                }

            }
        }
    }

    /**
     * Snapshot of the last sync date and count, shaped as fragment arguments; scheduleStateReset
     * passes a copy to DelayedSyncStateTask.
     */
    public static class SyncState extends BaseZenFragment.Arguments {
        public Date lastSyncDate;
        public int syncCount;
    }
}
