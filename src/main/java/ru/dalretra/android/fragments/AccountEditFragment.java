/*
 * A screen that creates and edits a single account, bound to the inherited `objectTable` entity.
 * `onCreateView` finds the widgets and sets up their listeners. `setObject` fills them from the
 * account and ends with `updateFormState`, which shows or hides sections by account type.
 * `trySave` reads the widgets back, validates them, rebuilds the balance fields and hands the
 * account to a save callback or to the caller. For new deposit and loan accounts with a non-zero
 * amount, it then saves an opening transaction and updates balances. The shared fields
 * `instrumentId`, `selectedCompany`, `originalAccount` and the sync-id layout carry state between
 * loading and saving.
 */
package ru.dalretra.android.fragments;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;

import providers.CompanyProvider;
import app.viewholder.BaseViewHolder2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.domain.Analytics;
import ru.dalretra.android.holders.list.SyncIdHolder;
import ru.dalretra.android.holders.popup.SyncidEditor;
import ru.dalretra.android.presentation.view.pendingbalancediffinfo.BalanceCorrectionSettingsActivity;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.Lifecycle2;
import ru.dalretra.android.support.ProviderHost;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.support.checkers.AbstractChecker;
import ru.dalretra.android.support.checkers.AccountChecker;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Company;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.widget.DatePicker;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.InlineHolderLayout;
import ru.dalretra.android.widget.Spinner;
import ru.dalretra.android.widget.TextView;
import ru.dalretra.android.widget.VariantSelector;
import ru.dalretra.android.zenplugin.ZenPlugin;

/**
 * Generic editor for Account; setObject must run after onCreateView, because it writes into the
 * widget fields that onCreateView assigns.
 */
public class AccountEditFragment extends EditFragment<Account, AccountEditFragment.AccountFragmentArgs, Object> {
    /**
     * Type codes the type spinner can offer; position i in the spinner maps to index i here, so
     * the order must match basicAccountTypeNames().
     */
    private static final String[] basicAccountTypes = {
            "cash",
            "ccard",
            "checking",
            "deposit",
            "loan",
    };
    /**
     * Every type code the screen can show as a label; the first five equal basicAccountTypes and
     * the order must match allAccountTypeNames().
     */
    private static final String[] allAccountTypes = {
            "cash",
            "ccard",
            "checking",
            "deposit",
            "loan",
            "emoney",
            "debt",
    };

    /**
     * Types for which updateFormState hides the balance-correction row.
     */
    private static final HashSet debtLikeTypes = new HashSet<String>();
    /**
     * Interval codes by index: the deposit interval spinner uses these positions directly, the
     * loan spinner starts at "month", so its positions are shifted by one (see getPeriodInterval
     * and updateFormState).
     */
    private static final String[] intervalUnits = {
            "day",
            "month",
            "year",
    };

    static {
        debtLikeTypes.add("debt");
        debtLikeTypes.add("cash");
        debtLikeTypes.add("emoney");
    }

    /**
     * Registered at construction time, as the activity result API requires; a null result
     * (cancelled screen) leaves the account's correction type unchanged.
     */
    private final ActivityResultLauncher<Intent> balanceCorrectionLauncher =
            registerForActivityResult(new BalanceCorrectionSettingsActivity.SettingsResultContract(),
                    item -> {
                        if (item != null) {
                            objectTable.balanceCorrectionType = item;
                            updateBalanceCorrectionText();
                        }
                    }
            );

    protected EditText nameEdit;
    protected Spinner typeSpinner;
    protected EditText currencyLabel;

    protected VariantSelector companyInput;
    protected View separator1;
    protected View separator2;

    /**
     * Currency lid copied from the account in setObject and written back to objectTable.instrument
     * in trySave.
     */
    Long instrumentId = 0L;

    /**
     * Holds one SyncIdHolder per sync id, followed by the "plus" card as the last child; trySave
     * and the plus button both rely on the plus card being last.
     */
    protected InlineHolderLayout syncIdsLayout;

    protected CompoundButton smsSelector;
    protected CompoundButton inBalanceSelector;
    protected CompoundButton archivedSelector;
    protected CompoundButton privateSelector;
    protected CompoundButton savingsSelector;

    protected View syncIdHolderView;
    protected View privateAccountView;
    protected View smsOption;
    protected View savingsOption;

    protected View balanceCorrectionTypeView;
    protected TextView balanceCorrectionValueView;

    protected EditText balanceEdit;
    protected EditText creditLimitEdit;
    protected View creditLimitHolder;
    protected View loanDebitHolder;

    protected DatePicker startDatePicker;
    protected TextView startDateLabel;

    protected EditText percentEdit;
    protected Spinner paymentSpinner;
    protected View capitalizationHolder;
    protected SwitchCompat capitalizationSwitch;

    protected Spinner fromToAccountSpinner;
    protected Spinner payoffSpinner;
    protected ArrayAdapter accountAdapter;
    protected PeriodSection periodSection;
    protected TextView balanceLabel;
    /**
     * Index of the current type in basicAccountTypes, or in allAccountTypes when the type is not a
     * basic one; -1 when it is found in neither.
     */
    private Integer selectedTypeIndex = 0;
    /**
     * Set only by createObject, so it is true only when this fragment built the account itself.
     */
    private boolean isNewAccount;

    /**
     * Snapshot of the account as loaded, used by trySave to detect a change between editable and
     * non-editable balance kinds.
     */
    private Account originalAccount;

    /**
     * Company chosen in the company search or passed in the fragment args; null means no company,
     * and trySave stores its lid.
     */
    protected Company selectedCompany;

