/*
 * Lets the user type new balances for active accounts, then saves each change either as a dated
 * correction transaction or as a shift of the account's start balance. reloadData builds a list of
 * Items: a header, one row per account that is not archived and is neither a loan nor a debt, an
 * optional date section and a trailing empty row. It wraps them in an Adapter and binds every row
 * once, straight into a plain ViewGroup. Balance edits and the date picker write into the Item's
 * account and the Adapter's dateOfCorrection. saveChanges compares each account with the
 * oldBalance taken when its Item was built, registers every change in one ObjectTable.Context and
 * saves it once. It then finishes the activity with a STATUS extra.
 */
package ru.dalretra.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.Callback;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.widget.DatePicker;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.TextView;

public class AccountCorrectionFragment extends ZenFragment {
    /**
     * Status codes returned as the STATUS extra: saveChanges picks one of the first three by
     * counting changed accounts, and FLAG_ERROR is sent when the save fails.
     */
    public static final int FLAG_NO_CORRECTION = 0;
    public static final int FLAG_ONE_CORRECTION = 1;
    public static final int FLAG_MULTIPLE_CORRECTIONS = 2;
    public static final int FLAG_ERROR = 3;
    /**
     * Held as a plain ViewGroup: rows are added to it with addView, so nothing is recycled or
     * rebound after reloadData.
     */
    private ViewGroup mRecyclerView;
    private Adapter mAdapter;
    /**
     * True when the host activity's intent carries START_BALANCE_CORRECTION; then the date section
     * is not shown and saving changes start balances instead of creating transactions.
     */
    private boolean mComeFromWizard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(getLayout(), container, false);

        mRecyclerView = (ViewGroup) layout.findViewById(R.id.recycler_view);

        // Must be read before reloadData, which uses it to decide whether to add the date section.
        mComeFromWizard = getActivity().getIntent().getBooleanExtra("START_BALANCE_CORRECTION", false);

        reloadData();

