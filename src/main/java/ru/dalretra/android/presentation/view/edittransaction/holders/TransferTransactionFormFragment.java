/*
 * Fills the shared form for a transfer between two accounts: two account spinners, two amount
 * inputs and their instrument labels. Each spinner's selection listener is given the other
 * spinner, and the resulting instrument changes flow through callbacks back into this form.
 * Amounts typed on one side are handled by an AmountSyncWatcher built around the other field.
 * Syncing is switched on only while both instrument labels show the same text. `reload` fills both
 * spinners from one shared account adapter, and `fillObject` parses both sides before the base
 * class finishes the object.
 */
package ru.dalretra.android.presentation.view.edittransaction.holders;

import android.widget.RelativeLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.infrastructure.db.tableobjects.Account;
import ru.dalretra.android.infrastructure.db.tableobjects.MoneyObject;
import ru.dalretra.android.presentation.view.edittransaction.EditFragment;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.Spinner;
import ru.dalretra.android.widget.TextView;

import unnamed.AccountAdapter;
import unnamed.AccountComparator;
import unnamed.AccountSelectListener;
import unnamed.AmountSyncWatcher;
import unnamed.AppUtils;
import unnamed.FormCallback;
import unnamed.FormController;
import unnamed.IncomeAccountCallback;
import unnamed.InstrumentCallback;
import unnamed.InstrumentTextWatcher;
import unnamed.Profile;

public class TransferTransactionFormFragment extends TransactionFormFragment {
    public static final int INITIAL_VALUE = 0;

    public Spinner incomeAccount;
    public Spinner outcomeAccount;

    public EditText income;
    public EditText outcome;

    public TextView incomeInstrument;
    public TextView outcomeInstrument;

    public AmountSyncWatcher incomeWatcher;
    public AmountSyncWatcher outcomeWatcher;

    @Override
    public final int getLayoutId() {
        return R.layout.transaction_form_transfer;
    }

    @Override
    public final void bindViews() {
        super.bindViews();

        income = rootView.findViewById(R.id.income);
        incomeInstrument = rootView.findViewById(R.id.income_instrument);
        incomeAccount = rootView.findViewById(R.id.income_account);

        ((RelativeLayout.LayoutParams) income.getLayoutParams()).leftMargin = AppUtils.adjustMargin(((RelativeLayout.LayoutParams) income.getLayoutParams()).leftMargin);
        ((RelativeLayout.LayoutParams) incomeAccount.getLayoutParams()).leftMargin = AppUtils.adjustMargin(((RelativeLayout.LayoutParams) incomeAccount.getLayoutParams()).leftMargin);

        outcome = rootView.findViewById(R.id.outcome);
        outcomeInstrument = rootView.findViewById(R.id.outcome_instrument);
        outcomeAccount = rootView.findViewById(R.id.outcome_account);

        // Each spinner's listener gets the opposite spinner. The outcome side ends in a
        // FormCallback with code 7, and the income side ends in IncomeAccountCallback.
        outcomeAccount.setEventListener(new AccountSelectListener(incomeAccount, new InstrumentCallback(
                9,
                outcomeInstrument,
                new FormCallback(this, 7))));
        incomeAccount.setEventListener(new AccountSelectListener(outcomeAccount, new InstrumentCallback(
                9,
                incomeInstrument,
                new IncomeAccountCallback(this))));

        // This must run before the listeners are added, because on the first call it creates the
        // two watchers that are passed below.
        updateWatchers();

        // The wiring is crossed: the watcher built around the income field listens to the outcome
        // input, and the watcher built around the outcome field listens to the income input.
        outcome.addTextChangedListener(incomeWatcher);
        income.addTextChangedListener(outcomeWatcher);

        InstrumentTextWatcher textWatcher = new InstrumentTextWatcher(this, 2);
        // One InstrumentTextWatcher with code 2 observes both instrument labels.
        incomeInstrument.addTextChangedListener(textWatcher);
        outcomeInstrument.addTextChangedListener(textWatcher);
    }