    /**
     * Linear scan using equals, so a null item returns -1 and a null array element throws; returns
     * the first match.
     */
    private static int indexOfString(String[] items, String item) {
        for (int i = 0; i < items.length; ++i) {
            if (items[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Localized labels in the same order as basicAccountTypes; built on each call, so they follow
     * the current locale resources.
     */
    private static String[] basicAccountTypeNames() {
        return new String[]{
                ZenUtils.getString2(R.string.accountType_cash),
                ZenUtils.getString2(R.string.accountType_ccard),
                ZenUtils.getString2(R.string.accountType_checking),
                ZenUtils.getString2(R.string.accountType_deposit),
                ZenUtils.getString2(R.string.accountType_loan)
        };
    }

    /**
     * Localized labels in the same order as allAccountTypes, used when the spinner shows a type it
     * cannot select.
     */
    private static String[] allAccountTypeNames() {
        return new String[]{
                ZenUtils.getString2(R.string.accountType_cash),
                ZenUtils.getString2(R.string.accountType_ccard),
                ZenUtils.getString2(R.string.accountType_checking),
                ZenUtils.getString2(R.string.accountType_deposit),
                ZenUtils.getString2(R.string.accountType_loan),
                ZenUtils.getString2(R.string.accountType_emoney),
                ZenUtils.getString2(R.string.accountType_debt)
        };
    }

    /**
     * Loan and deposit accounts do not show a directly editable balance; for them the balance
     * field shows the magnitude of startBalance instead.
     */
    private boolean isBalanceEditable(Account acc) {
        return !acc.isOfType("loan") && !acc.isOfType("deposit");
    }

    private void focusBalanceWithKeyboard() {
        // Sends a synthetic down/up tap at the view's origin so the field takes focus as if
        // touched, then requests the soft keyboard for it.
        nameEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        nameEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        showSoftKeyboard(nameEdit);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden holder takes no layout space.
     */
    private void setCreditLimitHolderVisible(boolean isVisible) {
        creditLimitHolder.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Balance and currency are enabled or disabled together; updateFormState first enables both,
     * then disables them for non-basic types other than emoney.
     */
    private void setCreditFieldsEnabled(boolean isEnabled) {
        balanceEdit.setEnabled(isEnabled);
        currencyLabel.setEnabled(isEnabled);
    }

    private void setOriginalAccount(Account sourceAccount) {
        // New or missing accounts keep no snapshot, so the original-type checks in trySave are
        // skipped for them.
        if (sourceAccount == null || sourceAccount.isNew()) {
            originalAccount = null;
        } else {
            // A separate copy, so later edits to objectTable do not change the snapshot.
            originalAccount = new Account();
            originalAccount.copyFrom(sourceAccount);
        }
    }

    /**
     * SMS, sync ids, company and their separator appear together; updateFormState hides them for
     * cash, emoney and debt.
     */
    private void setSyncSectionVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        smsOption.setVisibility(visibility);
        syncIdHolderView.setVisibility(visibility);
        companyInput.setVisibility(visibility);
        separator2.setVisibility(visibility);
    }

    /**
     * SHOW_IMPLICIT asks the input method to show itself without forcing it.
     */
    private static void showSoftKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected Account createObject() {
        // Marks the session as creating an account; setObject uses this flag to choose whether to
        // show the help card.
        Account account = new Account();
        isNewAccount = true;
        return account;
    }

    /**
     * Interest for the stored percent and term on the given amount. With capitalization it is a
     * flat product, for example 1000 at 12% over 6 months gives 1000 × 0.12 × 0.5 = 60; for a
     * "day" interval it stays zero. Without capitalization it adds up monthly interest on a
     * balance that drops in equal steps.
     */
    public BigDecimal calculateInterest(BigDecimal sum) {
        BigDecimal interest = BigDecimal.ZERO;

        // The float divisions make the BigDecimal factors carry float rounding error, so results
        // are not exact decimals.
        if (objectTable.capitalization) {
            if ("month".equals(objectTable.endDateOffsetInterval))
                interest = sum
                        .multiply(new BigDecimal(objectTable.percent / 100.0F))
                        .multiply(new BigDecimal(objectTable.endDateOffset / 12.0F));
            else if ("year".equals(objectTable.endDateOffsetInterval))
                interest = sum
                        .multiply(new BigDecimal(objectTable.percent / 100.0F))
                        .multiply(new BigDecimal(objectTable.endDateOffset.intValue()));
        } else {
            // Any interval other than "month" counts as years here, so 2 years gives 24 months; a
            // zero offset skips the loop and returns zero.
            final int months = "month".equals(objectTable.endDateOffsetInterval) ? objectTable.endDateOffset : (12 * objectTable.endDateOffset);
            for (int i = 0; i < months; i++) {
                // Balance at the start of month i. Example: sum 1200, 3 months, 12%: balances
                // 1200, 800 and 400 at 1% each give 12 + 8 + 4 = 24.
                double balance = sum.doubleValue() - sum.doubleValue() / (double) months * (double) i;
                interest = interest.add(new BigDecimal(balance * ((double) objectTable.percent / 100. / 12.)));
            }
        }

        return interest;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On this request and result code pair, the account is appended to the skipped list stored
        // for its plugin connection, and the connection is then detached from the account.
        if (requestCode == 2 && resultCode == 10) {
            ArrayList<Account> accounts = ZenPlugin.loadSkippedAccounts(objectTable.pluginConnection);
            // A missing stored list starts a new one, so the first skip still gets saved.
            if (accounts == null)
                accounts = new ArrayList<Account>();
            accounts.add(objectTable);
            ZenPlugin.storeSkippedAccounts(objectTable.pluginConnection, accounts);
            objectTable.pluginConnection = null;
        }
    }

    /**
     * Builds the adapter for the transfer-account spinner: a placeholder meaning "no transfer",
     * then cached accounts sorted by title. Ids in includedIds bypass the archive and owner
     * filters, and debt accounts are always excluded.
     */
    public ArrayAdapter createAccountAdapter(Set includedIds, boolean includeOtherUsers) {
        final ArrayList<Account> accounts = new ArrayList<Account>();
        // Placeholder whose id "emptyAccount" trySave checks to create a transaction on the
        // account itself instead of a transfer.
        final Account dummyAccount = new Account();
        dummyAccount.title = getString(R.string.editAccount_without_transfer);
        dummyAccount.id = "emptyAccount";
        accounts.add(dummyAccount);

        for (Account acc : (Collection<Account>) SessionCache.accounts.values()) {
            // accounts from includedIds skip the archive and ownership filters
            if (includedIds == null || !includedIds.contains(acc.id)) {
                if (acc.archive != null && acc.archive)
                    continue;
                // An account whose role is another user's lid belongs to someone else; it is kept
                // only when includeOtherUsers is true and it is not hidden.
                if (acc.role != null && !acc.role.equals(SessionCache.getCurrentUser().lid)) {
                    if (!includeOtherUsers)
                        continue;
                    if (acc.hidden != null && acc.hidden)
                        continue;
                }
            }
            if (acc.isOfType("debt"))
                continue;
            accounts.add(acc);
        }

        final Comparator comparator = new Comparator<Account>() {
            @Override
            public int compare(Account a, Account b) {
                return a.getDisplayTitle().compareToIgnoreCase(b.getDisplayTitle());
            }
        };
        // The accounts after the placeholder are sorted case-insensitively by display title, so
        // the placeholder stays first.
        Collections.sort(accounts.subList(1, accounts.size()), comparator);

        return new ArrayAdapter<Account>(ZenUtils.getAppContext(), R.layout.popup_list_item, accounts) {

            // Position lookup by id instead of object identity, so a different Account instance
            // with the same id is still found; a null argument returns -1.
            int positionOf(Account a) {
                if (a == null)
                    return -1;

                int index = -1;
                try {
                    // Binary search uses the title comparator over the whole list, placeholder
                    // included; a hit counts only if the ids also match, and any exception falls
                    // through to the linear scan.
                    int found = Collections.binarySearch(accounts, a, comparator);
                    if (found >= 0 && found < accounts.size() && accounts.get(found).id.equals(a.id))
                        index = found;
                } catch (Exception ignored) {
                }

                // Linear scan by id; it returns the first position whose id equals the argument's,
                // or -1.
                if (index < 0) { // fallback linear lookup
                    index = -1;
                    for (Account acc : accounts) {
                        ++index;
                        if (acc.id.equals(a.id))
                            return index;
                    }
                    return -1;
                }

                return index;
            }


            @Override
            public int getPosition(Account object) {
                return positionOf(object);
            }
        };
    }

    @Override
    public void setObject(Account entity) {
        // Runs the base binding first, then snapshots the account before any field below is
        // changed.
        super.setObject(entity);
        setOriginalAccount(entity);
        // A missing or non-positive currency falls back to the current user's currency, so
        // updateFormState always has an instrument to match.
        if (objectTable.instrument == null || objectTable.instrument <= 0) {
            objectTable.instrument = SessionCache.getCurrentUser().currency;
        }
        instrumentId = objectTable.instrument;
        // A company already chosen, for example one from initFragmentData, takes priority over the
        // account's stored company.
        if (selectedCompany == null)
            if (objectTable.company != null)
                selectedCompany = objectTable.getCompany();
        if (selectedCompany != null)
            companyInput.setText(selectedCompany.title);
        else
            companyInput.setText(null);

        // Only basic types and null can be changed in the spinner; other types, such as emoney or
        // debt, lock it, and debt also locks the name.
        if (objectTable.type == null || indexOfString(basicAccountTypes, objectTable.type) >= 0) {
            typeSpinner.setEnabled(true);
            typeSpinner.setClickable(true);
        } else {
            typeSpinner.setEnabled(false);
            typeSpinner.setClickable(false);
            if (objectTable.isOfType("debt"))
                nameEdit.setEnabled(false);
        }

        nameEdit.setText(objectTable.getDisplayTitle());
        // An empty name, as on a new account, gets focus and the keyboard after 200 ms, giving the
        // layout time to settle before the synthetic tap.
        if (nameEdit.getText().toString().isEmpty()) {
            AccountEditFragment fragment = this;
            new Handler().postDelayed(() -> fragment.focusBalanceWithKeyboard(), 200);
        }
        // The help card shows for a new account when at most two accounts are cached, or for an
        // unsaved credit card this fragment did not create.
        if (isNewAccount && SessionCache.accounts.size() <= 2
                || (!isNewAccount && objectTable.isOfType("ccard") && objectTable.isNew())) {
            final View helpView = ((ViewStub) getView().findViewById(R.id.edit_help)).inflate();
            ((TextView) helpView.findViewById(R.id.help_label)).setText(R.string.editAccount_creditLimitHelp);
            helpView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpView.setVisibility(View.GONE);
                }
            });
        }

        // Rebuilt from scratch on each bind, so holders from an earlier bind do not pile up; blank
        // sync ids are skipped.
        syncIdsLayout.removeAllViews();
        if (objectTable.syncIds != null) {
            for (String id : (Set<String>) objectTable.syncIds) {
                if (id == null || id.trim().length() == 0)
                    continue;
                final SyncIdHolder holder = (SyncIdHolder) BaseViewHolder2.createHolder(SyncIdHolder.class);
                holder.setSyncId(id);
                syncIdsLayout.addChild(holder);
            }
        }

        final View syncIdPlusButton = ZenUtils.inflateDetached(R.layout.syncid_card_plus);
        syncIdPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserts a hidden holder just before the plus card and opens the editor on it;
                // the holder stays hidden until the editor fills it.
                final SyncidEditor popupFragment = (SyncidEditor) BaseViewHolder2.getOrCreateHolder(SyncidEditor.class, null);
                final SyncIdHolder holder = (SyncIdHolder) BaseViewHolder2.getOrCreateHolder(SyncIdHolder.class, null);
                holder.getView().setVisibility(View.GONE);
                syncIdsLayout.addChildAt(holder, syncIdsLayout.getChildCount() - 1);
                popupFragment.setHolder(holder);
                ZenUtils.showPopupDialog(popupFragment);
            }
        });
        syncIdsLayout.addView(syncIdPlusButton);

