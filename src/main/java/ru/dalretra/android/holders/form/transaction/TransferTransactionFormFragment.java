/*
 * Form for a transfer between two accounts, with an amount field, an account spinner and an
 * instrument label for each side. initViews binds the views and gives each spinner a listener that
 * is handed the opposite spinner and its own instrument label, and it calls onAccountSelected on
 * selection. The two amount fields are linked by TextFieldWatchers that are enabled only while
 * both instrument labels show the same text, and they are re-checked whenever either label
 * changes. fillFromForm copies both amounts and account ids into item before delegating to the
 * parent, and validate then rejects a zero amount. updateAccountAdapters gives both spinners one
 * shared adapter.
 */
package ru.dalretra.android.holders.form.transaction;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import java.math.BigDecimal;
import java.util.HashSet;

import ru.dalretra.android.R;
import ru.dalretra.android.fragments.EditFragment;
import ru.dalretra.android.support.AutoSkipSpinnerListener;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.SpinnerListenerWrapper;
import ru.dalretra.android.support.TextFieldWatcher;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.Spinner;
import ru.dalretra.android.widget.TextView;

public class TransferTransactionFormFragment extends TransactionFormFragment {
    //инструменты Дт и Кт
    public TextView incomeInstrument;
    public TextView outcomeInstrument;
    //Суммы прихода и расхода
    public EditText incomeAmount;
    public EditText outcomeAmount;
    //Наблюдатели, связывающие суммы прихода и расхода
    private TextFieldWatcher incomeWatcher;
    private TextFieldWatcher outcomeWatcher;
    //Счета прихода и расхода (Дт и Кт)
    public Spinner incomeAccount;
    public Spinner outcomeAccount;

    /**
     * Перевод между счетами: либо в одной валюте, либо в разных
     */
    private void updateSameInstrumentState() {
        // The two sides count as the same instrument when the label texts are equal as strings, so
        // the result depends on what the labels currently display.
        final boolean sameInstrument = incomeInstrument.getText().toString().equals(outcomeInstrument.getText().toString());
        // The watchers are created on the first call, which initViews makes, and are only toggled
        // after that. Each watcher is given the opposite amount field: incomeWatcher holds
        // outcomeAmount and is attached to incomeAmount.
        if (incomeWatcher != null)
            incomeWatcher.setEnabled(sameInstrument);
        else
            incomeWatcher = new TextFieldWatcher(outcomeAmount, false, sameInstrument);
        if (outcomeWatcher != null)
            outcomeWatcher.setEnabled(sameInstrument);
        else
            outcomeWatcher = new TextFieldWatcher(incomeAmount, true, sameInstrument);
    }

    @Override
    protected boolean hasTypeTwoAccount() {
        if (super.hasTypeTwoAccount()) return true;
        Account incomeAccount = (Account) this.incomeAccount.getSelectedItem();
        Account outcomeAccount = (Account) this.outcomeAccount.getSelectedItem();
        // The null checks come before == 2 because instrument is unboxed for the comparison, and a
        // null would throw. A missing selection or instrument therefore counts as false.
        return (incomeAccount != null && incomeAccount.instrument != null && incomeAccount.instrument == 2) ||
                (outcomeAccount != null && outcomeAccount.instrument != null && outcomeAccount.instrument == 2);
    }

    @Override
    public MoneyObject fillFromForm() {
        try {
            // Any parse failure stores zero instead of propagating, so unreadable input ends up
            // being rejected by validate.
            item.income = ZenUtils.parseLocalizedDecimal(incomeAmount.getText().toString());
        } catch (Exception e) {
            item.income = BigDecimal.ZERO;
        }
        try {
            item.outcome = ZenUtils.parseLocalizedDecimal(outcomeAmount.getText().toString());
        } catch (Exception e) {
            item.outcome = BigDecimal.ZERO;
        }

        Account incomeAccount = (Account) this.incomeAccount.getSelectedItem();
        Account outcomeAccount = (Account) this.outcomeAccount.getSelectedItem();
        // An empty spinner selection clears the stored account id instead of keeping the old one.
        item.incomeAccount = incomeAccount == null ? null : incomeAccount.id;
        item.outcomeAccount = outcomeAccount == null ? null : outcomeAccount.id;

        // The subclass fields are set first, and the parent's result is returned.
        return super.fillFromForm();
    }

