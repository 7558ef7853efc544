/*
 * Shows the user's accounts as a list with running totals in the host toolbar, plus a block of
 * bank connections and a mode switcher at the top. AccountAdapter reads every account on a
 * background task, sorts rows by flag value and splits them into two sections: in-balance rows
 * only, and all rows. It also builds a report of totals and per-currency shares, then publishes
 * sections, report and connections together on the main thread. The fragment sends those totals to
 * the toolbar labels, which cycle through balance, have and hidden modes saved in preferences. A
 * row tap opens a filtered timeline. The row settings buttons open an editor or a report fragment,
 * and pendingBackCallback holds how to close that report.
 */
package ru.dalretra.android.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBusException;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.activities.ToolbarHost;
import ru.dalretra.android.data.repository.ModelRepository;
import ru.dalretra.android.holders.ItemHolder;
import ru.dalretra.android.holders.LayoutHolder;
import ru.dalretra.android.holders.TextRowHolder;
import ru.dalretra.android.presentation.view.pluginconnection.PluginConnectionActivity;
import ru.dalretra.android.support.DataCallback;
import ru.dalretra.android.support.IdUtils;
import ru.dalretra.android.support.ResultCallback;
import ru.dalretra.android.support.TagRegistry;
import ru.dalretra.android.support.AmountFormatting;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.viper.modules.accounts.AccountsInteractor;
import ru.dalretra.android.viper.modules.accounts.AccountsOutput;
import ru.dalretra.android.viper.modules.accounts.adapters.ConnectionsAdapter;
import ru.dalretra.android.viper.modules.accounts.viewholders.BindableViewHolder;
import ru.dalretra.android.viper.modules.accounts.viewholders.ConnectionViewHolder;
import ru.dalretra.android.widget.PieChart;
import ru.dalretra.android.widget.TextView;
import ru.dalretra.android.zenplugin.PluginDebts;
import ru.dalretra.mobile.domain.interactor.accounts.ClearConnectionsAndPromptsUseCase;
import tableview.IndexPath;
import ru.dalretra.mobile.presentation.view.list.TransactionChanges;

/**
 * Owns the toolbar labels, the list and the add popup, and creates one AccountAdapter in d that is
 * reused each time onCreateView builds a new view.
 */
public class AccountListFragment extends BackHandlingFragment {
    /**
     * Assigned in onCreateOptionsMenu and dropped in k1, so it is null whenever no menu is
     * attached.
     */
    protected MenuItem plusItem;
    /**
     * The balance and have containers are looked up inside the host toolbar, not inside this
     * fragment's layout; updateToolbar switches between them.
     */
    protected View balanceContainer;
    protected TextView balanceView;
    protected View haveContainer;
    /**
     * Nulled in l1 with availableView, so updateTotals skips both labels while no view exists.
     */
    protected TextView haveView;
    protected View availableContainer;
    protected TextView availableView;
    /**
     * Overlay with the add-account and add-connection entries; opened by the plus item and closed
     * by tapping the overlay itself.
     */
    protected View menuPopup;
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    protected ListView listView;
    /**
     * Outlives the list view: l1 detaches it, and the next onCreateView attaches the same instance
     * and reads its last report.
     */
    protected AccountAdapter adapter;
    /**
     * Last formatted balance, kept so BALANCE mode can put the real amount back after HIDDEN mode
     * wrote "***" into the same label.
     */
    private String balanceText;

    /**
     * Reads the saved mode ordinal and maps it to a constant; for example, a stored 2 gives
     * HIDDEN, and a stored 7 is reset to 0 and gives BALANCE.
     */
    private ToolbarMode currentToolbarMode() {
        int mode = 0;

        // the setting may still be stored as a boolean
        try {
            mode = DalreTra.getPreferences().getInt("toolbarHaveModeKey", 0);
        } catch (Throwable ignored) {
            // The boolean form only ever yields HAVE for true or BALANCE for false, so HIDDEN can
            // come only from the int form that updateToolbar writes.
            mode = DalreTra.getPreferences().getBoolean("toolbarHaveModeKey", true)
                    ? ToolbarMode.HAVE.ordinal()
                    : ToolbarMode.BALANCE.ordinal();
        }

        // Keeps values()[mode] in range; without this check, a stored -1 or 3 would throw
        // ArrayIndexOutOfBoundsException.
        if (mode < 0 || mode >= ToolbarMode.values().length) {
            mode = 0;
        }

        return ToolbarMode.values()[mode];
    }