        // Null flags default to checked, except archive, which defaults to unchecked.
        inBalanceSelector.setChecked(objectTable.inBalance != null ? objectTable.inBalance : true);
        smsSelector.setChecked(objectTable.enableSMS != null ? objectTable.enableSMS : true);
        archivedSelector.setChecked(objectTable.archive != null ? objectTable.archive : false);
        // The private switch appears only in multi-user sessions, for non-debt accounts that are
        // shared or owned by the current user; it is checked when a role is set.
        if (SessionCache.getUserMap().size() > 1 && !objectTable.isOfType("debt") && (objectTable.role == null || objectTable.role.equals(SessionCache.getCurrentUser().lid))) {
            privateAccountView.setVisibility(View.VISIBLE);
            privateSelector.setChecked(objectTable.role != null);
        } else
            privateAccountView.setVisibility(View.GONE);
        // Shows the correction setting, or REQUEST when none is stored.
        updateBalanceCorrectionText();


        // A zero or missing limit leaves the field empty rather than showing 0.
        if (objectTable.creditLimit == null || objectTable.creditLimit.signum() == 0) {
            creditLimitEdit.setText("");
        } else {
            // Rounds half up to two places, then drops trailing zeros: 12.345 gives 12.35, and
            // 12.50 gives 12.5.
            creditLimitEdit.setSum(objectTable.creditLimit.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros());
            creditLimitEdit.formatSumAsMoney();
        }

        updateBalanceView();

        // A missing start date shows today; it is stored only when a deposit or loan is saved.
        startDatePicker.setDate(objectTable.startDate != null ? objectTable.startDate : new Date());
        startDatePicker.setText(DateHelper.formatLongDate(objectTable.startDate != null ? objectTable.startDate : new Date()));
        percentEdit.setSum(objectTable.percent);
        accountAdapter = createAccountAdapter(null, false);
        fromToAccountSpinner.setAdapter(accountAdapter);
        capitalizationSwitch.setChecked(objectTable.capitalization != null ? objectTable.capitalization : false);
        // A zero or missing term shows an empty field.
        periodSection.offsetEdit.setText(String.valueOf(objectTable.endDateOffset == null || objectTable.endDateOffset == 0 ? "" : objectTable.endDateOffset));
        fromToAccountSpinner.setHint(objectTable.isOfType("deposit") ? getString(R.string.editAccount_transaction_to) : getString(R.string.editAccount_transaction_from));
        // Maps payoff fields to payment spinner positions, the reverse of trySave: month with step
        // 1 → 0, month with any other step → 1, year → 2, null interval with step 0 → the last
        // item; anything else stays 0.
        int position = 0;
        if ("month".equals(objectTable.payoffInterval))
            position = objectTable.payoffStep == 1 ? 0 : 1;
        else if ("year".equals(objectTable.payoffInterval))
            position = 2;
        else if (objectTable.payoffInterval == null
                && objectTable.payoffStep != null
                && objectTable.payoffStep == 0)
            position = paymentSpinner.getAdapter().getCount() - 1;
        paymentSpinner.setSelection(position);