    public void validate() throws EditFragment.ValidationException {
        // compareTo is used rather than equals because BigDecimal equals is scale-sensitive. For
        // example, 0.00 equals ZERO by compareTo but not by equals. Both amounts must be non-null,
        // which fillFromForm ensures.
        if (item.outcome.compareTo(BigDecimal.ZERO) == 0 || item.income.compareTo(BigDecimal.ZERO) == 0) {
            final EditFragment.ValidationException e = new EditFragment.ValidationException();
            e.message = ZenUtils.getString2(R.string.editTransaction_enterSum);
            throw e;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        incomeAmount = (EditText) view.findViewById(R.id.income);
        incomeInstrument = (TextView) view.findViewById(R.id.income_instrument);
        incomeAccount = (Spinner) view.findViewById(R.id.income_account);
        ((RelativeLayout.LayoutParams) incomeAmount.getLayoutParams()).leftMargin = ZenUtils.clampToDensity(((RelativeLayout.LayoutParams) incomeAmount.getLayoutParams()).leftMargin);
        ((RelativeLayout.LayoutParams) incomeAccount.getLayoutParams()).leftMargin = ZenUtils.clampToDensity(((RelativeLayout.LayoutParams) incomeAccount.getLayoutParams()).leftMargin);

        outcomeAmount = (EditText) view.findViewById(R.id.outcome);
        outcomeInstrument = (TextView) view.findViewById(R.id.outcome_instrument);
        outcomeAccount = (Spinner) view.findViewById(R.id.outcome_account);
        // The outcome spinner's listener chain receives the income spinner and the outcome
        // instrument label. The innermost listener reacts to a selection and ignores clicks. The
        // income spinner below mirrors this setup with the roles swapped.
        outcomeAccount.setEventListener(
                new AutoSkipSpinnerListener(incomeAccount,
                        new SpinnerListenerWrapper(outcomeInstrument,
                                new Spinner.OnSpinnerEventListener() {
                                    //своя обработка выбора
                                    @Override
                                    public void onItemSelected(Spinner parentView, int position) {
                                        onAccountSelected();
                                    }

                                    @Override
                                    public void onClick(View v) {
                                    }
                                })));

        incomeAccount.setEventListener(new AutoSkipSpinnerListener(outcomeAccount,
                new SpinnerListenerWrapper(incomeInstrument,
                        new Spinner.OnSpinnerEventListener() {
                            //своя обработка выбора
                            @Override
                            public void onItemSelected(Spinner parentView, int position) {
                                onAccountSelected();
                            }

                            @Override
                            public void onClick(View v) {
                            }
                        })));

        // This must run before the two addTextChangedListener calls, because the watchers are null
        // until it creates them.
        updateSameInstrumentState();
        outcomeAmount.addTextChangedListener(outcomeWatcher);
        incomeAmount.addTextChangedListener(incomeWatcher);
        // One watcher is shared by both instrument labels, so a text change on either side
        // re-evaluates whether the amount fields stay linked.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSameInstrumentState();
            }
        };
        incomeInstrument.addTextChangedListener(textWatcher);
        outcomeInstrument.addTextChangedListener(textWatcher);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transaction_form_transfer;
    }

    /**
     * Заполнение вариантов для списков выбора счетов
     */
    @Override
    public void updateAccountAdapters() {
        // Collects the item's current account ids so that createAccountAdapter receives them. The
        // debt account id is left out. The set collapses the case where both sides hold the same
        // account into one entry.
        final HashSet<String> accounts = new HashSet<>();
        if (item.incomeAccount != null && !item.incomeAccount.equals(SessionCache.getDebtAccountId()))
            accounts.add(item.incomeAccount);
        if (item.outcomeAccount != null && !item.outcomeAccount.equals(SessionCache.getDebtAccountId()))
            accounts.add(item.outcomeAccount);
        accountAdapter = createAccountAdapter(accounts, true);
        incomeAccount.setAdapter(accountAdapter);
        outcomeAccount.setAdapter(accountAdapter);
        // The parent runs only after both spinners already have the new adapter.
        super.updateAccountAdapters();
    }
}