    /**
     * Fades the popup in or out over 200 ms. While the popup is shown, the host toolbar menu is
     * disabled, but only when the host is a MainActivity.
     */
    private void setMenuPopupVisible(final boolean visible) {
        final FragmentActivity activity = u0();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setToolbarMenuEnabled(!visible);
        }
        Animation anim = new AlphaAnimation(visible ? 0.0f : 1.0f, visible ? 1.0f : 0.0f);
        anim.setDuration(200);
        anim.setInterpolator(DECELERATE_INTERPOLATOR);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the fade ends, so until then getVisibility() still
                // reports the old state, and b() reads that old state on a quick second tap.
                menuPopup.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        menuPopup.startAnimation(anim);
    }

    /**
     * Jumps to the first row only when the adapter has rows; before the first load getCount() is
     * 0, so the call is skipped.
     */
    @Override
    public void scrollToTop() {
        if (listView != null && adapter != null && adapter.getCount() > 0) {
            listView.setSelectionFromTop(0, 0);
        }
    }

    /**
     * The callback receives balance, have and available in that order, matching what loadReport
     * passes. If a load is already running, the callback is queued and answered by the next load.
     */
    protected void refreshBalances() {
        if (adapter != null) {
            adapter.loadReport(new DataCallback() {
                @Override
                public void onResult(Object... data) {
                    updateTotals((BigDecimal) data[0], (BigDecimal) data[1], (BigDecimal) data[2]);
                }
            });
        }
    }

    /**
     * Closes the open report fragment: true asks for the animated close, false closes at once. It
     * is set while a report opens and is consumed by onBackPressed and n1.
     */
    private ResultCallback<Boolean> pendingBackCallback;

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        setToolbarTitle("");
        // An EventBusException from the event bus's d is swallowed, so the adapter is still set up
        // even if that call fails.
        try {
            DalreTra.getEventBus().d(this);
        } catch (EventBusException ignored) {

        }
        adapter = new AccountAdapter(u0());
        // Only PluginConnectionActivity is handled; a request for any other class does nothing.
        // Extras are copied only when present.
        adapter.setActivityStarter((activityType, extras) -> {
            if (activityType.equals(PluginConnectionActivity.class)) {
                Intent intent = PluginConnectionActivity.createIntent(B0());
                if (extras != null) {
                    intent.putExtras(extras);
                }
                startActivity(intent);
            }
        });
        // A non-null report comes from the switcher row's settings button and opens the report
        // over the list. A null report comes from an account row's button and opens the editor for
        // that account.
        adapter.setItemActionListener((view, item, report) -> {
            if (report != null) {
                View contentFrame =
                        V0() != null ? V0().findViewById(R.id.fragment_content_frame) : null;
                // Without fragment_content_frame there is nowhere to place the report, so the tap
                // is ignored.
                if (contentFrame == null) {
                    return;
                }

                // Takes the centre of the tapped view, for example (24, 24) for a 48×48 button,
                // and passes it with both views to AmountFormatting.convertPoint; the result is
                // used as the animation centre.
                int[] position = AmountFormatting.convertPoint(
                        new int[]{view.getWidth() / 2, view.getHeight() / 2}, view, contentFrame);
                AccountReportFragment fragment = AccountReportFragment.newInstance(report);
                // The opening animation is built only once the report fragment has a view. The
                // post defers it until that view has been measured, so getWidth and getHeight are
                // real.
                fragment.setOnViewCreatedListener(() -> {
                    View rootView = fragment.V0();
                    if (rootView == null) {
                        return;
                    }

                    rootView.post(() -> {
                        // Uses the diagonal as the end radius; a 1080×1920 view gives about 2203,
                        // which reaches every corner from any centre point.
                        float finalRadius = (float) Math.hypot(rootView.getWidth(), rootView.getHeight());
                        Animator reveal = f.a.a.b_2.a(rootView, position[0], position[1], 0, finalRadius);
                        // Replaces the interim close action. When animate is true, it cancels a
                        // still-running opening animation and plays a 250 ms animator from
                        // finalRadius back to 0 that ends in ReportCloseAnimatorListener.
                        // Otherwise it calls that listener's onAnimationEnd directly.
                        pendingBackCallback = animate -> {
                            Animator.AnimatorListener listener = new ReportCloseAnimatorListener(AccountListFragment.this, contentFrame, fragment);
                            if (animate != null && animate) {
                                if (reveal.isRunning()) {
                                    reveal.cancel();
                                }
                                Animator fadeOut = f.a.a.b_2.a(rootView, position[0], position[1], finalRadius, 0);
                                fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
                                fadeOut.setDuration(250);
                                fadeOut.addListener(listener);
                                fadeOut.start();
                            } else {
                                listener.onAnimationEnd(reveal);
                            }
                        };
                        // The frame was made INVISIBLE while the fragment was added; it becomes
                        // visible only now, just before the opening animation starts.
                        contentFrame.setVisibility(View.VISIBLE);
                        reveal.setInterpolator(new AccelerateDecelerateInterpolator());
                        reveal.setDuration(250);
                        reveal.start();
                    });
                });
                // A report that is already open is closed without animation first, so only one
                // report's close action is ever pending.
                ResultCallback<Boolean> pending = pendingBackCallback;
                if (pending != null) {
                    pending.onResult(false);
                }
                contentFrame.setVisibility(View.INVISIBLE);
                FragmentTransaction transaction = A0().b();
                // Places the report fragment into fragment_content_frame.
                transaction.a(R.id.fragment_content_frame, fragment);
                transaction.a();
                // Interim close action, in effect until the view-created listener replaces it. It
                // ignores the animate flag, runs a transaction that passes the fragment to c, and
                // sets the frame to GONE.
                pendingBackCallback = animate -> {
                    FragmentTransaction transaction1 = A0().b();
                    transaction1.c(fragment);
                    transaction1.a();
                    contentFrame.setVisibility(View.GONE);
                };
            } else {
                // Request code 7500 is the same code used by both add-account paths.
                Intent intent = EditActivity.createIntent(M1(), TagRegistry.getAccount(item.accountId), Account.class);
                M1().startActivityForResult(intent, 7500);
            }
        });
        // The interactor is started before the first load, and j1 stops it.
        adapter.getInteractor().start();
        refreshBalances();
    }

    @Override
    public void j1() {
        super.j1();
        if (adapter != null && adapter.interactor != null) {
            adapter.interactor.stop();
        }
        DalreTra.getEventBus().f(this);
    }

    @Override
    public void k1() {
        super.k1();
        // The menu item is not reused across menus, so the reference is dropped here.
        plusItem = null;
    }


    @Override
    public void l1() {
        // Undoes the view wiring from onCreateView: it removes the toolbar tap handler, detaches
        // the adapter and clears the view fields.
        super.l1();
        // The host must implement ToolbarHost, or this cast throws ClassCastException; a null
        // toolbar is tolerated here, but not in onCreateView.
        View toolbar = ((ToolbarHost) M1()).getToolbar();
        if (toolbar != null) {
            toolbar.setOnClickListener(null);
        }
        listView.setAdapter(null);
        listView.setOnItemClickListener(null);
        listView = null;
        availableView = null;
        haveView = null;
    }

    @Override
    public void n1() {
        super.n1();
        ResultCallback<Boolean> pending = pendingBackCallback;
        if (pending != null) {
            pending.onResult(false);
            pendingBackCallback = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        ResultCallback<Boolean> pending = pendingBackCallback;
        if (pending != null) {
            pending.onResult(true);
            pendingBackCallback = null;
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * By EventBus naming convention this runs on the main thread. Only event type 10000 causes a
     * reload of the totals; every other type is ignored.
     */
    public void onEventMainThread(DalreTra.Subscriber event) {
        switch (event.type) {
            case 10000: {
                refreshBalances();
                break;
            }
        }
    }

    @Override
    public void p1() {
        super.p1();
        if (adapter != null) {
            adapter.reloadConnections();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setToolbarTitle(null);
        if (menu.size() == 0) {
            inflater.inflate(R.menu.accounts_list, menu);
        }
        plusItem = menu.findItem(R.id.plus_item);
        if (plusItem != null) {
            plusItem.setVisible(menuItemsVisible);
        }
    }

    @Override
    public boolean b(MenuItem item) {
        if (item.getItemId() == R.id.plus_item) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent = EditActivity.createIntent(M1(), null, Account.class);
                M1().startActivityForResult(intent, 7500);
            } else {
                setMenuPopupVisible(menuPopup.getVisibility() != View.VISIBLE);
            }
            return true;
        }
        return super.b(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.account_list_fragment, container, false);
        View toolbar = ((ToolbarHost) M1()).getToolbar();
        // Each toolbar tap moves BALANCE → HAVE → HIDDEN → BALANCE and saves the new ordinal.
        toolbar.setOnClickListener(v ->
                updateToolbar(currentToolbarMode().next(), true));
        
        balanceContainer = toolbar.findViewById(R.id.balance_container);
        balanceView = balanceContainer.findViewById(R.id.balance_label);
        haveContainer = toolbar.findViewById(R.id.have_container);
        haveView = haveContainer.findViewById(R.id.have_label);
        // The available container sits inside the have container, so available is shown only in
        // HAVE mode, even when it has a value.
        availableContainer = haveContainer.findViewById(R.id.available_container);
        availableView = availableContainer.findViewById(R.id.available_label);

        // Applies the saved mode without writing it back.
        updateToolbar(currentToolbarMode(), false);
        // Shows the last report's totals. Before the first load finishes, all three are null, and
        // a null available hides its container.
        updateTotals(adapter.getBalance(), adapter.getHave(), adapter.getAvailable());

        listView = (ListView) layout.findViewById(R.id.list_view);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        // Account, custom-balance and debt rows open the timeline; the show-archived row reveals
        // the archived rows. Spacer, switcher and header rows are disabled in isEnabled, so they
        // do not get here.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            AccountAdapter.AccountListItem item =
                    (AccountAdapter.AccountListItem) adapter.getItem(position);
            switch (item.type) {
                case AccountAdapter.ACCOUNT_LIST_ITEM_ACCOUNT:
                case AccountAdapter.ACCOUNT_LIST_ITEM_ACCOUNT_CUSTOM_BALANCE:
                case AccountAdapter.ACCOUNT_LIST_ITEM_DEBT: {
                    ((MainActivity) M1()).showFragment(TimelineFragment.class, timelineFragment -> {
                        final TimelineFragment.ReturnTarget target = new TimelineFragment.ReturnTarget();
                        final TransactionFilter filter;
                        target.targetFilter = filter = new TransactionFilter();
                        // Covers all time with a custom filter, so the timeline lists every
                        // transaction of the chosen account or payee.
                        filter.periodType = TransactionFilter.PERIOD_ALL_TIME;
                        filter.custom = true;
                        target.targetFragment = "ru.dalretra.android.AccountListFragment";
                        // A debt row's accountId comes from IdUtils.fromString on the payee name,
                        // so it goes into payees, and the debt account's id goes into accounts.
                        if (item.type == AccountAdapter.ACCOUNT_LIST_ITEM_DEBT) {
                            filter.payees.add(item.accountId);
                            target.targetFilter.accounts.add(TagRegistry.getDebtAccountId());
                        } else {
                            filter.accounts.add(item.accountId);
                        }
                        target.apply();
                    });
                    break;
                }
                case AccountAdapter.ACCOUNT_LIST_ITEM_SHOW_ARCHIVED: {
                    adapter.setShowArchived(true);
                    break;
                }
            }
        });
        menuPopup = layout.findViewById(R.id.menu_popup);
        // Tapping the dimmed overlay outside the entries closes the popup.
        menuPopup.setOnClickListener(v -> setMenuPopupVisible(false));
        menuPopup.findViewById(R.id.add_account_item).setOnClickListener(v -> {
            // Passes no account, unlike the row action, and uses the same request code 7500.
            Intent intent = EditActivity.createIntent(M1(), null, Account.class);
            M1().startActivityForResult(intent, 7500);
            setMenuPopupVisible(false);
        });
        menuPopup.findViewById(R.id.add_connection_item).setOnClickListener(view -> {
            // Started without a result code, so nothing here reacts when it returns.
            Intent intent = PluginConnectionActivity.createIntent(B0());
            M1().startActivity(intent);
            setMenuPopupVisible(false);
        });
        return layout;
    }

    /**
     * Shows one container per mode. HIDDEN reuses the balance container with "***", and HAVE keeps
     * the balance label hidden. When shouldSave is true, the ordinal is written as an int, which
     * currentToolbarMode reads first.
     */
    private void updateToolbar(ToolbarMode mode, boolean shouldSave) {
        switch (mode) {
            case BALANCE: {
                haveContainer.setVisibility(View.GONE);
                balanceContainer.setVisibility(View.VISIBLE);
                // Puts back the cached balance, because an earlier HIDDEN mode may have
                // overwritten the label with "***".
                balanceView.setText(balanceText);
                break;
            }
            case HAVE: {
                haveContainer.setVisibility(View.VISIBLE);
                balanceContainer.setVisibility(View.GONE);
                break;
            }
            case HIDDEN: {
                haveContainer.setVisibility(View.GONE);
                balanceContainer.setVisibility(View.VISIBLE);
                balanceView.setText("***");
                break;
            }
        }

        if (shouldSave) {
            DalreTra.getPreferences().edit()
                    .putInt("toolbarHaveModeKey",
                            mode.ordinal()).apply();
        }
    }

    /**
     * Always caches the formatted balance but leaves the label alone in HIDDEN mode, so the mask
     * survives reloads. A null available, which is what loadReport gives when showMinus stays
     * true, hides the available row.
     */
    private void updateTotals(BigDecimal balance, BigDecimal have, BigDecimal available) {
        balanceText = AmountFormatting.formatAmount(balance);
        if (balanceView != null && (currentToolbarMode() != ToolbarMode.HIDDEN))
            balanceView.setText(balanceText);
        if (haveView != null)
            haveView.setText(AmountFormatting.formatAmount(have));
        if (availableContainer != null) {
            if (available == null) {
                availableContainer.setVisibility(View.GONE);
            } else {
                if (availableView != null)
                    availableView.setText(AmountFormatting.formatAmount(available));
                availableContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ordinals are saved in preferences, so reordering these constants would change what saved
     * values mean.
     */
    private enum ToolbarMode {
        BALANCE,
        HAVE,
        HIDDEN;

        /**
         * Wraps around: HIDDEN has ordinal 2, and (2 + 1) % 3 = 0 gives BALANCE.
         */
        public ToolbarMode next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /**
     * Positions 0 and 1 are always the connections block (or an empty spacer) and the mode
     * switcher; the current section's rows follow. It also serves as the interactor's output for
     * connection list changes.
     */
    public static class AccountAdapter extends BaseAdapter implements AccountsOutput {
        /**
         * Must cover every type value from 0 to 6, because getItemViewType returns the type
         * directly and ListView requires view types below getViewTypeCount.
         */
        public static final int ACCOUNT_LIST_ITEM_COUNT = 7;

        public static final int ACCOUNT_LIST_ITEM_HEADER = 5;
        public static final int ACCOUNT_LIST_ITEM_SPACER = 0;
        public static final int ACCOUNT_LIST_ITEM_SWITCHER = 1;
        public static final int ACCOUNT_LIST_ITEM_ACCOUNT = 2;
        public static final int ACCOUNT_LIST_ITEM_ACCOUNT_CUSTOM_BALANCE = 3;
        public static final int ACCOUNT_LIST_ITEM_DEBT = 4;
        public static final int ACCOUNT_LIST_ITEM_SHOW_ARCHIVED = 6;

        /**
         * Flags also set the sort order, because the comparator compares them as numbers. Account
         * types range from 2 to 32, then the debt account (64), the debt header (128), debts
         * (256), the loan header (512), loans (1024) and the show-archived row (2048). Archived
         * accounts carry 4096 on top of their type flag, so they sort last.
         */
        private static final int FLAG_DEBT_ACCOUNT = 1 << 6;
        private static final int FLAG_DEBT_DEBT = 1 << 8;
        private static final int FLAG_LOAN_HEADER = 1 << 9;
        private static final int FLAG_DEBT_LOAN = 1 << 10;
        private static final int FLAG_HAS_ARCHIVED_ACCOUNTS = 1 << 11;
        private static final int FLAG_IS_ARCHIVED_ACCOUNT = 1 << 12;

        private static final int FLAG_DEBT_HEADER = 1 << 7;
        private final FragmentActivity activity;
        /**
         * Starts false, so the trailing archived rows are hidden until the show-archived row is
         * tapped.
         */
        private boolean showArchived;
        /**
         * True from the moment a load is handed to the background until its results or an error
         * come back; while it is set, loadReport only queues.
         */
        private boolean loading;
        /**
         * True selects section 0 (in-balance rows), false selects section 1 (all rows); saved
         * under accountListModeKey, with true as the default.
         */
        private boolean accountListMode = DalreTra.getPreferences().getBoolean("accountListModeKey", true);
        private LinkedList<DataCallback> pendingLoads = new LinkedList<>();

        AccountAdapter(FragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * Maps accounts by id; a null query result gives an empty map, and a repeated id keeps the
         * last account read.
         */
        private HashMap<String, Account> loadAccounts() {
            HashMap<String, Account> result = new HashMap<>();
            ArrayList<Account> accounts = ObjectTable.query(Account.class, null, null, null);
            if (accounts != null) {
                for (Account account : accounts) {
                    result.put(account.id, account);
                }
            }
            return result;
        }

        /**
         * Each caller's callback joins the queue. If no load is running, this call takes the whole
         * queue as its batch, starts a fresh queue, and loads. For example, if B and C arrive
         * during A's load, A's publish calls loadReport(null), and that one run answers B and C;
         * the null entry is skipped.
         */
        public void loadReport(final DataCallback callback) {
            pendingLoads.add(callback);
            if (loading) {
                return;
            }
            final LinkedList<DataCallback> callbacks = pendingLoads;
            pendingLoads = new LinkedList<>();
            loading = true;
            DalreTra.runInBackground(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Account> accounts = loadAccounts();
                    // Everything is converted into the user's currency, and its symbol is used for
                    // the debt account and the debt-free report rows.
                    Long currencyId = TagRegistry.getUser().currency;
                    String currencySymbol = TagRegistry.getInstrument(currencyId).getSymbol();

                    // activeItems becomes section 1 and holds every row. archive becomes section 0
                    // and gets only in-balance accounts, plus the debt rows when the debt account
                    // is in balance.
                    ArrayList<AccountListItem> activeItems = new ArrayList<>();
                    ArrayList<AccountListItem> archive = new ArrayList<>();

                    // activeAccountCount counts every archived account, and archivedAccountCount
                    // only the archived in-balance ones. Each becomes its section's archivedCount,
                    // the number of trailing rows hidden until show-archived is chosen.
                    int activeAccountCount = 0;
                    int archivedAccountCount = 0;

                    AccountReportFragment.Report report = new AccountReportFragment.Report();
                    HashMap<Long, BigDecimal> currencyHave = new HashMap<>();

                    boolean showMinus = true;
                    boolean debtInBalance = false;

                    String debtAccountId = null;
                    AccountListItem accountLendSum = null;
                    AccountListItem archivedAccountsHeaderItem = null;
                    boolean firstActiveArchivedAccount = true;
                    boolean firstArchivedArchivedAccount = true;

                    // HashMap iteration order is unspecified, which is why the final sort is what
                    // fixes the row order.
                    for (Account account : accounts.values()) {
                        // Accounts owned by another user are skipped; accounts without an owner
                        // are kept.
                        if (account.user != null && !account.user.equals(TagRegistry.getUser().lid)) {
                            continue;
                        }

                        AccountListItem item = new AccountListItem();
                        Instrument currency = account.getInstrument();
                        item.accountId = account.id;
                        item.title = account.getTitle();
                        item.amount = account.getBalance();
                        item.currencySymbol = currency.getSymbol();
                        item.type = ACCOUNT_LIST_ITEM_ACCOUNT;

                        if (account.isArchived()) {
                            // One shared row object heads the archived block in both sections. Its
                            // 2048 flag sorts it directly above the archived accounts, whose flags
                            // exceed 4096.
                            if (archivedAccountsHeaderItem == null) {
                                archivedAccountsHeaderItem = new AccountListItem();
                                archivedAccountsHeaderItem.type = ACCOUNT_LIST_ITEM_SHOW_ARCHIVED;
                                archivedAccountsHeaderItem.flags = FLAG_HAS_ARCHIVED_ACCOUNTS;
                                archivedAccountsHeaderItem.title = AmountFormatting.getString(R.string.accountList_showArchived);
                            }
                            if (firstActiveArchivedAccount) {
                                activeItems.add(archivedAccountsHeaderItem);
                                firstActiveArchivedAccount = false;
                            }
                            // The header enters the in-balance section only if at least one
                            // archived account is in balance.
                            if (account.isInBalance()) {
                                archivedAccountCount++;
                                if (firstArchivedArchivedAccount) {
                                    archive.add(archivedAccountsHeaderItem);
                                    firstArchivedArchivedAccount = false;
                                }
                            }
                            activeAccountCount++;
                            item.flags |= FLAG_IS_ARCHIVED_ACCOUNT;
                        }

                        switch (account.type) {
                            case "ccard": // кредитные
                            case "checking": {// счета
                                item.flags |= AccountListItem.FLAG_CARD;
                                // A positive credit limit makes this a custom-balance row whose
                                // second amount is limit plus balance, floored at zero. For
                                // example, 50000 + (-12000) = 38000, and 50000 + (-60000) gives 0.
                                if (account.creditLimit != null && account.creditLimit.signum() > 0) {
                                    item.type = ACCOUNT_LIST_ITEM_ACCOUNT_CUSTOM_BALANCE;
                                    item.convertedAmount = account.creditLimit.add(item.amount);
                                    if (item.convertedAmount.signum() < 0) {
                                        item.convertedAmount = BigDecimal.ZERO;
                                    }
                                }
                                break;
                            }
                            case "deposit": {
                                item.flags |= AccountListItem.FLAG_DEPOSIT;
                                break;
                            }
                            case "loan": {
                                item.flags |= AccountListItem.FLAG_LOAN;
                                break;
                            }
                            case "debt": {
                                item.flags |= FLAG_DEBT_ACCOUNT;
                                // If several debt accounts exist, the one read last sets the id
                                // and the in-balance flag.
                                debtAccountId = item.accountId;
                                debtInBalance = account.isInBalance();
                                break;
                            }
                            case "emoney": {
                                item.flags |= AccountListItem.FLAG_EMONEY;
                                break;
                            }
                            case "cash":
                            // Cash and any unrecognised type share the FLAG_OTHER icon and sort
                            // position.
                            default: {
                                item.flags |= AccountListItem.FLAG_OTHER;
                                break;
                            }
                        }
                        // The balance in the user's currency, used for every report total.
                        BigDecimal modifiedAmount = Instrument.convert(item.amount, currency.lid, currencyId);
                        if ((item.flags & FLAG_DEBT_ACCOUNT) == 0) {
                            // These totals cover all accounts. A positive balance adds to
                            // totalHave and to its currency's native sum. A zero or negative one
                            // is subtracted from totalMinus, so -300 adds 300.
                            int signum = item.amount.signum();
                            if (signum > 0) {
                                report.totalHave = report.totalHave.add(modifiedAmount);
                                BigDecimal currencySum = currencyHave.get(currency.lid);
                                if (currencySum == null) {
                                    currencySum = item.amount;
                                } else {
                                    currencySum = item.amount.add(currencySum);
                                }
                                currencyHave.put(currency.lid, currencySum);
                            } else {
                                report.totalMinus = report.totalMinus.subtract(modifiedAmount);
                            }

                            // The same split repeated for in-balance accounts only. Available
                            // takes the credit-derived amount when it is positive, otherwise a
                            // positive balance. A card at -12000 with a 50000 limit adds 38000 and
                            // clears showMinus; cash at 5000 adds 5000.
                            if (account.isInBalance()) {
                                if (signum > 0) {
                                    report.have = report.have.add(modifiedAmount);
                                } else {
                                    report.minus = report.minus.subtract(modifiedAmount);
                                }
                                if (item.convertedAmount != null && item.convertedAmount.signum() == 1) {
                                    modifiedAmount = Instrument.convert(item.convertedAmount, currency.lid, currencyId);
                                    report.available = report.available.add(modifiedAmount);
                                    if (signum < 0) {
                                        showMinus = false;
                                    }
                                } else if (signum > 0) {
                                    report.available = report.available.add(modifiedAmount);
                                }
                            }
                        } else {
                            // the debt account shows the net sum of the debts listed below it
                            accountLendSum = item;
                            // The debt account's own balance is replaced by 0 and later by lend
                            // minus debt. lastUsedDate carries an instrument id here, as it does
                            // on the debt rows.
                            item.amount = BigDecimal.ZERO;
                            item.lastUsedDate = currencyId;
                            item.currencySymbol = currencySymbol;
                        }

                        activeItems.add(item);
                        // Only accounts that count towards the balance also go into the in-balance
                        // section.
                        if (account.isInBalance()) {
                            archive.add(item);
                        }
                    }

                    // Debt rows are listed only when a debt account exists.
                    if (debtAccountId != null) {
                        boolean showDebtHeader = true;
                        boolean showLoanHeader = true;
                        for (PluginDebts.PayeeDebt debt : Account.getDebts(null, null).values()) {
                            // Skips payees for whom either figure is zero.
                            if (AmountFormatting.isNonZero(debt.amount) && AmountFormatting.isNonZero(debt.balance)) {
                                AccountListItem item = new AccountListItem();
                                item.accountId = IdUtils.fromString(debt.payee);
                                item.title = debt.payee;
                                item.amount = debt.amount;
                                item.lastUsedDate = debt.instrumentId;
                                item.currencySymbol = debt.getInstrument().getSymbol();

                                // A positive amount is owed to the user and counts in lend. A
                                // negative one is shown as its absolute value and counts in
                                // report.debt. With +200 and -150, lend is 200, debt is 150 and
                                // the debt account shows 50.
                                if (item.amount.signum() > 0) {
                                    // Each header is created once. Sorting later moves it above
                                    // its group (128 before 256, 512 before 1024), wherever it was
                                    // first added.
                                    if (showDebtHeader) {
                                        AccountListItem sub = new AccountListItem();
                                        sub.type = ACCOUNT_LIST_ITEM_HEADER;
                                        sub.flags = FLAG_DEBT_HEADER;
                                        sub.title = AmountFormatting.getString(R.string.accountList_debtSubheader_debt);
                                        activeItems.add(sub);
                                        if (debtInBalance) {
                                            archive.add(sub);
                                        }
                                        showDebtHeader = false;
                                    }
                                    item.flags = FLAG_DEBT_DEBT;
                                    // Converted from the debt's own instrument, which is held in
                                    // lastUsedDate.
                                    report.lend = report.lend.add(Instrument.convert(item.amount, item.lastUsedDate, currencyId));
                                } else {
                                    if (showLoanHeader) {
                                        AccountListItem sub = new AccountListItem();
                                        sub.type = ACCOUNT_LIST_ITEM_HEADER;
                                        sub.flags = FLAG_LOAN_HEADER;
                                        sub.title = AmountFormatting.getString(R.string.accountList_debtSubheader_loan);
                                        activeItems.add(sub);
                                        if (debtInBalance) {
                                            archive.add(sub);
                                        }
                                        showLoanHeader = false;
                                    }
                                    item.flags = FLAG_DEBT_LOAN;
                                    item.amount = item.amount.abs();
                                    report.debt = report.debt.add(Instrument.convert(item.amount, item.lastUsedDate, currencyId));
                                }

                                item.type = ACCOUNT_LIST_ITEM_DEBT;
                                activeItems.add(item);
                                if (debtInBalance) {
                                    archive.add(item);
                                }
                            }
                        }
                        if (accountLendSum != null) {
                            accountLendSum.amount = report.lend.subtract(report.debt);
                        }
                    }

                    // Net debts always count in totalBalance, but count in balance only when the
                    // debt account is in balance.
                    if (accountLendSum != null) {
                        report.totalBalance = report.totalBalance.add(accountLendSum.amount);
                        if (debtInBalance) {
                            report.balance = report.balance.add(accountLendSum.amount);
                        }
                    }

                    // Sorts by flag value first, which puts the groups in order, and then by title
                    // ignoring case.
                    Comparator<AccountListItem> comparator = (a, b) -> {
                        if (a.flags < b.flags) {
                            return -1;
                        } else if (a.flags > b.flags) {
                            return 1;
                        } else {
                            return a.title.compareToIgnoreCase(b.title);
                        }
                    };

                    Collections.sort(activeItems, comparator);
                    Collections.sort(archive, comparator);

                    AccountSection[] sections = new AccountSection[]{
                            new AccountSection(),
                            new AccountSection()
                    };
                    // The index matches currentSection: 0 when accountListMode is true, 1 when it
                    // is false.
                    sections[0].accounts = archive;
                    sections[1].accounts = activeItems;
                    sections[0].archivedCount = archivedAccountCount;
                    sections[1].archivedCount = activeAccountCount;

                    // Available is dropped unless some in-balance account with spare credit has a
                    // negative balance, and the toolbar then hides the available row.
                    if (showMinus) {
                        report.available = null;
                    }
                    // With net debts 50, have 10000 and minus 3000, the balance becomes 50 + 10000
                    // - 3000 = 7050.
                    report.balance = report.balance.add(report.have).subtract(report.minus);
                    report.totalBalance = report.totalBalance.add(report.totalHave).subtract(report.totalMinus);

                    // Builds the currency share chart from the positive balances only.
                    if (currencyHave.size() > 0) {
                        ArrayList<AccountReportFragment.CurrencyItem> currencies = new ArrayList<>();
                        double totalHave = report.totalHave.doubleValue();
                        for (Long curId : currencyHave.keySet()) {
                            BigDecimal sum = currencyHave.get(curId);
                            BigDecimal asBand = Instrument.convert(sum, curId, currencyId);
                            double dSum = sum.doubleValue();
                            double dAsBand = asBand.doubleValue();
                            // A currency is left out when both its native and converted sums are
                            // below 0.01 in magnitude.
                            if (Math.abs(dSum) >= 0.01 || Math.abs(dAsBand) >= 0.01) {
                                Instrument instrument = TagRegistry.getInstrument(curId);
                                AccountReportFragment.CurrencyItem item = new AccountReportFragment.CurrencyItem();
                                item.id = instrument.code;
                                item.sum = sum;
                                item.symbol = instrument.getSymbol();
                                // The share of total have: 2500 converted out of 10000 gives 25.
                                // When total have is not positive, each currency gets 100.
                                item.percent = new BigDecimal(totalHave > 0 ? dAsBand * 100 / totalHave : 100);
                                // The converted amount is set only for currencies other than the
                                // user's own.
                                if (!curId.equals(currencyId)) {
                                    item.equivalent = asBand;
                                }
                                currencies.add(item);
                            }
                        }
                        // With fewer than two currencies the chart fields are left unset.
                        if (currencies.size() > 1) {
                            Collections.sort(
                                    currencies, (item1, item2) -> item2.percent.compareTo(item1.percent)
                            );
                            report.symbol = currencySymbol;
                            report.currencies = currencies.toArray(new AccountReportFragment.CurrencyItem[currencies.size()]);
                            // Slices are cut in descending share: with 60, 25 and 15, the angles
                            // run 0 to 1.2π, 1.2π to 1.7π, and 1.7π to 2π. The last slice is
                            // pinned to 2π, so rounding cannot leave a gap.
                            double angle = 0;
                            int index = 0;
                            for (AccountReportFragment.CurrencyItem item : report.currencies) {
                                item.innerRadius = 0.75f;
                                item.outerRadius = 1.0f;
                                item.startAngle = angle;
                                item.color = PieChart.getColor(index);
                                if (index == report.currencies.length - 1) {
                                    item.endAngle = 2 * Math.PI;
                                } else {
                                    angle += item.percent.doubleValue() * 2 * Math.PI / 100;
                                    item.endAngle = angle;
                                }
                                index++;
                            }
                        }
                    }
                    // Results are published on the main thread only after connections are fetched.
                    // Sections, report and the loading flag change together there, and then the
                    // queued callbacks receive balance, have, available. On error, loading is
                    // cleared, so later loads can run again.
                    getInteractor().fetchConnections().a(AndroidSchedulers.mainThread()).a(list -> {
                                // The interactor is given the list, and the adapter keeps its own
                                // copy for the connections block.
                                getInteractor().setConnections(list);
                                AccountAdapter.this.sections = sections;
                                connections = new ArrayList<>(list);
                                AccountAdapter.this.report = report;
                                loading = false;
                                for (DataCallback callback : callbacks) {
                                    if (callback != null) {
                                        callback.onResult(report.balance, report.have, report.available);
                                    }
                                }
                                // Callbacks queued during this load start one more load; the null
                                // callback only triggers the run.
                                if (AccountAdapter.this.pendingLoads.size() > 0) {
                                    AccountAdapter.this.loadReport(null);
                                }
                                // Notified only after sections, report and connections have all
                                // been replaced.
                                AccountAdapter.this.notifyDataSetChanged();
                            },
                            error -> {
                                loading = false;
                                DalreTra.reportError(error);
                            }
                    );
                }
            });
        }

        /**
         * Refreshes the list only on a real change.
         */
        public void setShowArchived(boolean showArchived) {
            if (this.showArchived != showArchived) {
                this.showArchived = showArchived;
                notifyDataSetChanged();
            }
        }

        /**
         * Saves the choice with a synchronous commit, then refreshes so the list switches
         * sections.
         */
        private void setAccountListMode(boolean mode) {
            if (accountListMode != mode) {
                accountListMode = mode;
                DalreTra.getPreferences().edit()
                        .putBoolean("accountListModeKey", accountListMode).commit();

                notifyDataSetChanged();
            }
        }

        /**
         * Has null accounts, so getCount returns 0 before the first load and the list stays empty.
         */
        private static final AccountSection EMPTY_SECTION = new AccountSection();
        private AccountReportFragment.Report report;
        private AccountSection[] sections;

        private AccountSection currentSection() {
            // A missing sections array falls back to the empty section instead of throwing.
            AccountSection section = sections != null ? sections[accountListMode ? 0 : 1] : null;
            if (section == null) {
                section = EMPTY_SECTION;
            }
            return section;
        }

        @Override
        public int getViewTypeCount() {
            return ACCOUNT_LIST_ITEM_COUNT;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int type = ((AccountListItem) getItem(position)).type;
            return type == ACCOUNT_LIST_ITEM_ACCOUNT ||
                    type == ACCOUNT_LIST_ITEM_ACCOUNT_CUSTOM_BALANCE ||
                    type == ACCOUNT_LIST_ITEM_SHOW_ARCHIVED || type == ACCOUNT_LIST_ITEM_DEBT;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (currentSection().accounts != null) {
                count = currentSection().accounts.size();
                if (!showArchived) {
                    count -= currentSection().archivedCount;
                }
                count += 2;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null, and callers such as getItemViewType would then
            // fail on the cast result.
            if (position < 0 || position >= getCount()) {
                return null;
            }

            // the first two rows are the connections block and the mode switcher
            if (position == 0 || position == 1) {
                // These two rows are built fresh on each call and carry no flags, so the first
                // real row always differs from the row before it.
                AccountListItem item = new AccountListItem();
                item.type = position == 0 ? ACCOUNT_LIST_ITEM_SPACER : ACCOUNT_LIST_ITEM_SWITCHER;
                return item;
            }

            AccountListItem item = currentSection().accounts.get(position - 2);
            // The row just above the archived block is the shared header. When archived rows are
            // shown, it becomes a plain "archived" header; when they are hidden, it becomes the
            // show-archived row. Because the object is shared, the change reaches both sections.
            // With nine rows and three archived, this is row 9 - 3 - 1 = 5.
            if (currentSection().archivedCount > 0 &&
                    position - 2 == currentSection().accounts.size() - currentSection().archivedCount - 1) {
                if (showArchived) {
                    if (item.type != ACCOUNT_LIST_ITEM_HEADER) {
                        item.type = ACCOUNT_LIST_ITEM_HEADER;
                        item.title = AmountFormatting.getString(R.string.accountList_archived);
                    }
                } else {
                    if (item.type != ACCOUNT_LIST_ITEM_SHOW_ARCHIVED) {
                        item.type = ACCOUNT_LIST_ITEM_SHOW_ARCHIVED;
                        item.title = AmountFormatting.getString(R.string.accountList_showArchived);
                    }
                }
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return ((AccountListItem) getItem(position)).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            AccountListItem accountListItem = (AccountListItem) getItem(position);
            if (accountListItem.type == ACCOUNT_LIST_ITEM_SPACER) {
                // With connections present, a new ConnectionsAdapter and view are built on every
                // call, ignoring convertView. Both are kept for reloadConnections and
                // onItemsChanged. Without connections, a zero-height spacer takes the row.
                if (connections != null && connections.size() > 0) {
                    connectionsAdapter = new ConnectionsAdapter();
                    connectionsAdapter.setItems(connections);
                    // The listeners are Kotlin function types, so each lambda must return
                    // Unit.INSTANCE.
                    connectionsAdapter.setOnConnectionClickListener((connection) -> {
                        if (activity instanceof MainActivity) {
                            connection.setSelected(true);
                            ((MainActivity) activity).openConnection(connection.getConnection().getId(), null);
                        }
                        return Unit.INSTANCE;
                    });
                    connectionsAdapter.setOnAcceptPromptButtonClickedListener((connectionPrompt) -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("pluginId", connectionPrompt.getPrompt().getPluginId());
                        // Sends the prompt's pluginId to the fragment's activity starter, which
                        // adds it to the PluginConnectionActivity intent.
                        activityStarter.startActivity2(PluginConnectionActivity.class, bundle);
                        return Unit.INSTANCE;
                    });
                    connectionsAdapter.setOnDeclinePromptButtonClickedListener((connectionPrompt) -> {
                        // Declining hands the prompt to the interactor instead of opening
                        // anything.
                        getInteractor().handlePrompt(connectionPrompt.getPrompt());
                        return Unit.INSTANCE;
                    });
                    connectionsAdapter.setOnAllBanksButtonClickedListener(() -> {
                        activityStarter.startActivity2(PluginConnectionActivity.class, null);
                        return Unit.INSTANCE;
                    });
                    connectionsAdapter.setOnConnectionOptionsListener((connection) -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("connectionUid", connection.getConnection().getId());
                        activityStarter.startActivity2(PluginConnectionActivity.class, bundle);
                        return Unit.INSTANCE;
                    });
                    ConnectionsHolder connectionsHolder = new ConnectionsHolder();
                    holder = connectionsHolder;
                    // findViews also finds the recycler and applies the saved expanded state, so
                    // it must run before the recycler is read on the next line.
                    holder.setView(AmountFormatting.inflate(connectionsHolder.layoutResId(), parent));
                    connectionsHolder.findViews();
                    connectionsRecycler = connectionsHolder.recyclerView;
                    connectionsRecycler.setAdapter(connectionsAdapter);
                } else {
                    connectionsAdapter = null;
                    connectionsRecycler = null;
                    holder = new SpacerHolder();
                }
            } else if (accountListItem.type == ACCOUNT_LIST_ITEM_SWITCHER) {
                ModePickerHolder modePickerHolder = ItemHolder.create(ModePickerHolder.class, convertView, parent);
                holder = modePickerHolder;
                // The selected state mirrors accountListMode, and each selector switches the
                // section.
                modePickerHolder.inBalanceSelector.setSelected(accountListMode);
                modePickerHolder.inBalanceSelector.setOnClickListener(v -> setAccountListMode(true));
                modePickerHolder.allSelector.setSelected(!accountListMode);
                modePickerHolder.allSelector.setOnClickListener(v ->
                        setAccountListMode(false));
                modePickerHolder.settingsButton.setOnClickListener(v -> {
                            if (itemActionListener != null) {
                                // Passes no item and the current report, which takes the
                                // fragment's report path.
                                itemActionListener.onItemAction(v, null, report);
                            }
                        }
                );
                // Only for a newly made view: once it is laid out, each selector's hit area is
                // extended 8 dp above and below, through its parent's TouchDelegate.
                if (convertView == null) {
                    parent.post(new Runnable() {
                        private void expandTouchArea(View target) {
                            Rect rect = new Rect();
                            ViewGroup parent = (ViewGroup) target.getParent();
                            target.getHitRect(rect);
                            rect.top -= AmountFormatting.dpToPx(8.0f);
                            rect.bottom += AmountFormatting.dpToPx(8.0f);
                            parent.setTouchDelegate(new TouchDelegate(rect, target));
                        }

                        @Override
                        public void run() {
                            expandTouchArea(modePickerHolder.inBalanceSelector);
                            expandTouchArea(modePickerHolder.allSelector);
                        }
                    });
                }
            } else if (accountListItem.type == ACCOUNT_LIST_ITEM_HEADER) {
                HeaderHolder headerHolder = ItemHolder.create(HeaderHolder.class, convertView, parent);
                holder = headerHolder;
                headerHolder.titleView.setText(accountListItem.title);
            } else if (accountListItem.type == ACCOUNT_LIST_ITEM_SHOW_ARCHIVED) {
                TextRowHolder textRowHolder = ItemHolder.create(TextRowHolder.class, convertView, parent);
                holder = textRowHolder;
                textRowHolder.titleView.setText(accountListItem.title);
                textRowHolder.arrowView.setVisibility(position > 0 ?
                        View.VISIBLE : View.GONE);
                // Padding is set only on a new view; ListView hands back only views of the same
                // type, so a reused view keeps its 58 dp start padding.
                if (convertView == null) {
                    textRowHolder.setPadded(true);
                    textRowHolder.titleView.setPaddingRelative(AmountFormatting.dpToPx(58.0f),
                            textRowHolder.titleView.getPaddingTop(),
                            textRowHolder.titleView.getPaddingRight(),
                            textRowHolder.titleView.getPaddingBottom());
                }
            } else {
                AccountItemHolder itemHolder = ItemHolder.create(AccountItemHolder.class, convertView, parent);
                holder = itemHolder;
                // Styling on creation relies on the same recycling rule: custom-balance rows get
                // 16 sp amounts, other rows hide the available labels, and debt rows hide the
                // settings button.
                if (convertView == null && accountListItem.type == ACCOUNT_LIST_ITEM_ACCOUNT_CUSTOM_BALANCE) {
                    itemHolder.availableLabel.setTextSize(16f);
                    itemHolder.balanceLabel.setTextSize(16f);
                }

                if (convertView == null) {
                    if (accountListItem.type != ACCOUNT_LIST_ITEM_ACCOUNT_CUSTOM_BALANCE) {
                        itemHolder.availableTitleLabel.setVisibility(View.GONE);
                        itemHolder.availableLabel.setVisibility(View.GONE);
                        itemHolder.balanceTitleLabel.setVisibility(View.GONE);
                    }
                    if (accountListItem.type == ACCOUNT_LIST_ITEM_DEBT) {
                        itemHolder.settingsButton.setVisibility(View.GONE);
                    }

                }
                itemHolder.titleLabel.setText(accountListItem.title);
                itemHolder.balanceLabel.setText(AmountFormatting.formatDecimal(accountListItem.amount, null, true) + " " + accountListItem.currencySymbol);
                if (accountListItem.type != ACCOUNT_LIST_ITEM_DEBT) {
                    // The type icon appears only on the first row of a flag group. A second card
                    // right after a card gets a transparent icon. The archived bit counts in this
                    // comparison but is masked when picking the icon, so the first archived card
                    // still gets one.
                    AccountListItem baseItem = position > 0 ? (AccountListItem) getItem(position - 1) : null;
                    if (baseItem == null || baseItem.flags != accountListItem.flags) {
                        switch (accountListItem.flags & ~FLAG_IS_ARCHIVED_ACCOUNT) {
                            case AccountListItem.FLAG_OTHER: {
                                itemHolder.icon.setImageResource(R.drawable.account_cash);
                                break;
                            }
                            case AccountListItem.FLAG_CARD: {
                                itemHolder.icon.setImageResource(R.drawable.account_card);
                                break;
                            }
                            case AccountListItem.FLAG_EMONEY: {
                                itemHolder.icon.setImageResource(R.drawable.account_emoney);
                                break;
                            }
                            case AccountListItem.FLAG_DEPOSIT: {
                                itemHolder.icon.setImageResource(R.drawable.account_deposit);
                                break;
                            }
                            case AccountListItem.FLAG_LOAN: {
                                itemHolder.icon.setImageResource(R.drawable.a9001_cash_receiving);
                                break;
                            }
                            case FLAG_DEBT_ACCOUNT: {
                                itemHolder.icon.setImageResource(R.drawable.account_debt);
                                break;
                            }
                        }
                    } else {
                        itemHolder.icon.setImageResource(android.R.color.transparent);
                    }
                    if (accountListItem.type == ACCOUNT_LIST_ITEM_ACCOUNT_CUSTOM_BALANCE) {
                        itemHolder.availableLabel.setText(AmountFormatting.formatDecimal(accountListItem.convertedAmount, null, true) + " " + accountListItem.currencySymbol);
                    }

                    // The settings button sends this row with no report, which opens the account
                    // editor.
                    itemHolder.settingsButton.setOnClickListener(v -> {
                        if (itemActionListener != null) {
                            itemActionListener.onItemAction(v, accountListItem, null);
                        }
                    });
                }
            }
            return holder.view;
        }

        /**
         * The three getters return null until the first load has published a report.
         */
        public BigDecimal getBalance() {
            return report != null ? report.balance : null;
        }

        public BigDecimal getHave() {
            return report != null ? report.have : null;
        }

        public BigDecimal getAvailable() {
            return report != null ? report.available : null;
        }

        /**
         * archivedCount is the number of trailing rows that getCount hides while archived rows are
         * not shown.
         */
        private static final class AccountSection {
            public int archivedCount;
            public ArrayList<AccountListItem> accounts;
        }

        /**
         * A row of any type. accountId is an account id, or a payee-derived id on debt rows.
         * lastUsedDate carries an instrument id on debt rows and the debt account.
         */
        public static class AccountListItem {
            /**
             * As numbers these give the group order: other 2, card 4, emoney 8, deposit 16, loan
             * 32.
             */
            public static final int FLAG_CARD = 0x1 << 2;
            public static final int FLAG_EMONEY = 0x1 << 3;

            public static final int FLAG_DEPOSIT = 0x1 << 4;
            public static final int FLAG_LOAN = 0x1 << 5;
            public static final int FLAG_OTHER = 0x1 << 1;

            public int type;
            public int flags;
            public String accountId;
            public String title;
            public BigDecimal amount;
            public BigDecimal convertedAmount;
            public String currencySymbol;
            public Long lastUsedDate;
        }

        /**
         * Only names its layout; titleView comes from LayoutHolder.
         */
        public static class HeaderHolder extends LayoutHolder {
            @Override
            protected int layoutResId() {
                return R.layout.account_list_header;
            }
        }

        /**
         * The two selectors pick the section, and the settings button opens the report.
         */
        public static class ModePickerHolder extends ItemHolder {
            public View allSelector;
            public View inBalanceSelector;
            public View settingsButton;

            @Override
            protected int layoutResId() {
                return R.layout.account_list_mode_picker;
            }

            @Override
            protected void findViews() {
                allSelector = view.findViewById(R.id.all_selector);
                inBalanceSelector = view.findViewById(R.id.inbalance_selector);
                settingsButton = view.findViewById(R.id.settings_button);
            }
        }

        /**
         * findViews clears the icon, so a new row shows no icon until getView sets one.
         */
        public static class AccountItemHolder extends ItemHolder {
            public ru.dalretra.android.widget.ImageView icon;
            public TextView titleLabel;
            public TextView balanceLabel;
            public TextView balanceTitleLabel;
            public TextView availableTitleLabel;
            public TextView availableLabel;
            public View settingsButton;

            @Override
            protected int layoutResId() {
                return R.layout.account_list_item;
            }

            @Override
            protected void findViews() {
                icon = (ru.dalretra.android.widget.ImageView) view.findViewById(R.id.icon_image);
                icon.setImageResource(android.R.color.transparent);
                titleLabel = (TextView) view.findViewById(R.id.text_label);
                balanceLabel = (TextView) view.findViewById(R.id.balance_label);
                balanceTitleLabel = (TextView) view.findViewById(R.id.balance_title_label);
                availableTitleLabel = (TextView) view.findViewById(R.id.available_title_label);
                availableLabel = (TextView) view.findViewById(R.id.available_label);
                settingsButton = view.findViewById(R.id.settings_button);
            }
        }

        /**
         * The item is null when a report is passed, and the report is null when an item is passed.
         */
        public static interface ItemActionListener {
            public void onItemAction(View anchor, AccountListItem item,
                                     AccountReportFragment.Report report);
        }

        private interface ActivityStarter {
            void startActivity2(Class<? extends Activity> activityType,
                                Bundle bundle);
        }

        /**
         * A zero-height row that fills the width (-1), built in code, so it has no layout
         * resource.
         */
        public class SpacerHolder extends ItemHolder {
            SpacerHolder() {
                Space space = new Space(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, 0);
                space.setLayoutParams(params);
                setView(space);
            }

            @Override
            protected int layoutResId() {
                return -1;
            }
        }

        /**
         * The expanded state is one app-wide preference, true by default, and it is saved again on
         * each change.
         */
        public class ConnectionsHolder extends ItemHolder {
            private RecyclerView recyclerView;
            private ImageView downButton;
            private ImageView upButton;
            private View headerLayout;
            private View separator;
            private boolean expanded;

            private void saveConnectionsExpanded(boolean value) {
                DalreTra.getPreferences().edit().putBoolean("SETTINGS_ACCOUNTS_LIST_CONNECTIONS_EXPANDED", value).apply();
            }

            private boolean isConnectionsExpanded() {
                return DalreTra.getPreferences().getBoolean("SETTINGS_ACCOUNTS_LIST_CONNECTIONS_EXPANDED", true);
            }

            private void setupRecycler() {
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()) {
                    @Override
                    public boolean a() {
                        return false;
                    }

                    @Override
                    public boolean b() {
                        return false;
                    }
                });
                // Applies the saved state, and the header then toggles it.
                setConnectionsExpanded(isConnectionsExpanded());
                headerLayout.setOnClickListener(v -> setConnectionsExpanded(!expanded));
            }

            private void setConnectionsExpanded(boolean connectionsExpanded) {
                expanded = connectionsExpanded;
                recyclerView.setVisibility(connectionsExpanded ? View.VISIBLE : View.GONE);
                separator.setVisibility(connectionsExpanded ? View.GONE : View.VISIBLE);
                downButton.setVisibility(connectionsExpanded ? View.GONE : View.VISIBLE);
                upButton.setVisibility(connectionsExpanded ? View.VISIBLE : View.GONE);
                saveConnectionsExpanded(connectionsExpanded);
            }

            @Override
            protected int layoutResId() {
                return R.layout.accounts_list_connections;
            }

            @Override
            protected void findViews() {
                recyclerView = view.findViewById(R.id.recycler_view);
                downButton = view.findViewById(R.id.down_button);
                upButton = view.findViewById(R.id.up_button);
                headerLayout = view.findViewById(R.id.connections_header_layout);
                separator = view.findViewById(R.id.separator);
                // setupRecycler reads the views found above, so it must run last.
                setupRecycler();
            }
        }

        private ItemActionListener itemActionListener;
        private ActivityStarter activityStarter;
        private AccountsInteractor interactor;
        private List<ru.dalretra.android.viper.modules.accounts.AccountListItem> connections;
        private ConnectionsAdapter connectionsAdapter;
        private RecyclerView connectionsRecycler;

        /**
         * Created on first use, with this adapter as its output and the main-thread scheduler.
         */
        AccountsInteractor getInteractor() {
            if (interactor == null) {
                interactor = new AccountsInteractor(this,
                        DalreTra.getEventBus(),
                        AndroidSchedulers.mainThread(),
                        f.b.v.a.a(),
                        new ClearConnectionsAndPromptsUseCase(
                                new ModelRepository(),
                                new ru.dalretra.android.domain.ConnectionsService(),
                                new ru.dalretra.android.data.repository.ConnectionRepository()));
            }
            return interactor;
        }

        void setItemActionListener(ItemActionListener itemActionListener) {
            this.itemActionListener = itemActionListener;
        }

        void setActivityStarter(ActivityStarter activityStarter) {
            this.activityStarter = activityStarter;
        }

        /**
         * Does nothing until the connections block has been built in getView.
         */
        void reloadConnections() {
            if (connectionsAdapter != null && connectionsRecycler != null) {
                connectionsAdapter.refreshVisibleHolders(connectionsRecycler);
            }
        }

        /**
         * Keeps a copy of the items, then updates as little as it can. It stops when the list has
         * no rows, when the list was empty before and after, or when no changes are given. When
         * emptiness flips, it refreshes the whole list, so row 0 switches between spacer and
         * block.
         */
        @Override
        public void onItemsChanged(
                List<ru.dalretra.android.viper.modules.accounts.AccountListItem> items,
                TransactionChanges changes,
                int totalItemsCount) {
            // True when connections were present before this update.
            boolean countChanged = connections != null && connections.size() > 0;
            boolean hasItems = items.size() > 0;
            connections = new ArrayList<>(items);
            if (getCount() == 0) {
                return;
            }
            if (!countChanged && !hasItems) {
                return;
            }
            if (changes == null) {
                return;
            }
            if (countChanged != hasItems) {
                notifyDataSetChanged();
                return;
            }
            if (connectionsAdapter == null) {
                return;
            }
            connectionsAdapter.setItems(connections);
            // only updated rows can be rebound in place, anything else needs a full refresh
            if (
                    !changes.isReload()
                            && changes.getUpdates() != null
                            && changes.getInsertions() == null
                            && changes.getDeletions() == null
            ) {
                for (IndexPath indexPath : changes.getUpdates()) {
                    // The row index is used both as the recycler layout position and as the index
                    // into connections; rows that are not on screen are skipped.
                    BindableViewHolder item =
                            (ConnectionViewHolder) connectionsRecycler.findViewHolderForLayoutPosition(indexPath.getRow());
                    if (item != null) {
                        item.bind(connections.get(indexPath.getRow()));
                    }
                }
            } else {
                connectionsAdapter.refresh();
            }
        }
    }
}
