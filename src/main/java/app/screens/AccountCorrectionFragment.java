/*
 * Lets the user correct the balances of the current user's accounts and saves the edits. Archived,
 * loan and debt accounts are left out. Edits become dated correction transactions or, in
 * start-balance mode, shifts of each account's start balance. fillItems builds a header, the
 * account rows, an optional date header and picker, and a trailing empty row, and binds them all
 * at once into a plain ViewGroup. Typed balances go into Account copies held by the items, and the
 * picker updates the adapter's date. The save menu action hands both to saveCorrections, which
 * saves every changed object together and then finishes the activity with a STATUS code.
 */
package app.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.fragments.BaseZenFragment;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.widget.DatePicker;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.TextView;

public class AccountCorrectionFragment extends BaseZenFragment {
    /**
     * Read from the launching intent. When true, the date rows are left out and saving shifts
     * start balances instead of creating transactions.
     */
    private boolean startBalanceCorrection;
    private CorrectionAdapter adapter;
    /**
     * fillItems adds every row to this as a child view; no adapter is ever attached to it.
     */
    private ViewGroup recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        recyclerView = (ViewGroup) v.findViewById(R.id.recycler_view);
        // Must be read before fillItems, which uses it to decide whether to add the date rows.
        startBalanceCorrection = getActivity().getIntent().getBooleanExtra("START_BALANCE_CORRECTION", false);
        fillItems();
        return v;
    }

    /**
     * Subclasses may return another layout, but it must still contain R.id.recycler_view.
     */
    protected int getLayoutId() {
        return R.layout.account_correction_fragment;
    }

    public void fillItems() {
        ArrayList<Account> accounts = SessionCache.getCurrentUser().getAccounts();
        ArrayList<CorrectionItem> items = new ArrayList<>();
        // Type 0 equals CORRECTION_HEADER, so this row renders as a section title.
        items.add(new CorrectionItem(0, null, getString(R.string.account_correction_cor_header)));
        for (Account account : accounts) {
            if (!account.archive && !account.isOfType("loan") && !account.isOfType("debt")) {
                // Rows hold a copy, so typed balances change the copy and not the Account object
                // in the cached user's list. The copy gets the source's id and lid, and
                // createCorrection links the transaction by that id.
                Account copy = new Account(account);
                copy.id = account.id;
                copy.lid = account.lid;
                items.add(new CorrectionItem(CORRECTION_ACCOUNT, copy, null));
            }
        }
        // Only correction transactions need a date, so the date header and picker appear only
        // outside start-balance mode.
        if (!startBalanceCorrection) {
            items.add(new CorrectionItem(0, null, getString(R.string.account_correction_date_header)));
            items.add(new CorrectionItem(CORRECTION_DATE, null, null));
        }
        // Trailing row with no data; onBindViewHolder has no case for it.
        items.add(new CorrectionItem(CORRECTION_EMPTY, null, null));
        adapter = new CorrectionAdapter(items);
        // Each row is created, bound once and added as a child, so no holder is ever reused and
        // each listener's captured position stays tied to its own row. For example, two eligible
        // accounts in normal mode give six rows: header, two accounts, date header, date picker
        // and empty row.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            recyclerView.addView(holder.itemView);
        }
    }

    /**
     * Every account row whose typed balance differs from its load-time balance adds its changed
     * objects to one shared ObjectTable.Context. All of them are then saved together in the
     * background.
     */
    public void saveCorrections(boolean startBalanceCorrection) {
        ObjectTable.Context tableContext = new ObjectTable.Context();
        int status = STATUS_NONE;

        ArrayList<CorrectionItem> items = adapter.items;
        // The current time unless the picker changed it. It is not used in start-balance mode.
        Calendar date = adapter.date;
        for (CorrectionItem item : items) {
            // item.difference holds the balance at load time, while account.balance holds what the
            // user typed; equal values mean no change. compareTo ignores scale, so 5.0 and 5.00
            // count as the same.
            if (item.type == CORRECTION_ACCOUNT && item.account.getBalance().compareTo(item.difference) != 0) {
                if (startBalanceCorrection) {
                    // Example: loaded balance 100, typed 150 and start balance 20 give a
                    // difference of 50, so the new start balance is 70.
                    BigDecimal difference = item.account.balance.subtract(item.difference);
                    item.account.startBalance = item.account.startBalance.add(difference);
                    item.account.attachContext(tableContext);
                    item.account.touchStamp();
                } else {
                    // The correction amount is the same difference, dated by the chosen date.
                    // Typing 80 over a loaded 100 gives a correction of -20.
                    Transaction transaction = Transaction.createCorrection(item.account.id, date.getTime(), item.account.balance.subtract(item.difference));
                    // A null result only skips the transaction setup; the account is still
                    // attached and stamped below.
                    if (transaction != null) {
                        transaction.attachContext(tableContext);
                        transaction.comment = ZenUtils.getString(R.string.tag_manualCorrectionComment);
                    }
                    item.account.attachContext(tableContext);
                    item.account.touchStamp();
                }
                // Counts changes up to two: the first moves NONE to ONE_CHANGED, the second moves
                // it to MANY_CHANGED, and later changes leave it there.
                if (status == STATUS_NONE) {
                    status = STATUS_ONE_CHANGED;
                } else if (status == STATUS_ONE_CHANGED) {
                    status = STATUS_MANY_CHANGED;
                }
            }
        }
        // Copied into a local that the anonymous callback can capture, because status is
        // reassigned in the loop and is not effectively final.
        int result = status;
        // Both outcomes finish with RESULT_OK. Callers tell success from failure only by the
        // STATUS extra, which is STATUS_ERROR after a failed save.
        tableContext.saveAllAsync(new QueuedCallback() {
            @Override
            public void onResult(Object... data) {
                Intent intent = new Intent();
                intent.putExtra("STATUS", result);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                DalreTra.reportError(e);
                Intent intent = new Intent();
                intent.putExtra("STATUS", STATUS_ERROR);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void populateMenu(Menu menu, MenuInflater inflater) {
        super.populateMenu(menu, inflater);
        // The save menu is inflated only when the base class added no items.
        if (menu.size() == 0)
            inflater.inflate(R.menu.save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_item) {
            saveCorrections(startBalanceCorrection);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Result codes sent back in the STATUS extra when the activity finishes.
     */
    public final static int STATUS_NONE = 0;
    public final static int STATUS_ONE_CHANGED = 1;
    public final static int STATUS_MANY_CHANGED = 2;
    public final static int STATUS_ERROR = 3;

    /**
     * One list row: type picks its layout in onCreateViewHolder, account is set only for account
     * rows, and title only for headers.
     */
    public class CorrectionItem {
        public final int type;
        public final Account account;
        public final BigDecimal difference;
        public final String title;

        CorrectionItem(int type, Account account, String title) {
            this.type = type;
            this.account = account;
            // Null for header, date and empty rows, which have no account.
            difference = account != null ? account.getBalance() : null;
            this.title = title;
        }
    }

    /**
     * Supplies row types, holders and binding to fillItems. It also holds the state that
     * saveCorrections reads: the items list and the chosen date.
     */
    private class CorrectionAdapter extends RecyclerView.Adapter {
        public final ArrayList<CorrectionItem> items;
        public Calendar date;

        CorrectionAdapter(ArrayList<CorrectionItem> items) {
            // Starts at the current date and time, which is what saving uses if the picker is
            // never touched.
            this.date = new GregorianCalendar();
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == CORRECTION_ACCOUNT) {
                return new AccountViewHolder(ZenUtils.inflateLayout(R.layout.account_correction_item, parent));
            } else if (viewType == CORRECTION_HEADER) {
                return new HeaderViewHolder(ZenUtils.inflateLayout(R.layout.account_correction_header, parent));
            } else if (viewType == CORRECTION_DATE) {
                return new DateViewHolder(ZenUtils.inflateLayout(R.layout.account_correction_date, parent));
            } else if (viewType == CORRECTION_EMPTY) {
                // The empty row has no fields to look up, so an anonymous holder is enough.
                return new RecyclerView.ViewHolder(ZenUtils.inflateLayout(R.layout.account_correction_empty, parent)) {
                };
            }
            // Not reached from fillItems, which only builds rows of the four types above.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CorrectionItem item = items.get(position);
            switch (item.type) {
                case CORRECTION_ACCOUNT:
                    final AccountViewHolder accountHolder = (AccountViewHolder) holder;

                    // Cleared before setText so that filling in the starting amount is not written
                    // back as an edit. The real listener is attached afterwards.
                    accountHolder.balanceInput.setOnSumChangedListener(null);
                    accountHolder.titleView.setText(item.account.title);
                    accountHolder.balanceInput.setText(ZenUtils.formatAmount(item.account.getBalance(), null, true));
                    accountHolder.currencyView.setText(item.account.getInstrument().title);

                    // Stores each typed amount in the row's Account copy, where saveCorrections
                    // compares it against the row's difference.
                    accountHolder.balanceInput.setOnSumChangedListener(new EditText.OnSumChangedListener() {
                        @Override
                        public void onSumChanged(BigDecimal oldValue, BigDecimal newValue) {
                            items.get(position).account.balance = newValue;
                        }
                    });
                    accountHolder.balanceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // On focus, a lone "0" is cleared so typing starts from an empty
                            // field, and the sum is shown as a bare number. On losing focus, an
                            // empty field becomes "0" again and is shown as money.
                            if (hasFocus) {
                                if (accountHolder.balanceInput.getText().toString().equals("0"))
                                    accountHolder.balanceInput.setText("");
                                accountHolder.balanceInput.formatSumAsNumber();
                            } else {
                                if (accountHolder.balanceInput.getText().toString().equals(""))
                                    accountHolder.balanceInput.setText("0");
                                accountHolder.balanceInput.formatSumAsMoney();
                            }
                        }
                    });
                    break;
                case CORRECTION_DATE:
                    DateViewHolder dateHolder = (DateViewHolder) holder;

                    // Same pattern as the balance input: the listener is cleared so that setDate
                    // is not reported back, then reattached.
                    dateHolder.datePicker.setListener(null);
                    dateHolder.datePicker.setDate(date);
                    dateHolder.datePicker.setListener(new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(Calendar newDate) {
                            // Replaces the adapter's date, which saveCorrections reads when dating
                            // correction transactions.
                            date = newDate;
                        }
                    });
                    break;
                case CORRECTION_HEADER:
                    HeaderViewHolder titleHolder = (HeaderViewHolder) holder;

                    titleHolder.headerView.setText(item.title);
                    break;
            }
        }
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {
        public final EditText balanceInput;
        public final TextView titleView;
        public final TextView currencyView;

        public AccountViewHolder(View view) {
            super(view);
            balanceInput = (EditText) view.findViewById(R.id.account_balance);
            titleView = (TextView) view.findViewById(R.id.account_title);
            currencyView = (TextView) view.findViewById(R.id.instrument);
            // A tap anywhere on the row moves focus to the balance input, which sets off the focus
            // listener's formatting.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    balanceInput.requestFocus();
                }
            });
        }
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        public final DatePicker datePicker;

        public DateViewHolder(View view) {
            super(view);
            datePicker = (DatePicker) view.findViewById(R.id.date);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView headerView;

        public HeaderViewHolder(View view) {
            super(view);
            headerView = (TextView) view.findViewById(R.id.header);
        }
    }

    /**
     * Row type codes returned by getItemViewType. Header rows in fillItems use the literal 0,
     * which equals CORRECTION_HEADER.
     */
    private final static int CORRECTION_HEADER = 0;
    private final static int CORRECTION_ACCOUNT = 1;
    private final static int CORRECTION_DATE = 2;
    private final static int CORRECTION_EMPTY = 3;

}