        // A type override from the caller replaces the account type and its spinner label before
        // updateFormState redraws the form.
        AccountFragmentArgs arg = fragmentData;
        if (arg != null &&
                arg.typeOverride != null) {
            objectTable.type = arg.typeOverride;
            int index = indexOfString(allAccountTypes, arg.typeOverride);
            typeSpinner.setSelection(index);
            typeSpinner.setText(allAccountTypeNames()[index]);
        }
        // Runs last, so its visibility and label rules win over anything set earlier in this
        // method.
        updateFormState();
    }

    /**
     * The string array is indexed by the enum's ordinal, so its order must match the declaration
     * order of BalanceCorrectionType.
     */
    private void updateBalanceCorrectionText() {
        ru.dalretra.mobile.domain.model.entity.Account.BalanceCorrectionType balanceCorrectionName
                = ru.dalretra.mobile.domain.model.entity.Account.BalanceCorrectionType.Companion.parse(objectTable.balanceCorrectionType);
        // An unparsable or missing value shows as REQUEST.
        if (balanceCorrectionName == null) {
            balanceCorrectionName = ru.dalretra.mobile.domain.model.entity.Account.BalanceCorrectionType.REQUEST;
        }
        balanceCorrectionValueView.setText(getResources().getStringArray(R.array.correctionEventInfo_balanceCorrectionOption)[balanceCorrectionName.ordinal()]);
    }

    @Override
    public String getAnalyticsScreen() {
        // Screen name reported to analytics.
        return "Редактирование счета";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

        View view = inflater.inflate(R.layout.edit_account_fragment, viewGroup, false);

        nameEdit = (EditText) view.findViewById(R.id.text_label);

        balanceEdit = (EditText) view.findViewById(R.id.balance);
        // Shows money formatting when the field is not focused and a plain number while it is
        // edited; trySave switches fields back to number format before parsing.
        balanceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    balanceEdit.formatSumAsMoney();
                else
                    balanceEdit.formatSumAsNumber();
            }
        });

        creditLimitHolder = view.findViewById(R.id.credit_limit_holder);
        creditLimitEdit = (EditText) view.findViewById(R.id.credit_limit);
        creditLimitEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    creditLimitEdit.formatSumAsMoney();
                else
                    creditLimitEdit.formatSumAsNumber();
            }
        });

        typeSpinner = (Spinner) view.findViewById(R.id.type);
        typeSpinner.setEntries(basicAccountTypeNames());
        typeSpinner.setEventListener(new Spinner.OnSpinnerEventListener() {
            @Override
            public void onItemSelected(Spinner parent, int position) {
                // Reacts only to a real type change; the type is written to objectTable at once,
                // so updateFormState sees it.
                if (objectTable.type == null || !objectTable.type.equals(basicAccountTypes[position])) {
                    // Remembered before the change, so the balance field is reloaded only when the
                    // type moves between loan/deposit and the other types, which show different
                    // stored values.
                    final boolean isBalanceWasEditable = isBalanceEditable(objectTable);
                    objectTable.type = basicAccountTypes[position];
                    updateFormState();
                    if (isBalanceEditable(objectTable) != isBalanceWasEditable) {
                        updateBalanceView();
                    }
                }
            }

            @Override
            public void onClick(View parent) {
            }
        });

        companyInput = (VariantSelector) view.findViewById(R.id.company);
        // Clearing the field also clears the chosen company, so trySave stores no company.
        companyInput.setOnClearButtonClickListener(new com.rengwuxian.materialedittext.OnClearButtonClickListener() {
            @Override
            public void onClearButtonClicked(android.widget.EditText text) {
                selectedCompany = null;
                companyInput.setText(null);
            }
        });
        companyInput.setSearchable(new ProviderHost() {
            @Override
            public ContentProvider getProvider() {
                return new CompanyProvider();
            }

            @Override
            public void onSelected(Long localId) {
                // A null selection clears the company the same way the clear button does.
                if (localId == null) {
                    selectedCompany = null;
                    companyInput.setText(null);
                    return;
                }

                try {
                    // Loads the company by local id; only a not-found error is absorbed, by
                    // clearing the selection, and other errors propagate.
                    selectedCompany = new Company(localId);
                    companyInput.setText(selectedCompany.title);
                } catch (Exception e) {
                    // The table object's constructor throws ObjectNotFoundException through @SneakyThrows.
                    if (!(e instanceof ObjectTable.ObjectNotFoundException)) throw e;
                    selectedCompany = null;
                    companyInput.setText(null);
                }
            }

            @Override
            public void onReset() {

            }

            @Override
            public boolean onSearchRequested() {
                // Search is always allowed.
                return true;
            }
        });

        separator1 = view.findViewById(R.id.separator1);
        separator2 = view.findViewById(R.id.separator2);

        currencyLabel = (EditText) view.findViewById(R.id.currency_label);
        currencyLabel.setOnClickListener(new CurrencyPickerListener(this));
        syncIdHolderView = view.findViewById(R.id.syncid_holder);
        syncIdsLayout = (InlineHolderLayout) view.findViewById(R.id.syncids);
        syncIdsLayout.setChildEventListener(new SyncIdHolder.Listener() {
            @Override
            public void onItemClick(SyncIdHolder item) {
                final SyncidEditor popupFragment = new SyncidEditor();
                popupFragment.setHolder(item);
                ZenUtils.showPopupDialog(popupFragment);
            }

            @Override
            public boolean onItemLongClick(SyncIdHolder item) {
                return false;
            }

            @Override
            public boolean onItemTouch(SyncIdHolder item) {
                return false;
            }
        });
        smsOption = view.findViewById(R.id.sms_option);
        smsSelector = (CompoundButton) view.findViewById(R.id.sms_selector);
        archivedSelector = (CompoundButton) view.findViewById(R.id.archived_account_selector);
        inBalanceSelector = (CompoundButton) view.findViewById(R.id.inbalance_selector);
        privateSelector = (CompoundButton) view.findViewById(R.id.privateAccount_selector);
        privateAccountView = view.findViewById(R.id.privateAccount);

        balanceCorrectionTypeView = view.findViewById(R.id.balanceCorrectionTypeView);
        balanceCorrectionValueView = view.findViewById(R.id.tvBalanceCorrectionTypeValue);
        // Opens the correction settings with the account's current values; the result arrives in
        // balanceCorrectionLauncher.
        balanceCorrectionTypeView.setOnClickListener(view1 -> {
            Intent intent = BalanceCorrectionSettingsActivity.createIntent(getContext(), objectTable.id, objectTable.title, objectTable.balanceCorrectionType);
            balanceCorrectionLauncher.launch(intent);
        });

        loanDebitHolder = view.findViewById(R.id.loan_debit_holder);
        startDatePicker = (DatePicker) view.findViewById(R.id.start_date);
        percentEdit = (EditText) view.findViewById(R.id.percent);
        capitalizationHolder = view.findViewById(R.id.capitalization_holder);
        capitalizationSwitch = (SwitchCompat) capitalizationHolder.findViewById(R.id.capitalization_selector);
        fromToAccountSpinner = (Spinner) view.findViewById(R.id.from_to_account);
        payoffSpinner = (Spinner) view.findViewById(R.id.pay);
        // Loan payoff choices: position 0 (annuity) is saved as capitalization true, which makes
        // calculateInterest use the flat formula.
        payoffSpinner.setEntries(new String[]{
                ZenUtils.getString2(R.string.accountPayoffType_annuity),
                ZenUtils.getString2(R.string.accountPayoffType_differentiated)
        });
        startDateLabel = (TextView) view.findViewById(R.id.start_date_label);
        paymentSpinner = (Spinner) view.findViewById(R.id.payment);
        // The period views are wrapped together; any change to interval or term notifies the
        // listener.
        periodSection = new PeriodSection(view);
        periodSection.setListener(new RepeatEntriesUpdater(this));

        balanceLabel = (TextView) view.findViewById(R.id.balance_label);

        savingsOption = view.findViewById(R.id.savings_option);
        savingsSelector = (SwitchCompat) view.findViewById(R.id.savings_selector);

        return view;
    }

    /**
     * Interval code for the period spinner. With no adapter it keeps the stored interval, or
     * defaults to "month". For loans, position 0 becomes index 1, so loan positions map to "month"
     * and "year".
     */
    final String getPeriodInterval() {
        int index = periodSection.intervalSpinner.getAdapter() != null
                ? periodSection.intervalSpinner.getSelectedItemPosition()
                : -1;

        if (index < 0 && objectTable.endDateOffsetInterval != null) {
            return objectTable.endDateOffsetInterval;
        }

        if (index < 0) {
            index = 1;
        } else if (objectTable.isOfType("loan")) {
            index++;
        }

        return intervalUnits[index];
    }

    /**
     * Redraws type-dependent parts of the form from objectTable; called after binding and on each
     * type change, so it resets visibility from defaults each time.
     */
    protected void updateFormState() {
        ArrayList<Instrument> instruments = SessionCache.getSortedInstruments();
        if (instruments != null) {
            for (Instrument item : instruments) {
                // Unboxes objectTable.instrument, which setObject fills beforehand; the first
                // instrument with that lid gives the currency label.
                if (item.lid.longValue() == objectTable.instrument.longValue()) {
                    currencyLabel.setText(item.getLocalizedTitle());
                    break;
                }
            }
        }
        // Defaults before the type rules: balance enabled, credit limit hidden.
        setCreditFieldsEnabled(true);
        setCreditLimitHolderVisible(false);
        setSyncSectionVisible(!objectTable.isOfType("cash") && !objectTable.isOfType("emoney") && !objectTable.isOfType("debt"));
        if (!debtLikeTypes.contains(objectTable.type)) {
            balanceCorrectionTypeView.setVisibility(View.VISIBLE);
        } else {
            balanceCorrectionTypeView.setVisibility(View.GONE);
        }

        if (objectTable.type != null) {
            selectedTypeIndex = indexOfString(basicAccountTypes, objectTable.type);
            if (selectedTypeIndex > -1) {
                typeSpinner.setEnabled(true);
                typeSpinner.setSelection(selectedTypeIndex);
                // Indexes 1 and 2 are ccard and checking in basicAccountTypes; only these show the
                // credit limit.
                if (selectedTypeIndex > 0 && selectedTypeIndex < 3) {
                    setCreditLimitHolderVisible(true);
                }
            } else {
                // A type outside the basic list disables the spinner and shows its label from the
                // full list; emoney keeps balance editing, while debt and unknown types disable
                // balance and currency.
                typeSpinner.setEnabled(false);
                selectedTypeIndex = indexOfString(allAccountTypes, objectTable.type);
                if (selectedTypeIndex > -1) {
                    typeSpinner.setText(allAccountTypeNames()[selectedTypeIndex]);
                    // debt, emoney
                    if (!objectTable.type.equals("emoney")) {
                        setCreditFieldsEnabled(false);
                    }
                } else {
                    setCreditFieldsEnabled(false);
                }
            }

        } else {
            typeSpinner.setEnabled(true);
            typeSpinner.setSelection(0);
        }

        ((View) archivedSelector.getParent().getParent()).setVisibility(objectTable.isOfType("debt") ? View.GONE : View.VISIBLE);
        separator1.setVisibility(objectTable.isOfType("debt") ? View.GONE : View.VISIBLE);

        balanceLabel.setText(getString(R.string.editAccount_currentBalance));
        ((View) balanceEdit.getParent()).setVisibility(objectTable.isOfType("debt") ? View.GONE : View.VISIBLE);


        // Deposit and loan show the term, start date, amount label and transfer spinner; the
        // transfer spinner appears only for unsaved accounts, since only new ones create an
        // opening transaction.
        if (objectTable.isOfType("deposit") || objectTable.isOfType("loan")) {
            // A missing or unknown interval gives -1. Deposits then default to month (1); loans
            // use max(index - 1, 0), so month → 0, year → 1, and day or unknown → 0.
            final int intervalIndex = indexOfString(intervalUnits, objectTable.endDateOffsetInterval);
            String[] labels;
            int index;

            if (objectTable.isOfType("deposit")) {
                labels = new String[]{
                        ZenUtils.getString2(R.string.interval_day_short),
                        ZenUtils.getString2(R.string.interval_month_short),
                        ZenUtils.getString2(R.string.interval_year_short),
                };
                index = (intervalIndex < 0) ? 1 : intervalIndex;
            } else {
                labels = new String[]{
                        ZenUtils.getString2(R.string.interval_month_short),
                        ZenUtils.getString2(R.string.interval_year_short)
                };
                index = Math.max(intervalIndex - 1, 0);
            }

            periodSection.intervalSpinner.setEntries(labels);
            periodSection.intervalSpinner.setSelection(index);

            periodSection.periodLabel.setText(objectTable.isOfType("deposit") ? getString(R.string.editAccount_period_deposit) : getString(R.string.editAccount_period_loan));

            // строка "начало"
            ((View) startDateLabel.getParent()).setVisibility(View.VISIBLE);

            balanceLabel.setText(getString(R.string.editAccount_sum));

            // строка "когда"
            startDateLabel.setText(getString(objectTable.isOfType("deposit") ? R.string.editAccount_date_of_opening : R.string.editAccount_date_of_receiving));

            // способ погашения
            payoffSpinner.setVisibility(objectTable.isOfType("loan") ? View.VISIBLE : View.GONE);
            paymentSpinner.setVisibility(objectTable.isOfType("deposit") ? View.VISIBLE : View.GONE);
            capitalizationHolder.setVisibility(objectTable.isOfType("deposit") ? View.VISIBLE : View.GONE);


            // "списывать с" "зачислять на"
            fromToAccountSpinner.setHint(getString(objectTable.isOfType("deposit") ? R.string.editAccount_transaction_from : R.string.editAccount_transaction_to));
            fromToAccountSpinner.setVisibility(objectTable.isNew() ? View.VISIBLE : View.GONE);

            loanDebitHolder.setVisibility(View.VISIBLE);
        } else {
            // строка "начало"
            ((View) startDateLabel.getParent()).setVisibility(View.GONE);
            loanDebitHolder.setVisibility(View.GONE);
        }

        // The savings switch is offered only for cash, ccard and checking accounts.
        savingsOption.setVisibility(objectTable.isOfType("cash") || objectTable.isOfType("ccard") || objectTable.isOfType("checking") ? View.VISIBLE : View.GONE);
        savingsSelector.setChecked(objectTable.savings != null ? objectTable.savings : false);
    }

    /**
     * Fills the balance field: the current balance for editable types, or the magnitude of
     * startBalance for loan and deposit. A zero or null value leaves it empty, and values are
     * rounded half up to two places.
     */
    private void updateBalanceView() {
        final BigDecimal balance = isBalanceEditable(objectTable)
                ? objectTable.balance
                : (objectTable.startBalance == null ? null : objectTable.startBalance.abs());
        if (balance == null || balance.signum() == 0) {
            balanceEdit.setText("");
        } else {
            balanceEdit.setSum(balance.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros());
            balanceEdit.formatSumAsMoney();
        }
    }

    @Override
    protected void confirmDelete() {
        // Debt accounts cannot be deleted here; updateDeleteVisibility also hides the menu item
        // for them.
        if (objectTable.isOfType("debt")) {
            return;
        }
        ZenUtils.showConfirmDialog(0, R.string.account_delete, new Lifecycle2() {
            @Override
            public void start() {

            }

            @Override
            public void stop() {
                // Deletion runs in stop(); on success a toast is shown and the screen closes, on
                // failure a generic warning is shown and the screen stays open.
                objectTable.deleteWithCallback(new QueuedCallback() {
                    @Override
                    public void onError(Throwable e) {
                        ZenUtils.showWarningRes(R.string.error_common);
                    }

                    @Override
                    public void onResult(Object... params) {
                        ZenUtils.showToast(R.string.account_deleted);
                        finishEditing();
                    }
                });
            }
        });
    }

    @Override
    protected void updateDeleteVisibility() {
        if (deleteMenuItem != null) {
            // Hidden for unsaved accounts, debt accounts, or when no entity is bound yet.
            deleteMenuItem.setVisible(objectTable != null && !objectTable.isNew() && !objectTable.isOfType("debt"));
        }
    }

    @Override
    protected void initFragmentData() {
        // Arguments arrive as a sticky event on the app event bus; companyInput must already
        // exist, so this runs after onCreateView.
        AccountFragmentArgs fragmentData = DalreTra.getEventBus().getStickyEvent(AccountFragmentArgs.class);
        if (fragmentData != null && fragmentData.objectTable != null) {
            if (fragmentData.company != null) {
                // A non-blank sync id from the caller turns SMS on and is attached to the passed
                // account, but only when a company is passed as well.
                if (fragmentData.syncId != null && fragmentData.syncId.trim().length() > 0) {
                    ((Account) fragmentData.objectTable).enableSMS = true;
                    ((Account) fragmentData.objectTable).addSyncId(fragmentData.syncId);
                }
                selectedCompany = fragmentData.company;
                companyInput.setText(selectedCompany.title);
            }
        } else {
            if (fragmentData != null && fragmentData.company != null) {
                selectedCompany = fragmentData.company;
                companyInput.setText(selectedCompany.title);
            }
        }


        // Called last, so the account in the args already carries the added sync id when the base
        // class uses it.
        super.initFragmentData();
    }

    @Override
    protected void trySave() {
        ZenUtils.hideSoftInput(getView());
        // Fields must hold plain numbers before parsing; the money format is restored on each
        // early return.
        creditLimitEdit.formatSumAsNumber();
        creditLimitEdit.formatSumAsNumber();
        // Debt accounts keep their stored title, since their name field is locked.
        if (!objectTable.isOfType("debt"))
            objectTable.title = String.valueOf(nameEdit.getText());
        objectTable.instrument = instrumentId;

        // The role is changed only when the private option was shown; otherwise the stored owner
        // stays.
        if (privateAccountView.getVisibility() == View.VISIBLE)
            objectTable.role = privateSelector.isChecked() ? SessionCache.getCurrentUser().lid : null;
        // Only unsaved accounts take their type from the spinner, so an existing account never
        // changes type here.
        if (objectTable.isNew()) {
            objectTable.type = basicAccountTypes[typeSpinner.getSelectedItemPosition()];
        }
        try {
            objectTable.creditLimit = ZenUtils.parseLocalizedDecimal(creditLimitEdit.getText().toString());
            // A negative limit stops the save; an unparsable one is stored as null.
            if (objectTable.creditLimit.compareTo(BigDecimal.ZERO) == -1) {
                creditLimitEdit.formatSumAsMoney();
                balanceEdit.formatSumAsMoney();
                ZenUtils.showWarningRes(R.string.editAccount_creditLimitMustBePositive);
                return;
            }
        } catch (NumberFormatException e) {
            objectTable.creditLimit = null;
        }

        objectTable.inBalance = inBalanceSelector.isChecked();
        objectTable.archive = archivedSelector.isChecked();

        final AccountChecker checker = new AccountChecker();
        try {
            checker.validate(objectTable);
        } catch (AbstractChecker.CheckFailed exc) {
            // Only blocking check failures stop the save, and the offending field is focused when
            // the failure names one.
            if (exc.isBlocking()) {
                final Integer fieldId = exc.getFieldId();
                if (fieldId != null)
                    ZenUtils.showKeyboardOnFocus(getView().findViewById(fieldId));

                creditLimitEdit.formatSumAsMoney();
                balanceEdit.formatSumAsMoney();
                ZenUtils.showWarningRes(exc.getMessageId());
                return;
            }
        }

        if (objectTable.isOfType("deposit") || objectTable.isOfType("loan")) {
            // The start date is written only for deposits and loans; an unset picker means today.
            objectTable.startDate = startDatePicker.getDate() != null ? startDatePicker.getDate().getTime() : new Date();

            try {
                objectTable.percent = percentEdit.getSum().floatValue();
                // The percent must lie in 0–100 inclusive; a missing or bad value lands in the
                // same catch block.
                if (objectTable.percent < 0 || objectTable.percent > 100)
                    throw new Exception();
            } catch (Exception e) {
                creditLimitEdit.formatSumAsMoney();
                balanceEdit.formatSumAsMoney();
                ZenUtils.showWarningRes(R.string.enter_enterPercents);
                return;
            }

            try {
                objectTable.endDateOffset = Integer.valueOf(periodSection.offsetEdit.getText().toString());
                // The term must be a whole number of at least 1, so an empty or zero field stops
                // the save.
                if (objectTable.endDateOffset < 1)
                    throw new Exception();
            } catch (Exception e) {
                creditLimitEdit.formatSumAsMoney();
                balanceEdit.formatSumAsMoney();
                ZenUtils.showWarningRes(R.string.enter_enterInterval);
                return;
            }

            objectTable.endDateOffsetInterval = getPeriodInterval();

            if (objectTable.isOfType("deposit")) {
                // Reverse of the mapping in setObject: last position → no payout interval with
                // step 0; 0 → monthly; 1 → every 3 months; 2 → yearly.
                if (paymentSpinner.getSelectedItemPosition() == paymentSpinner.getAdapter().getCount() - 1) {
                    objectTable.payoffInterval = null;
                    objectTable.payoffStep = 0;
                } else if (paymentSpinner.getSelectedItemPosition() == 0) {
                    objectTable.payoffInterval = "month";
                    objectTable.payoffStep = 1;
                } else if (paymentSpinner.getSelectedItemPosition() == 1) {
                    objectTable.payoffInterval = "month";
                    objectTable.payoffStep = 3;
                } else if (paymentSpinner.getSelectedItemPosition() == 2) {
                    objectTable.payoffInterval = "year";
                    objectTable.payoffStep = 1;
                }
                objectTable.capitalization = capitalizationSwitch.isChecked();
            } else {
                // Loans are always paid monthly; the payoff spinner's annuity choice (position 0)
                // is stored in the capitalization flag.
                objectTable.payoffInterval = "month";
                objectTable.payoffStep = 1;
                objectTable.capitalization = payoffSpinner.getSelectedItemPosition() == 0;
            }
        } else {
            // Other types keep no term interval.
            objectTable.endDateOffsetInterval = null;
        }
        objectTable.savings = savingsSelector.isChecked();

        // initialBalance drives the opening transaction; zero means none is created.
        // accountOverride is the principal credited to the target account for loans.
        BigDecimal initialBalance = BigDecimal.ZERO;
        BigDecimal accountOverride = null;
        balanceEdit.formatSumAsNumber();
        if (objectTable.isOfType("deposit") || objectTable.isOfType("loan")) {
            // The amount is stored as a positive startBalance whatever sign was typed.
            objectTable.startBalance = ZenUtils.parseLocalizedDecimal(balanceEdit.getText().toString()).abs();
            if (objectTable.isNew()) {
                objectTable.balance = BigDecimal.ZERO;
                // New loan: the opening value is minus principal minus interest. Example: 1200 at
                // 12% over 3 differentiated months gives -1200 - 24 = -1224, and 1200 is credited
                // to the chosen account.
                if (objectTable.isOfType("loan")) {
                    // первоначальный баланс равен -сумма
                    initialBalance = objectTable.startBalance.negate();
                    // минус начисленные проценты
                    initialBalance = initialBalance.subtract(calculateInterest(objectTable.startBalance));
                    // создаем трансфер размера объявленной суммы
                    accountOverride = objectTable.startBalance;
                } else {
                    // первоначальный баланс равен сумме
                    initialBalance = objectTable.startBalance;
                }
            } else {
                // An existing deposit or loan whose saved type had an editable balance moves its
                // old start balance into the opening amount and takes it off the current balance.
                if (originalAccount != null && isBalanceEditable(originalAccount) && originalAccount.startBalance != null) {
                    initialBalance = originalAccount.startBalance;
                    objectTable.balance = objectTable.balance.subtract(initialBalance);
                }
            }
        } else {
            // Other types take the typed value as the new current balance.
            BigDecimal newBalance = ZenUtils.parseLocalizedDecimal(balanceEdit.getText().toString());
            if (objectTable.isNew()) {
                objectTable.balance = newBalance;
                objectTable.startBalance = newBalance;
            } else {
                // When the saved type was loan or deposit, the old start balance is dropped before
                // the delta is applied.
                if (originalAccount != null && !isBalanceEditable(originalAccount)) {
                    objectTable.startBalance = BigDecimal.ZERO;
                }
                if (objectTable.balance == null) {
                    objectTable.balance = BigDecimal.ZERO;
                }
                // Shifts startBalance by the same amount as the balance. Example: balance 100,
                // start 20, typed 150 gives delta 50, start 70, balance 150.
                if (!objectTable.balance.equals(newBalance)) {
                    BigDecimal delta = newBalance.subtract(objectTable.balance);
                    if (objectTable.startBalance != null) {
                        objectTable.startBalance = objectTable.startBalance.add(delta);
                    } else {
                        objectTable.startBalance = delta;
                    }
                    objectTable.balance = newBalance;
                }
            }
        }

        // Captured before saving, because a saved account is no longer new when the callback runs.
        final boolean wasNew = objectTable.isNew();
        final BigDecimal initialAmount = initialBalance;
        final BigDecimal overrideAmount = accountOverride;
        final QueuedCallback callback = new QueuedCallback() {
            @Override
            public void onError(Throwable error) {
                DalreTra.reportError(error);
                ZenUtils.showWarningRes(R.string.error_common);
            }

            @Override
            public void onResult(Object... params) {
                ZenUtils.showToast(R.string.account_saved);
                if (wasNew)
                    Analytics.getInstance().logFirebaseEvent("account_created", null);
                if (fragmentData != null && fragmentData.callback != null) {
                    fragmentData.callback.onSaved(objectTable);
                }
                // No opening transaction when the caller asked to skip it, when the amount is
                // zero, or for types other than deposit and loan.
                if ((fragmentData != null && fragmentData.skipBalanceUpdate)
                        || initialAmount.equals(BigDecimal.ZERO)
                        || (!objectTable.isOfType("deposit") && !objectTable.isOfType("loan"))) {
                    finishEditing();
                    return;
                }

                final Account fromToAccount = (Account) fromToAccountSpinner.getAdapter().getItem(fromToAccountSpinner.getSelectedItemPosition());
                final Transaction tr = new Transaction();
                final BigDecimal testSum = initialAmount.abs();
                // With no transfer account, the transaction is recorded on the account itself with
                // the positive side filled by sign, the epoch date and source "api".
                if ("emptyAccount".equals(fromToAccount.id)) {
                    tr.incomeAccount = objectTable.id;
                    tr.outcomeAccount = objectTable.id;
                    tr.income = initialAmount.signum() > 0 ? testSum : BigDecimal.ZERO;
                    tr.outcome = initialAmount.signum() >= 0 ? BigDecimal.ZERO : testSum;
                    tr.date = new Date(0);
                    tr.source = "api";
                }
                else {
                    // Deposits move money from the chosen account into the deposit; loans move it
                    // from the loan to the chosen account. The chosen account's side is converted
                    // to its currency.
                    tr.outcomeAccount = objectTable.isOfType("deposit") ? fromToAccount.id : objectTable.id;
                    tr.incomeAccount = !objectTable.isOfType("deposit") ? fromToAccount.id : objectTable.id;
                    tr.outcome = objectTable.isOfType("deposit") ?
                            Instrument.convertAmount(testSum, objectTable.instrument, fromToAccount.instrument)
                            : testSum;
                    if (!objectTable.isOfType("deposit")) {
                        // For a loan the credit to the chosen account is the principal alone.
                        // Example: 1224 leaves the loan and 1200 arrives.
                        if (overrideAmount != null) {
                            tr.income = Instrument.convertAmount(overrideAmount, objectTable.instrument, fromToAccount.instrument);
                        } else {
                            tr.income = Instrument.convertAmount(testSum, objectTable.instrument, fromToAccount.instrument);
                        }
                    } else {
                        tr.income = testSum;
                    }
                    tr.date = new Date();
                }

                // The screen closes whether or not the transaction saves; balances are updated
                // only after a successful save.
                tr.saveInBackgroundWithCallback(new QueuedCallback() {
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        ZenUtils.showMessage(null, AccountEditFragment.this.getString(R.string.error_common));
                        finishEditing();
                    }

                    @Override
                    public void onResult(Object... params) {
                        Account.updateBalances(tr, false, false);
                        finishEditing();
                    }
                });
            }
        };

        // check necessary info in fields
        if (!objectTable.type.equals("cash") && selectedCompany == null && syncIdsLayout.getChildCount() > 1) {
            ZenUtils.showConfirmDialog(R.string.editAccount_noCompany, R.string.editAccount_noCompanyButSyncId, new Lifecycle2() {
                @Override
                public void start() {
                }

                @Override
                public void stop() {
                    // After the dialog, all sync data and the company are cleared before the same
                    // save-or-return step as below.
                    syncIdsLayout.removeAllViews();
                    objectTable.company = null;
                    objectTable.enableSMS = false;
                    objectTable.syncIds = null;
                    if (fragmentData.shouldRestore) {
                        objectTable.saveInBackgroundWithCallback(callback);
                    } else {
                        fragmentData.callback.onSaved(objectTable);
                        finishEditing();
                    }
                }
            });
            return;
        }

        // Cash accounts carry no company, credit limit, SMS or sync ids.
        if (objectTable.type.equals("cash")) {
            objectTable.company = null;
            objectTable.creditLimit = null;
            objectTable.enableSMS = false;
            objectTable.syncIds = null;
        } else {
            objectTable.company = selectedCompany == null ? null : selectedCompany.lid;
            objectTable.syncIds = null;
            // Stops before the last child, which is the plus card; each holder's first child shows
            // the sync id text.
            for (int i = 0; i < syncIdsLayout.getChildCount() - 1; i++) {
                objectTable.addSyncId(((TextView) ((LinearLayout) syncIdsLayout.getChildAt(i)).getChildAt(0)).getText().toString());
            }
            // SMS is saved as enabled only when the option was shown and switched on.
            if (smsOption.getVisibility() == View.VISIBLE)
                objectTable.enableSMS = smsSelector.isChecked();
            else
                objectTable.enableSMS = false;
        }

        // With shouldRestore the account is saved here and the callback follows up; otherwise it
        // is passed to the caller unsaved and the screen closes.
        if (fragmentData.shouldRestore) {
            objectTable.saveInBackgroundWithCallback(callback);
        } else {
            fragmentData.callback.onSaved(objectTable);
            finishEditing();
        }
    }

    /**
     * Term input for deposits and loans: a label, an interval spinner and a number field, which
     * notify one listener when changed.
     */
    class PeriodSection {
        public final TextView periodLabel;
        public final Spinner intervalSpinner;
        public final EditText offsetEdit;
        private PeriodListener listener;

        PeriodSection(View view) {
            periodLabel = (TextView) view.findViewById(R.id.period_label);
            intervalSpinner = (Spinner) view.findViewById(R.id.interval);
            offsetEdit = (EditText) view.findViewById(R.id.offset);
            intervalSpinner.setEventListener(new Spinner.OnSpinnerEventListener() {
                @Override
                public void onItemSelected(Spinner parent, int position) {
                    // The listener is dereferenced directly, so it must be set before the first
                    // change; onCreateView sets it right after construction.
                    listener.onChanged();
                }

                @Override
                public void onClick(View view) {

                }
            });
            offsetEdit.setOnSumChangedListener(new EditText.OnSumChangedListener() {
                @Override
                public void onSumChanged(BigDecimal oldSum, BigDecimal newSum) {
                    listener.onChanged();
                }
            });
        }

        /**
         * Returns 0 for an empty or unparsable term.
         */
        public int getOffset() {
            try {
                return Integer.valueOf(offsetEdit.getText().toString());
            } catch (Exception e) {
                return 0;
            }
        }

        public void setListener(PeriodListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Callback for term changes, notified by PeriodSection.
     */
    public abstract class PeriodListener {
        public abstract void onChanged();
    }

    /**
     * Arguments for this screen, read as a sticky event: typeOverride sets the type in setObject,
     * skipBalanceUpdate turns off the opening transaction, and company with syncId are applied in
     * initFragmentData.
     */
    public static class AccountFragmentArgs extends EditFragmentData {
        public String typeOverride;
        public boolean skipBalanceUpdate;
        public Company company;
        public String syncId;
    }
}
