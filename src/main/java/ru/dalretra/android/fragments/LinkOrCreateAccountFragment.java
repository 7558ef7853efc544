/*
 * Offers the user three ways to handle a prefilled account draft: create it as a new account, link
 * it to an existing account, or skip. The outcome goes to the listener once, after which the
 * listener is cleared and the popup dismissed. prefillAccount must be called before the view is
 * built and before creation, because both read the draft. An incomplete draft is sent to the
 * account editor, and the result arrives once the fragment is running again.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.UUID;

import ru.dalretra.android.R;
import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.widget.TextView;

public class LinkOrCreateAccountFragment extends BaseZenFragment {

    private AccountSelectionListener listener;
    private Account draftAccount;

    public LinkOrCreateAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.plugin_popup_add_account, container, false);

        TextView label = root.findViewById(R.id.information);
        TextView createButton = root.findViewById(R.id.add_new);
        TextView selectButton = root.findViewById(R.id.link_to);
        TextView skipButton = root.findViewById(R.id.skip);

        createButton.setOnClickListener(this::createAccount);

        final ArrayList<Account> accounts = new ArrayList<>();
        for (Account account : SessionCache.getAccounts()
                .values()) {
            // Only accounts whose type is not cash, debt or emoney can be linked; when none
            // qualify, the link button is hidden.
            if (!account.isOfType("cash") && !account.isOfType("debt") && !account.isOfType("emoney"))
                accounts.add(account);
        }
        selectButton.setVisibility(accounts.size() > 0 ? View.VISIBLE : View.GONE);
        selectButton.setOnClickListener(view -> showAccountPicker(accounts, view));

        skipButton.setOnClickListener(this::onSkipClicked);

        if (draftAccount != null) {
            // The currency part is a space followed by the instrument's symbol, or empty when the
            // draft has no instrument or the instrument is not in the session cache.
            String currency = (draftAccount.instrument != null && SessionCache.getInstrument(draftAccount.instrument) != null) ?
                    (" " + SessionCache.getInstrument(draftAccount.instrument).getSymbol() ) :
                    "";
            label.setText(getContext()
                    .getString(R.string.addAccountPopup_linkOrCreateHeader,
                            draftAccount.title,
                            draftAccount.syncIds.toString(),
                            ZenUtils.formatAmount(draftAccount.balance, null, true),
                            currency));
        }
        return root;
    }

    private void createAccount(View view) {
        // generate new account id
        draftAccount.id = UUID.randomUUID().toString();
        draftAccount.markPendingInsert();
        boolean ready = isAccountReady(draftAccount);
        // A complete draft is reported as saved at once; otherwise the editor opens and the result
        // comes back through its callback.
        if (ready)
            finishWithAccount(draftAccount);
        else
            openEditor(draftAccount);
    }

    public void prefillAccount(Account baseAccount) {
        draftAccount = new Account();
        // After the copy, id, stamp and both balances are set from the source explicitly, so the
        // header shows the source balance.
        draftAccount.copyFrom(baseAccount);
        draftAccount.id = baseAccount.id;
        draftAccount.stamp = baseAccount.stamp;
        draftAccount.balance = baseAccount.balance;
        draftAccount.startBalance = baseAccount.startBalance;
    }

    public void setListener(AccountSelectionListener listener) {
        this.listener = listener;
    }

    private void showAccountPicker(final ArrayList<Account> accounts, View view) {
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext()).create();

        View root = ZenUtils.inflateLayout(R.layout.popup, null);
        TextView titleLabel = root.findViewById(R.id.title_label);
        titleLabel.setText(R.string.smsParsing_selectAccount);

        ListView listView = root.findViewById(R.id.list_view);
        listView.setAdapter(new AccountListAdapter(this, accounts));
        listView.setOnItemClickListener((parent, view1, position, id) -> onAccountPicked(accounts, dialog, parent, view1, position, id));

        dialog.setView(root);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void onAccountPicked(final ArrayList<Account> accounts, final androidx.appcompat.app.AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Uses the same list passed to the adapter, so the position maps straight to the account
        // shown in that row.
        final Account account = accounts.get(position);
        dialog.dismiss();
        if (listener != null) {
            listener.onAccountSelected(account);
            // The listener is cleared after its one call, so a later action in this popup reports
            // nothing more.
            listener = null;
        }
        this.dismiss();
    }

    private void onSkipClicked(View view) {
        if (listener != null) {
            listener.onSkipped();
            listener = null;
        }
        this.dismiss();
    }

    private void finishWithAccount(Account account) {
        if (listener != null) {
            listener.onAccountSaved(account);
            listener = null;
        }
        // Any exception from dismiss is printed and swallowed, so the result already given to the
        // listener stands.
        try {
            LinkOrCreateAccountFragment.this.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openEditor(Account account) {
        AccountEditFragment.AccountFragmentArgs args = new AccountEditFragment.AccountFragmentArgs();
        // The editor gets the new draft, does not restore earlier state and skips the balance
        // update.
        args.skipBalanceUpdate = true;
        args.objectTable = account;
        args.shouldRestore = false;
        args.callback = new EditFragment.EditFragmentCallback() {
            @Override
            public void onSaved(Object object) {
                handleSaved((Account) object);
            }

            @Override
            public void onDeleted(Object object) {
                handleDeleted((Account) object);
            }

            // Deleting the draft in the editor reports nothing to the listener.
            public void handleDeleted(Account object) {
            }

            public void handleSaved(Account account) {
                // Finishing waits for this fragment's queued resume, which runs in its next
                // onStart, so it dismisses only while active.
                runWhenResumed(() -> finishWith(account));
            }

            private void finishWith(Account account) {
                finishWithAccount(account);
            }

        };
        getActivity().startActivityForResult(EditActivity.createIntentForEvent(getActivity(), args), 7500);

    }

    public interface AccountSelectionListener {

        void onAccountSelected(Account selectedAccount);

        void onAccountSaved(Account newAccount);

        void onSkipped();
    }

    private boolean isAccountReady(Account account) {
        // Example: a loan with id, title, instrument and both balances set, percent 5, start date
        // and capitalization set, end offset 12 with its interval, and payoff step 0 with no
        // payoff interval is ready. A payoff step of 1 with no interval goes to the editor, and a
        // debt account is never ready.
        return !TextUtils.isEmpty(account.id)
                && !TextUtils.isEmpty(account.title)
                && account.type != null
                && account.instrument != null
                && account.balance != null
                && account.startBalance != null
                && !"debt".equals(account.type)
                && !(("loan".equals(account.type) || "deposit".equals(account.type)) && isLoanDataMissing(account));
    }

    private boolean isLoanDataMissing(Account account) {
        // Payoff step and interval must agree: a positive step needs an interval, and a step of
        // zero or less must have none.
        return account.percent == null
                || account.percent < 0
                || account.startDate == null
                || account.capitalization == null
                || account.endDateOffset == null
                || account.endDateOffset <= 0
                || account.endDateOffsetInterval == null
                || account.payoffStep == null
                || (account.payoffStep > 0 && account.payoffInterval == null)
                || (account.payoffStep <= 0 && account.payoffInterval != null);
    }

}