    @Override
    public final FormController getController() {
        // The transfer form has no controller, so any caller that asks for one gets
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isQrCodeAllowed() {
        // The base rules come first. Failing them, the line is still allowed when either selected
        // account has companyId 2.
        if (super.isQrCodeAllowed()) {
            return true;
        }
        Account fromAccount = (Account) incomeAccount.getSelectedItem();
        Account toAccount = (Account) outcomeAccount.getSelectedItem();
        return (fromAccount != null && fromAccount.companyId != null && fromAccount.companyId == 2) ||
                (toAccount != null && toAccount.companyId != null && toAccount.companyId == 2);
    }

    @Override
    public final MoneyObject fillObject() {
        try {
            // Text that cannot be parsed is stored as zero. For example, "abc" gives 0, while a
            // parsed negative value is later clamped to 0 by super.fillObject.
            table.income = AppUtils.parseDecimal(income.getText().toString());
        } catch (Exception e) {
            table.income = BigDecimal.ZERO;
        }

        try {
            table.outcome = AppUtils.parseDecimal(outcome.getText().toString());
        } catch (Exception e) {
            table.outcome = BigDecimal.ZERO;
        }

        Account incomeStart = (Account) incomeAccount.getSelectedItem();
        Account outcomeStart = (Account) outcomeAccount.getSelectedItem();

        // A spinner with no selection leaves that account id null.
        table.incomeAccount = (incomeStart == null) ? null : incomeStart.id;
        table.outcomeAccount = (outcomeStart == null) ? null : outcomeStart.id;

        // Runs last so that the base class clamps the amounts just parsed and then sets the
        // comment and date.
        return super.fillObject();
    }

    @Override
    public final void reload() {
        HashSet ignore = new HashSet();
        // Accounts already on the transaction, other than the default account, are kept in the
        // list even when archived and owned by someone else.
        if (table.incomeAccount != null && !table.incomeAccount.equals(Profile.getDefaultAccountId()))
            ignore.add(table.incomeAccount);
        if (table.outcomeAccount != null && !table.outcomeAccount.equals(Profile.getDefaultAccountId()))
            ignore.add(table.outcomeAccount);

        List<Account> result = new ArrayList<>();
        for (Account account : (Collection<Account>) Profile.accounts.values()) {
            if (!ignore.contains(account.id)) {
                // Any other account owned by another user and archived is left out.
                if (account.ownerId != null && !account.ownerId.equals(Profile.getUser().lid)
                        && account.archived != null && account.archived) {
                    continue;
                }
            }
            // Debt-type accounts are always left out, even ones already on the transaction.
            if (!account.hasType("debt")) {
                result.add(account);
            }
        }
        AccountComparator comparator = new AccountComparator(26);
        Collections.sort(result, comparator);

        // One adapter over the sorted list, kept in the inherited `adapter` field, feeds both
        // spinners.
        adapter = new AccountAdapter(
                AppUtils.getContext(),
                R.layout.popup_list_item,
                result,
                result,
                comparator);

        incomeAccount.setAdapter(adapter);
        outcomeAccount.setAdapter(adapter);

        // Refreshes the receipt line once both spinners hold the new list.
        super.reload();
    }

    public final void validateSum() throws EditFragment.ValidationException {
        // Expects fillObject to have run first so that both amounts are non-null. compareTo
        // ignores scale, so 0.00 also counts as zero.
        if (table.outcome.compareTo(BigDecimal.ZERO) == 0 || table.income.compareTo(BigDecimal.ZERO) == 0) {
            EditFragment.ValidationException ve = new EditFragment.ValidationException();
            ve.message = AppUtils.getString(ru.dalretra.android.R.string.editTransaction_enterSum);
            throw ve;
        }
    }

    public final void updateWatchers() {
        // Equal instrument label texts turn syncing on; different texts turn it off.
        boolean shouldWatch = incomeInstrument.getText().toString().equals(outcomeInstrument.getText().toString());

        // The first call creates each watcher; later calls only flip its syncEnabled flag, so the
        // instances already attached to the inputs stay in place.
        if (outcomeWatcher != null)
            outcomeWatcher.syncEnabled = shouldWatch;
        else
            outcomeWatcher = new AmountSyncWatcher(outcome, Boolean.FALSE, shouldWatch);

        if (incomeWatcher != null)
            incomeWatcher.syncEnabled = shouldWatch;
        else
            incomeWatcher = new AmountSyncWatcher(income, Boolean.TRUE, shouldWatch);
    }
}