        return layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.save_item) {
            // Passes the same wizard flag that shaped the rows, so the save mode matches what the
            // user saw.
            saveChanges(mComeFromWizard);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateToolbarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarOptionsMenu(menu, inflater);

        // The save item is added only when the menu is still empty after the parent's call; a menu
        // that already has items is left unchanged.
        if (menu.size() == 0)
            inflater.inflate(R.menu.save, menu);
    }

    /**
     * Builds a fresh Adapter each time, so balances or a date edited through an earlier one are
     * not carried over.
     */
    public void reloadData() {
        ArrayList<Account> accounts = Profile.getUser().getUserAccounts();
        ArrayList<Item> itemsToAdd = new ArrayList<>();

        itemsToAdd.add(new Item(Item.TYPE_HEADER, null, getString(R.string.account_correction_cor_header)));
        for (Account account : accounts) {
            // Archived, loan and debt accounts get no row and so can never be corrected here.
            if (!account.archive && !account.hasType("loan") && !account.hasType("debt")) {
                // Rows edit a new Account built from the stored one, with id and lid set
                // explicitly; Item's constructor takes oldBalance from it, so saveChanges can tell
                // which accounts were edited.
                Account acc = new Account(account);
                acc.id = account.id;
                acc.lid = account.lid;
                itemsToAdd.add(new Item(Item.TYPE_ACCOUNT, acc, null));
            }
        }

        if (!mComeFromWizard) {
            itemsToAdd.add(new Item(Item.TYPE_HEADER, null, getString(R.string.account_correction_date_header)));
            itemsToAdd.add(new Item(Item.TYPE_DATE, null, null));
        }
        // The empty row carries no data; onBindViewHolder has no case for it, so it is only
        // inflated.
        itemsToAdd.add(new Item(Item.TYPE_EMPTY, null, null));

        mAdapter = new Adapter(itemsToAdd);

        // Each row is created and bound exactly once by calling the adapter methods by hand;
        // positions never shift afterwards, which the position captured by the balance listener
        // depends on.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = mAdapter.onCreateViewHolder(mRecyclerView, mAdapter.getItemViewType(i));
            mAdapter.onBindViewHolder(holder, i);
            mRecyclerView.addView(holder.itemView);
        }
    }

    /**
     * Walks the account rows and acts only where the entered balance differs from oldBalance; with
     * no changes at all it still saves the empty context and reports FLAG_NO_CORRECTION.
     */
    public void saveChanges(boolean startBalanceCorrection) {
        int flag = FLAG_NO_CORRECTION;
        ObjectTable.Context context = new ObjectTable.Context();
        ArrayList<Item> data = mAdapter.data;
        Calendar dateOfCorrection = mAdapter.dateOfCorrection;
        for (Item item : data) {
            if (item.type == Item.TYPE_ACCOUNT) {
                // compareTo on BigDecimal ignores scale, so 100 and 100.00 count as the same.
                if (item.account.getBalance().compareTo(item.oldBalance) != 0) {
                    if (startBalanceCorrection) {
                        // Example: oldBalance 100, entered 150, startBalance 20 gives delta 50 and
                        // a new startBalance of 70.
                        BigDecimal delta = item.account.balance.subtract(item.oldBalance);
                        item.account.startBalance = item.account.startBalance.add(delta);
                        item.account.setContext(context);
                        item.account.setChangedNow();
                    } else {
                        // The transaction is for the same difference, dated dateOfCorrection. When
                        // getCorrection returns null, only the account itself is registered in the
                        // context.
                        Transaction correction = Transaction.getCorrection(item.account.id, dateOfCorrection.getTime(),
                                item.account.balance.subtract(item.oldBalance));
                        if (correction != null) {
                            correction.setContext(context);
                            correction.comment = ZenUtils.getString(R.string.tag_manualCorrectionComment);
                        }
                        item.account.setContext(context);
                        item.account.setChangedNow();
                    }

                    // Counts without overflow: the first changed account moves the flag to
                    // FLAG_ONE_CORRECTION, the second to FLAG_MULTIPLE_CORRECTIONS, and later ones
                    // leave it there.
                    if (flag == FLAG_NO_CORRECTION) {
                        flag = FLAG_ONE_CORRECTION;
                    } else if (flag == FLAG_ONE_CORRECTION) {
                        flag = FLAG_MULTIPLE_CORRECTIONS;
                    }
                }
            }
        }
        // Copied into a final local so the anonymous callback can read it.
        final int finalFlag = flag;

        // Both outcomes finish the activity with RESULT_OK; only the STATUS extra tells the caller
        // whether the save failed.
        context.save(new Callback() {
            @Override
            public void onCompleted(Object... arguments) {
                Intent intent = new Intent();
                intent.putExtra("STATUS", finalFlag);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            @Override
            public void onError(Throwable error) {
                DalreTra.reportError(error);

                Intent intent = new Intent();
                intent.putExtra("STATUS", FLAG_ERROR);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.account_correction_fragment;
    }

    /**
     * One row of the list; type picks the view holder and which of account and header are set.
     */
    public class Item {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ACCOUNT = 1;
        private static final int TYPE_DATE = 2;
        private static final int TYPE_EMPTY = 3;
        public final int type;
        public final String header;
        public final Account account;
        public final BigDecimal oldBalance;

        Item(int type, Account account, String header) {
            this.type = type;
            this.account = account;
            // Snapshot taken when the row is created and never updated, so it stays the baseline
            // for saveChanges; it is null for rows without an account.
            this.oldBalance = account != null ? account.getBalance() : null;
            this.header = header;
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ArrayList<Item> data;
        /**
         * Starts at the current moment; replaced by the picker's calendar when the user changes
         * the date.
         */
        public Calendar dateOfCorrection = new GregorianCalendar();

        Adapter(ArrayList<Item> data) {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each of the four row types gets its own layout; any other type yields null.
            return viewType == Item.TYPE_ACCOUNT ?
                    new AccountViewHolder(ZenUtils.inflateLayout(R.layout.account_correction_item, parent)) :
                    viewType == Item.TYPE_HEADER ?
                            new HeaderViewHolder(ZenUtils.inflateLayout(R.layout.account_correction_header, parent)) :
                            viewType == Item.TYPE_DATE ?
                                    new DateViewHolder(ZenUtils.inflateLayout(R.layout.account_correction_date, parent)) :
                                    viewType == Item.TYPE_EMPTY ?
                                            new RecyclerView.ViewHolder(ZenUtils.inflateLayout(R.layout.account_correction_empty, parent)) {
                                            } :
                                            null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderSource, final int position) {
            Item item = data.get(position);

            switch (item.type) {
                case Item.TYPE_HEADER: {
                    HeaderViewHolder h = (HeaderViewHolder) holderSource;
                    h.header.setText(item.header);
                    break;
                }
                case Item.TYPE_ACCOUNT: {
                    AccountViewHolder h = (AccountViewHolder) holderSource;

                    // Detached while the text is filled in, so that only the user's edits reach
                    // the listener set below.
                    h.accountBalance.setOnSumChangedListener(null);
                    h.accountTitle.setText(item.account.title);
                    h.accountBalance.setText(ZenUtils.getFormattedSum(item.account.getBalance(), null, true));
                    h.accountBalance.setSumInMoneyFormat();
                    h.accountInstrument.setText(item.account.getInstrument().getSymbol());
                    h.accountBalance.setOnSumChangedListener(new EditText.OnSumChangedListener() {
                        @Override
                        public void onSumChanged(BigDecimal oldSum, BigDecimal newSum) {
                            // Writes the balance field directly; saveChanges reads it back through
                            // both getBalance and balance.
                            data.get(position).account.balance = newSum;
                        }
                    });
                    // While focused, a lone "0" is cleared and the field shows plain numbers; on
                    // leaving, an empty field becomes "0" and money formatting returns.
                    h.accountBalance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                if (h.accountBalance.getText().toString().equals("0"))
                                    h.accountBalance.setText("");
                                h.accountBalance.setSumInNumericFormat();
                            } else {
                                if (h.accountBalance.getText().toString().equals(""))
                                    h.accountBalance.setText("0");
                                h.accountBalance.setSumInMoneyFormat();
                            }
                        }
                    });
                    break;
                }
                case Item.TYPE_DATE: {
                    DateViewHolder h = (DateViewHolder) holderSource;
                    // Detached before setDate so that showing the stored date is not reported back
                    // as a change.
                    h.datePicker.setListener(null);
                    h.datePicker.setDate(dateOfCorrection);
                    h.datePicker.setListener(new DatePicker.EventListener() {
                        @Override
                        public void onDateChanged(Calendar date) {
                            // Keeps the picker's Calendar itself as the date used for every
                            // correction transaction.
                            dateOfCorrection = date;
                        }
                    });
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return data.get(position).type;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView header;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.header);
        }
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        public final DatePicker datePicker;

        public DateViewHolder(View itemView) {
            super(itemView);
            datePicker = (DatePicker) itemView.findViewById(R.id.date);
        }
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {
        public final EditText accountBalance;
        public final TextView accountTitle;
        public final TextView accountInstrument;

        public AccountViewHolder(View itemView) {
            super(itemView);
            accountBalance = (EditText) itemView.findViewById(R.id.account_balance);
            accountTitle = (TextView) itemView.findViewById(R.id.account_title);
            accountInstrument = (TextView) itemView.findViewById(R.id.instrument);
            // A tap anywhere on the row moves focus to the balance field.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountBalance.requestFocus();
                }
            });
        }
    }

}
