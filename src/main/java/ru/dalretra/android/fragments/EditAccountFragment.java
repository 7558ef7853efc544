/*
 * Edits one Account through a form: onCreateView binds the widgets and wires their listeners,
 * setObject copies the account's fields into them, and updateView shows, hides and enables groups
 * of widgets by account type. save reads the widgets back into the account and validates it with
 * AccountChecker. It then either persists the account with a callback or hands it to the event
 * delegate, and for deposits and loans with a nonzero sum it may also record an opening
 * transaction. The type spinner writes mObject.type and calls updateView, so setObject must run
 * after onCreateView has assigned the widget fields. The period spinner and offset field rebuild
 * the payoff choices in mPaymentView, and save maps those positions back to payoffInterval and
 * payoffStep.
 */
package ru.dalretra.android.fragments;

import android.content.ContentProvider;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.rengwuxian.materialedittext.OnClearButtonClickListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.adapters.InstrumentsAdapter;
import ru.dalretra.android.analytic.Analytics;
import ru.dalretra.android.holders.ViewHolder;
import ru.dalretra.android.holders.list.SyncIdHolder;
import ru.dalretra.android.holders.popup.SyncidEditor;
import ru.dalretra.android.providers.CompanySuggestProvider;
import ru.dalretra.android.support.Callback;
import ru.dalretra.android.support.ConfirmListener;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.Searchable;
import ru.dalretra.android.support.ZenDate;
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

public class EditAccountFragment extends EditFragment<Account, EditAccountFragment.EditEvent, EditAccountFragment.SaveEvent> {

    /**
     * Id of the placeholder "without transfer" entry built by getUserAccounts; save compares the
     * chosen account against it to decide whether the opening transaction touches only this
     * account.
     */
    private static final String EMPTY_ACCOUNT_ID = "emptyAccount";
    /**
     * Types offered by the type spinner, indexed by spinner position; save reads mTypePicker's
     * position into this array, and updateView shows the credit limit only for positions 1 and 2
     * (ccard, checking).
     */
    private static final String[] EDITABLE_TYPES = new String[]{"cash", "ccard", "checking", "deposit", "loan"};
    /**
     * Every type with a display label; updateView takes the label for a non-editable type from
     * R.array.editAccount_types at the same index, so both lists must keep the same order.
     */
    private static final String[] TYPES = new String[]{"cash", "ccard", "checking", "deposit", "loan", "emoney", "debt"};
    /**
     * Values of the period interval spinner by position; getInterval and save index it with the
     * selected position, and setObject looks up the stored interval in it.
     */
    private static final String[] INTERVALS = new String[]{"month", "year"};
    protected EditText mTitleInput;
    protected EditText mBalanceInput;
    protected EditText mCreditLimitInput;
    protected View mCreditLimitView;
    protected Spinner mTypePicker;
    protected VariantSelector mCompanyPicker;
    protected Spinner mCurrencyPicker;
    protected InlineHolderLayout<SyncIdHolder> mSyncIdLayout;
    protected CompoundButton mEnableSmsCheckBox;
    protected CompoundButton mIsArchivedCheckBox;
    protected CompoundButton mInBalanceCheckBox;
    protected CompoundButton mPrivateAccountCheckBox;
    protected View mPrivateAccountView;
    protected View mCapitalizationHolder;
    protected androidx.appcompat.widget.SwitchCompat mCapitalizationSwitch;
    protected InstrumentsAdapter mInstrumentsAdapter;
    protected CompoundButton mIsSavingsCheckBox;
    protected View mEnableSmsView;
    protected View mSyncIdView;
    protected TextView mCurrentBalanceLabel;
    protected CompoundButton mEnableCorrectionCheckBox;
    protected View mEnableCorrectionView;
    protected View mIsSavingsView;

    protected View mSeparator1;
    protected View mSeparator2;

    protected View mLoanDebitView;

    protected TextView mStartDateLabel;
    protected EditText mPercentView;
    protected DatePicker mStartDatePicker;
    protected ArrayAdapter<Account> mAccountsAdapter;
    protected Spinner mFromToAccount;
    protected Spinner mPayView;
    protected Spinner mPaymentView;
    protected PeriodViewHolder mPeriodViewHolder;
    protected Company mCompany;
    /**
     * Set only by createObject, so it is true when the form was opened on a freshly created
     * Account; setObject uses it to decide whether to show the help card.
     */
    private boolean mCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it already exists when onCreateView attaches it to mCurrencyPicker and
        // when updateView asks it for the currency position.
        mInstrumentsAdapter = new InstrumentsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_account_fragment, container, false);

        mTitleInput = (EditText) view.findViewById(R.id.text_label);
        mBalanceInput = (EditText) view.findViewById(R.id.balance);
        // While the field has focus it shows a plain number for editing; when focus leaves it
        // switches back to the formatted money display.
        mBalanceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mBalanceInput.setSumInMoneyFormat();
                } else {
                    mBalanceInput.setSumInNumericFormat();
                }
            }
        });
        mCreditLimitView = view.findViewById(R.id.credit_limit_holder);
        mCreditLimitInput = (EditText) view.findViewById(R.id.credit_limit);
        // Same focus behaviour as the balance field: raw number while editing, money format
        // otherwise.
        mCreditLimitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mCreditLimitInput.setSumInMoneyFormat();
                } else {
                    mCreditLimitInput.setSumInNumericFormat();
                }
            }
        });
        mTypePicker = (Spinner) view.findViewById(R.id.type);
        mTypePicker.setEventListener(new Spinner.EventListener() {
            @Override
            public void onItemSelected(Spinner view, int position) {
                // check to avoid loop
                if (mObject.type == null || !mObject.type.equals(EDITABLE_TYPES[position])) {
                    mObject.type = EDITABLE_TYPES[position];
                    // Rebuilds visibility, the credit limit row and the SMS rows for the newly
                    // chosen type.
                    updateView();
                }
            }

            @Override
            public void onClick(View view) {
                // nop
            }
        });

        mCompanyPicker = (VariantSelector) view.findViewById(R.id.company);
        // Clearing the field also drops the selected company, so save will store no company and
        // may ask about orphaned sync ids.
        mCompanyPicker.setOnClearButtonClickListener(new OnClearButtonClickListener() {
            @Override
            public void onClearButtonClicked(android.widget.EditText edit) {
                mCompany = null;
                mCompanyPicker.setText(null);
            }
        });
        mCompanyPicker.setSearchable(new Searchable() {
            @Override
            public boolean onSearchRequested() {
                return true;
            }

            @Override
            public ContentProvider getSuggestProvider() {
                return new CompanySuggestProvider();
            }

            @Override
            public void onSearchSelect(Long itemId) {
                // A null id, or an id for which no Company can be built, clears both mCompany and
                // the text, so the field never shows a company that mCompany does not hold.
                if (itemId == null) {
                    mCompany = null;
                    mCompanyPicker.setText(null);
                } else {
                    try {
                        mCompany = new Company(itemId);
                        mCompanyPicker.setText(mCompany.title);
                    } catch (ObjectTable.ObjectNotFoundException e) {
                        mCompany = null;
                        mCompanyPicker.setText(null);
                    }
                }
            }

            @Override
            public void onSearchDismiss() {
            }
        });
        mSeparator1 = view.findViewById(R.id.separator1);
        mSeparator2 = view.findViewById(R.id.separator2);
        mCurrencyPicker = (Spinner) view.findViewById(R.id.instrument);
        mCurrencyPicker.setAdapter(mInstrumentsAdapter);
        mSyncIdView = view.findViewById(R.id.syncid_holder);
        // Children are sync id cards; setObject always appends a "plus" view after them, so the
        // cards sit at indices 0 to childCount - 2 and save reads exactly that range.
        mSyncIdLayout = (InlineHolderLayout<SyncIdHolder>) view.findViewById(R.id.syncids);
        mSyncIdLayout.setChildEventListener(new SyncIdHolder.EventListener() {
            @Override
            public boolean onDown(SyncIdHolder holder) {
                return false;
            }

            @Override
            public boolean onUp(SyncIdHolder holder) {
                return false;
            }

            @Override
            public void onItemClick(SyncIdHolder holder) {
                // Tapping a card opens an editor dialog linked to that same holder, so edits land
                // in the card that save later reads.
                SyncidEditor sed = new SyncidEditor();
                sed.link(holder);
                ZenUtils.dialog(sed);
            }

            @Override
            public boolean onItemLongClick(SyncIdHolder holder) {
                return false;
            }
        });
        mEnableSmsView = view.findViewById(R.id.sms_option);
        mEnableSmsCheckBox = (CompoundButton) view.findViewById(R.id.sms_selector);
        mIsArchivedCheckBox = (CompoundButton) view.findViewById(R.id.archived_account_selector);
        mEnableCorrectionView = view.findViewById(R.id.sms_enableCorrection);
        mEnableCorrectionCheckBox = (CompoundButton) view.findViewById(R.id.sms_correction_selector);
        mEnableSmsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The correction box follows the SMS box, checked together and cleared together;
                // the correction row is shown only while the SMS box itself is visible and
                // checked.
                if (isChecked) {
                    mEnableCorrectionCheckBox.setChecked(true);
                } else {
                    mEnableCorrectionCheckBox.setChecked(false);
                }
                mEnableCorrectionView.setVisibility(mEnableSmsCheckBox.getVisibility() == View.VISIBLE && isChecked ? View.VISIBLE : View.GONE);
            }
        });
        mInBalanceCheckBox = (CompoundButton) view.findViewById(R.id.inbalance_selector);
        mPrivateAccountCheckBox = (CompoundButton) view.findViewById(R.id.privateAccount_selector);
        mPrivateAccountView = view.findViewById(R.id.privateAccount);

        mLoanDebitView = view.findViewById(R.id.loan_debit_holder);

        mStartDatePicker = (DatePicker) view.findViewById(R.id.start_date);

        mPercentView = (EditText) view.findViewById(R.id.percent);
        mCapitalizationHolder = view.findViewById(R.id.capitalization_holder);
        mCapitalizationSwitch = (SwitchCompat) mCapitalizationHolder.findViewById(R.id.capitalization_selector);
        mFromToAccount = (Spinner) view.findViewById(R.id.from_to_account);

        mPayView = (Spinner) view.findViewById(R.id.pay);
        mStartDateLabel = (TextView) view.findViewById(R.id.start_date_label);
        mPaymentView = (Spinner) view.findViewById(R.id.payment);

        // The holder's spinner and offset callbacks call mListener without a null check, so the
        // listener is attached immediately after construction.
        mPeriodViewHolder = new PeriodViewHolder(view);
        mPeriodViewHolder.setOnChangeListener(new OnPeriodChangeListener() {
            @Override
            public void onChange() {
                // Lists the payoff choices that fit the term. Example: 6 months gives every month,
                // every quarter, at the end; 3 months gives only every month, at the end; 2 years
                // gives month, quarter, year, end. "At the end" is always the last item, which
                // save and setObject locate as count - 1.
                int count = mPeriodViewHolder.getOffset();
                ArrayList<String> periods = new ArrayList<String>();
                if ("month".equals(mPeriodViewHolder.getInterval())) {
                    periods.add(getString(R.string.editAccount_every_month));
                    if (count > 3) {
                        periods.add(getString(R.string.editAccount_every_quarter));
                    }
                    if (count > 12) {
                        periods.add(getString(R.string.editAccount_every_year));
                    }
                } else if ("year".equals(mPeriodViewHolder.getInterval())) {
                    periods.add(getString(R.string.editAccount_every_month));
                    periods.add(getString(R.string.editAccount_every_quarter));
                    if (count > 1) {
                        periods.add(getString(R.string.editAccount_every_year));
                    }
                }
                periods.add(getString(R.string.editAccount_at_the_end));
                mPaymentView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.popup_list_item, periods));
            }
        });

        mCurrentBalanceLabel = (TextView) view.findViewById(R.id.balance_label);
        mIsSavingsView = view.findViewById(R.id.savings_option);
        mIsSavingsCheckBox = (SwitchCompat) view.findViewById(R.id.savings_selector);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request and result code pair, the account is appended to its plugin
        // connection's skip list (a new list is started when none is returned) and the connection
        // is then cleared from the account.
        if (requestCode == 2 && resultCode == 10) {
            ArrayList<Account> skipAccounts = ZenPlugin.getSkippedAccounts(mObject.pluginConnection);
            if (skipAccounts == null) {
                skipAccounts = new ArrayList<Account>();
            }
            skipAccounts.add(mObject);
            ZenPlugin.setSkippedAccounts(mObject.pluginConnection, skipAccounts);
            mObject.pluginConnection = null;
        }
    }

    @Override
    protected void initWithEvent() {
        // Sticky event, so it is still available after the screen was opened.
        EditAccountFragment.EditEvent event = DalreTra.getEventBus().getStickyEvent(EditAccountFragment.EditEvent.class);
        // Company and sync id are applied only when the event carries both an account and a
        // company; a non-blank sync id is added to the account and also switches SMS on.
        if (event != null && event.object != null && event.company != null) {
            if (event.syncId != null && event.syncId.trim().length() > 0) {
                event.object.enableSMS = true;
                event.object.addSyncId(event.syncId);
            }
            // setObject keeps a non-null mCompany, so a company set here takes precedence over the
            // account's stored company whenever setObject runs later.
            mCompany = event.company;
            mCompanyPicker.setText(mCompany.title);
        }
        super.initWithEvent();
    }

    @Override
    protected void initDeleteItem() {
        // Delete is offered only when an account is loaded, isInserted() is false and the type is
        // not debt; delete() refuses debt accounts as well.
        if (mDeleteItem != null) {
            mDeleteItem.setVisible(
                    mObject != null && !mObject.isInserted() && !mObject.hasType("debt")
            );
        }
    }

    @Override
    protected Account createObject() {
        Account account = new Account();
        mCreated = true;
        return account;
    }

    @Override
    public void setObject(Account object) {
        super.setObject(object);
        // A new or currency-less account falls back to the session user's currency.
        if (mObject.instrument == null) {
            mObject.instrument = SessionCache.getUser().currency;
        }
        if (mCompany == null && mObject.company != null) {
            mCompany = mObject.getCompany();
        }
        if (mCompany != null) {
            mCompanyPicker.setText(mCompany.title);
        } else {
            mCompanyPicker.setText(null);
        }
        // Cash, ccard and checking keep the type picker active here, other known types lock it,
        // and debt also locks the title, which save then never overwrites. A null type leaves the
        // picker active. updateView, called at the end, sets the picker's enabled state again.
        if (mObject.type != null) {
            if ("cash".equals(mObject.type)
                    || "ccard".equals(mObject.type)
                    || "checking".equals(mObject.type)) {
                mTypePicker.setEnabled(true);
                mTypePicker.setClickable(true);
            } else {
                mTypePicker.setEnabled(false);
                mTypePicker.setClickable(false);
                if (mObject.hasType("debt")) {
                    mTitleInput.setEnabled(false);
                }
            }
        } else {
            mTypePicker.setEnabled(true);
            mTypePicker.setClickable(true);
        }

        mTitleInput.setText(mObject.getTitle());
        // The help card appears when a new account is being created while the session holds at
        // most two accounts, or for a ccard not created here whose isInserted() is true.
        if (
                (mCreated && SessionCache.accounts.size()  <= 2)
                        || (!mCreated && mObject.hasType("ccard") && mObject.isInserted())
                ) {
            ViewStub stub = (ViewStub) getView().findViewById(R.id.edit_help);
            final View help = stub.inflate();
            ((TextView)help.findViewById(R.id.help_label)).setText(R.string.editAccount_creditLimitHelp);
            help
                    .findViewById(R.id.close_button)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            help.setVisibility(View.GONE);
                        }
                    });
        }
        // Cards are rebuilt from the account, skipping null and blank ids, and the plus view is
        // appended last so that it remains the final child.
        mSyncIdLayout.removeAllViews();
        if (mObject.syncID != null) {
            for (String id : mObject.syncID) {
                if (id != null && id.trim().length() != 0) {
                    SyncIdHolder holder = ViewHolder.getViewHolder(SyncIdHolder.class);
                    holder.setObject(id);
                    mSyncIdLayout.addItem(holder);
                }
            }
        }
        View plusView = ZenUtils.inflateLayout(R.layout.syncid_card_plus);
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new holder starts hidden and is inserted just before the plus view, keeping
                // the plus view last; the editor dialog is then linked to it.
                SyncidEditor sed = ViewHolder.getViewHolder(SyncidEditor.class, null);
                SyncIdHolder holder = ViewHolder.getViewHolder(SyncIdHolder.class, null);
                holder.getView().setVisibility(View.GONE);
                mSyncIdLayout.addItem(holder, mSyncIdLayout.getChildCount() - 1);
                sed.link(holder);
                ZenUtils.dialog(sed);
            }
        });
        mSyncIdLayout.addView(plusView);

        // Null flags get defaults: in-balance and SMS on, archive and correction off.
        mInBalanceCheckBox.setChecked(mObject.inBalance != null ? mObject.inBalance : true);
        mEnableSmsCheckBox.setChecked(mObject.enableSMS != null ? mObject.enableSMS : true);
        mIsArchivedCheckBox.setChecked(mObject.archive != null ? mObject.archive : false);
        // Set after the SMS box because changing the SMS box makes its listener copy the same
        // state into this box; this line restores the stored value.
        mEnableCorrectionCheckBox.setChecked(mObject.enableCorrection != null ? mObject.enableCorrection : false);

        // The private-account row appears only when the session has more than one user, the
        // account is not debt, and it has no role or the current user's role; the box is checked
        // when a role is set. save writes role only while this row is visible.
        if (SessionCache.getUserMap().size() > 1 && !mObject.hasType("debt") && (mObject.role == null || mObject.role.equals(SessionCache.getUser().lid))) {
            mPrivateAccountView.setVisibility(View.VISIBLE);
            mPrivateAccountCheckBox.setChecked(mObject.role != null);
        } else {
            mPrivateAccountView.setVisibility(View.GONE);
        }

        // Rounded to two places and trailing zeros stripped, so 1500.50 is shown as 1500.5; null
        // or zero leaves the field empty.
        if (mObject.creditLimit != null && mObject.creditLimit.signum() != 0) {
            mCreditLimitInput.setSum(mObject.creditLimit.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros());
            mCreditLimitInput.setSumInMoneyFormat();
        } else {
            mCreditLimitInput.setText("");
        }
        // Loans and deposits show their start balance in this field, every other type shows the
        // current balance.
        BigDecimal balance = mObject.hasType("loan") || mObject.hasType("deposit")
                ? mObject.startBalance
                : mObject.balance;
        if (balance != null && balance.signum() != 0) {
            mBalanceInput.setSum(balance.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros());
            mBalanceInput.setSumInMoneyFormat();
        } else {
            mBalanceInput.setText("");
        }
        // A missing start date shows today in both the picker and its label.
        mStartDatePicker.setDate(mObject.startDate != null ? mObject.startDate : new Date());
        mStartDatePicker.setText(ZenDate.formatReadable(mObject.startDate != null ? mObject.startDate : new Date()));
        // A null or zero rate leaves the field empty.
        mPercentView.setText(
                String.valueOf(mObject.percent != null && mObject.percent != 0 ? mObject.percent : "")
        );
        // All visible accounts plus the "without transfer" placeholder, used as source or target
        // of the opening transaction.
        mAccountsAdapter = getUserAccounts(null, false);
        mFromToAccount.setAdapter(mAccountsAdapter);
        mCapitalizationSwitch.setChecked(mObject.capitalization != null ? mObject.capitalization : false);
        // Selects the stored interval's position in INTERVALS.
        mPeriodViewHolder.interval.setSelection(findItem(INTERVALS, mObject.endDateOffsetInterval));
        mPeriodViewHolder.offset.setText(
                String.valueOf(mObject.endDateOffset != null && mObject.endDateOffset != 0 ? mObject.endDateOffset : "")
        );
        mFromToAccount.setHint(mObject.hasType("deposit") ? getString(R.string.editAccount_transaction_to) : getString(R.string.editAccount_transaction_from));

        // Maps the stored payoff back to a mPaymentView position: month with step 1 is 0, month
        // with any other step is 1, year is 2, and no interval with step 0 is the last item ("at
        // the end"). This mirrors the mapping in save.
        int paymentPosition = 0;
        if ("month".equals(mObject.payoffInterval)) {
            paymentPosition = mObject.payoffStep == 1 ? 0 : 1;
        } else if ("year".equals(mObject.payoffInterval)) {
            paymentPosition = 2;
        } else if (mObject.payoffInterval == null && mObject.payoffStep != null && mObject.payoffStep == 0) {
            paymentPosition = mPaymentView.getAdapter().getCount() - 1;
        }
        mPaymentView.setSelection(paymentPosition);

        // Runs last so visibility and enabled state reflect the type that has just been loaded.
        updateView();
    }

    @Override
    protected void save() {
        ZenUtils.hideSoftKeyboard(getView());
        // Both sum fields switch to plain numbers so their text can be parsed; every early return
        // below switches them back to money format.
        mCreditLimitInput.setSumInNumericFormat();
        mBalanceInput.setSumInNumericFormat();
        if (!mObject.hasType("debt")) {
            mObject.title = String.valueOf(mTitleInput.getText());
        }
        mObject.instrument = ((Instrument) mCurrencyPicker.getSelectedItem()).lid;
        if (mPrivateAccountView.getVisibility() == View.VISIBLE) {
            mObject.role = mPrivateAccountCheckBox.isChecked() ? SessionCache.getUser().lid : null;
        }
        // The type from the spinner is applied only when isInserted() is true.
        if (mObject.isInserted()) {
            mObject.type = EDITABLE_TYPES[mTypePicker.getSelectedItemPosition()];
        }
        try {
            // A negative credit limit aborts the save with a warning; text that cannot be parsed
            // just clears the limit.
            mObject.creditLimit = ZenUtils.parseExpressionSum(mCreditLimitInput.getText().toString());
            if (mObject.creditLimit.compareTo(BigDecimal.ZERO) == -1) {
                mCreditLimitInput.setSumInMoneyFormat();
                mBalanceInput.setSumInMoneyFormat();
                ZenUtils.warning(R.string.editAccount_creditLimitMustBePositive);
                return;
            }
        } catch (NumberFormatException ex) {
            mObject.creditLimit = null;
        }
        // For these types the entered figure is the new balance, and the difference is also added
        // to startBalance. Example: balance 100, start 40, user enters 150, so add is 50, start
        // becomes 90 and balance 150; with no start balance, start becomes 50.
        if (!mObject.hasType("deposit") && !mObject.hasType("loan")) {
            try {
                mBalanceInput.setSumInNumericFormat();
                BigDecimal balance = ZenUtils.parseExpressionSum(mBalanceInput.getText().toString());
                if (mObject.balance == null) {
                    mObject.balance = BigDecimal.ZERO;
                }
                if (!mObject.balance.equals(balance)) {
                    BigDecimal add = balance.subtract(mObject.balance);
                    if (mObject.startBalance != null) {
                        mObject.startBalance = mObject.startBalance.add(add);
                    } else {
                        mObject.startBalance = add;
                    }
                    mObject.balance = balance;
                }
            } catch (NumberFormatException e) {
                // An unparsable balance aborts the save, restoring the money format first.
                mCreditLimitInput.setSumInMoneyFormat();
                mBalanceInput.setSumInMoneyFormat();
                ZenUtils.warning(R.string.error_common);
                return;
            }
        } else if (mObject.isInserted()) {
            // A deposit or loan whose isInserted() is true starts at zero balance, with the
            // entered sum kept as its start balance.
            mObject.balance =
                    BigDecimal.ZERO;
            mObject.startBalance =
                    ZenUtils.parseExpressionSum(mBalanceInput.getText().toString());
        }
        mObject.inBalance = mInBalanceCheckBox.isChecked();
        mObject.enableCorrection = mEnableCorrectionCheckBox.isChecked();
        mObject.archive = mIsArchivedCheckBox.isChecked();
        // An error result focuses the offending field when one is given, warns and stops; a
        // failure that is not an error falls through and the save continues.
        AccountChecker checker = new AccountChecker();
        try {
            checker.check(mObject);
        } catch (AbstractChecker.CheckFailed checkFailed) {
            if (checkFailed.isError()) {
                Integer fieldId = checkFailed.getFieldId();
                if (fieldId != null) {
                    ZenUtils.focusView(getView().findViewById(fieldId));
                }
                mCreditLimitInput.setSumInMoneyFormat();
                mBalanceInput.setSumInMoneyFormat();
                ZenUtils.warning(checkFailed.getUserMessage());
                return;
            }
        }
        if (mObject.hasType("deposit") || mObject.hasType("loan")) {
            // Loan and deposit terms are read only for these types; a missing picker date becomes
            // today.
            mObject.startDate = mStartDatePicker.getDate() != null ? mStartDatePicker.getDate().getTime() : new Date();

            try {
                // The rate must parse and lie in 0 to 100 inclusive; a parse error and an
                // out-of-range value both land in the same catch and show the same warning.
                mObject.percent = Float.valueOf(mPercentView.getText().toString());
                if (mObject.percent < 0 || mObject.percent > 100) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                mCreditLimitInput.setSumInMoneyFormat();
                mBalanceInput.setSumInMoneyFormat();
                ZenUtils.warning(R.string.enter_enterPercents);
                return;
            }
            try {
                // The term must be a nonzero integer, otherwise the save stops with a warning.
                mObject.endDateOffset = Integer.valueOf(mPeriodViewHolder.offset.getText().toString());
                if (mObject.endDateOffset == 0) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                mCreditLimitInput.setSumInMoneyFormat();
                mBalanceInput.setSumInMoneyFormat();
                ZenUtils.warning(R.string.enter_enterInterval);
                return;
            }
            mObject.endDateOffsetInterval = INTERVALS[mPeriodViewHolder.interval.getSelectedItemPosition()];
            if (mObject.hasType("deposit")) {
                // The last position is checked first, because on short terms "at the end" can sit
                // at index 1. Example: a 2-month term lists every month, at the end, so position 1
                // means at the end rather than quarterly. Otherwise 0 is monthly, 1 is every 3
                // months and 2 is yearly.
                if (mPaymentView.getSelectedItemPosition() == mPaymentView.getAdapter().getCount() - 1) {
                    mObject.payoffInterval = null;
                    mObject.payoffStep = 0;
                } else if (mPaymentView.getSelectedItemPosition() == 0) {
                    mObject.payoffInterval = "month";
                    mObject.payoffStep = 1;
                } else if (mPaymentView.getSelectedItemPosition() == 1) {
                    mObject.payoffInterval = "month";
                    mObject.payoffStep = 3;
                } else if (mPaymentView.getSelectedItemPosition() == 2) {
                    mObject.payoffInterval = "year";
                    mObject.payoffStep = 1;
                }
                mObject.capitalization = mCapitalizationSwitch.isChecked();
            } else {
                // Loans always pay monthly; capitalization follows the first choice of mPayView.
                mObject.payoffInterval = "month";
                mObject.payoffStep = 1;
                mObject.capitalization = mPayView.getSelectedItemPosition() == 0;
            }
        }

        mObject.savings = mIsSavingsCheckBox.isChecked();

        // Captured now for the callback, which runs after the save call.
        final boolean inserted = mObject.isInserted();

        // The sum used for the opening transaction, parsed from the balance field.
        final BigDecimal sum = ZenUtils.parseExpressionSum(mBalanceInput.getText().toString());
        final Callback callback = new Callback() {
            @Override
            public void onCompleted(Object... results) {
                ZenUtils.message(R.string.account_saved);
                Analytics.logEvent("account_created", null);

                if (mEvent != null && mEvent.delegate != null) {
                    mEvent.delegate.onObjectSaved(mObject);
                }

                // The opening transaction is made only when the event does not skip it, the sum is
                // nonzero, isInserted() was true before saving, and the account is a deposit or
                // loan.
                if ((mEvent == null || !mEvent.skipBalanceTransaction) && !sum.equals(BigDecimal.ZERO) && inserted && (mObject.hasType("deposit") || mObject.hasType("loan"))) {
                    final Account account = (Account) mFromToAccount.getAdapter().getItem(mFromToAccount.getSelectedItemPosition());
                    final Transaction transaction = new Transaction();
                    // With the placeholder chosen, the transaction touches only this account: a
                    // deposit receives the sum, a loan records the sum plus interest from
                    // getPercentsSum as an outcome.
                    if (EMPTY_ACCOUNT_ID.equals(account.id)) {
                        transaction.incomeAccount = mObject.id;
                        transaction.outcomeAccount = mObject.id;
                        transaction.income = mObject.hasType("loan") ? BigDecimal.ZERO : sum;
                        transaction.outcome = mObject.hasType("loan") ? sum.add(getPercentsSum(sum)) : BigDecimal.ZERO;
                    } else {
                        // With a real account, a deposit moves money from it into this account and
                        // a loan moves money from this account into it. The side in the other
                        // account is converted from this account's currency to the other account's
                        // currency, and the loan's own outcome includes interest.
                        transaction.outcomeAccount = mObject.hasType("deposit") ? account.id : mObject.id;
                        transaction.incomeAccount = !mObject.hasType("deposit") ? account.id : mObject.id;
                        transaction.outcome = mObject.hasType("deposit") ? Instrument.convert(sum, mObject.instrument, account.instrument) : sum.add(getPercentsSum(sum));
                        transaction.income = !mObject.hasType("deposit") ? Instrument.convert(sum, mObject.instrument, account.instrument) : sum;
                    }
                    transaction.date = new Date();
                    transaction.save(new Callback() {
                        @Override
                        public void onCompleted(Object... results) {
                            // Balances are updated for the saved transaction before closing; on
                            // failure the screen shows an alert and closes as well.
                            Account.updateBalance(transaction,false,false);
                            finish();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            ZenUtils.alert(null, getString(R.string.error_common));
                            finish();
                        }
                    });
                } else {
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed account save is reported and warned about, and the screen stays open.
                DalreTra.reportError(throwable);
                ZenUtils.warning(R.string.error_common);
            }
        };

        // A non-cash account with no company but at least one sync id card (more than just the
        // plus view) needs confirmation. Yes drops sync ids, company and the SMS flags and then
        // saves; no leaves the form open and nothing is saved.
        if (!mObject.type.equals("cash") && mCompany == null && mSyncIdLayout.getChildCount() > 1) {
            ZenUtils.confirm(R.string.editAccount_noCompany, R.string.editAccount_noCompanyButSyncId, new ConfirmListener() {
                @Override
                public void onYes() {
                    mSyncIdLayout.removeAllViews();
                    mObject.company = null;
                    mObject.enableSMS = false;
                    mObject.enableCorrection = false;
                    mObject.syncID = null;

                    if (mEvent.saveInDb) {
                        mObject.save(callback);
                    } else {
                        mEvent.delegate.onObjectSaved(mObject);
                        finish();
                    }
                }

                @Override
                public void onNo() {

                }
            });

            return;
        }
        // Cash accounts never keep a company, credit limit, SMS flags or sync ids.
        if (mObject.type.equals("cash")) {
            mObject.company = null;
            mObject.creditLimit = null;
            mObject.enableSMS = false;
            mObject.enableCorrection = false;
            mObject.syncID = null;
        } else {
            mObject.company = mCompany == null ? null : mCompany.lid;
            mObject.syncID = null;
            // Sync ids are rebuilt from each card's first child text, stopping before the plus
            // view.
            for (int i = 0; i < mSyncIdLayout.getChildCount() - 1; ++i) {
                mObject.addSyncId(((TextView) ((LinearLayout) mSyncIdLayout.getChildAt(i)).getChildAt(0)).getText().toString());
            }
            // SMS is kept only while the checkbox itself is visible; otherwise it is switched off.
            if (mEnableSmsCheckBox.getVisibility() == View.VISIBLE) {
                mObject.enableSMS = mEnableSmsCheckBox.isChecked();
            } else {
                mObject.enableSMS = false;
            }
        }
        // Without saveInDb the account goes straight to the delegate and the screen closes, so
        // neither the saved message nor the opening transaction happens.
        if (mEvent.saveInDb) {
            mObject.save(callback);
        } else {
            mEvent.delegate.onObjectSaved(mObject);
            finish();
        }
    }

    @Override
    protected void delete() {
        // Debt accounts are never deleted from here; others need confirmation, then close the
        // screen on success or show a warning and stay open on failure.
        if (!mObject.hasType("debt")) {
            ZenUtils.confirm(0, R.string.account_delete, new ConfirmListener() {
                @Override
                public void onYes() {
                    mObject.delete(new Callback() {
                        @Override
                        public void onCompleted(Object... results) {
                            ZenUtils.message(R.string.account_deleted);
                            finish();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            ZenUtils.warning(R.string.error_common);
                        }
                    });
                }

                @Override
                public void onNo() {

                }
            });
        }
    }

    @Override
    public String getScreenName() {
        // Fixed name that does not depend on the account being edited.
        return "Редактирование счета";
    }

    protected void updateView() {
        // The currency is selected only when the adapter knows it; a negative position leaves the
        // picker as it was.
        int position = mInstrumentsAdapter.getItemPosition(mObject.instrument);
        if (position >= 0) mCurrencyPicker.setSelection(position);
        // Start from defaults (currency and balance editable, no credit limit), then narrow them
        // by type below.
        setEnabled(true);
        setCreditLimitEnabled(false);
        setSmsEnabled(!mObject.hasType("cash") && !mObject.hasType("emoney") && !mObject.hasType("debt"));
        if (mObject.type != null) {
            position = findItem(EDITABLE_TYPES, mObject.type);
            // For an editable type the spinner shows it, and ccard or checking (positions 1 and 2)
            // reveal the credit limit. A known non-editable type gets a text label, and all of
            // them except emoney lock currency and balance. An unknown type locks them too.
            if (position > -1) { // standard type
                mTypePicker.setEnabled(true);
                mTypePicker.setSelection(position);
                if (position > 0 && position < 3) {
                    setCreditLimitEnabled(true);
                }
            } else {
                mTypePicker.setEnabled(false);
                position = findItem(TYPES, mObject.type);
                if (position > -1) {
                    mTypePicker.setText(getResources().getStringArray(R.array.editAccount_types)[position]);
                    if (!mObject.type.equals("emoney")) {
                        setEnabled(false);
                    }
                } else {
                    setEnabled(false);
                }
            }
        } else {
            // A null type selects the first editable type, cash.
            mTypePicker.setEnabled(true);
            mTypePicker.setSelection(0);
        }
        ((View) mIsArchivedCheckBox.getParent().getParent()).setVisibility( mObject.hasType("debt") ? View.GONE : View.VISIBLE);
        // Debt accounts hide the archive row, the first separator and the balance row.
        mSeparator1.setVisibility(mObject.hasType("debt") ? View.GONE : View.VISIBLE);
        mCurrentBalanceLabel.setText(getString(R.string.editAccount_currentBalance));
        ((View) mBalanceInput.getParent()).setVisibility(mObject.hasType("debt") ? View.GONE : View.VISIBLE);
        if (mObject.hasType("deposit") || mObject.hasType("loan")) {
            // Loans and deposits allow editing the sum and type only when isInserted() is true,
            // and show the transfer account only then, which matches save making the opening
            // transaction only for that case.
            mBalanceInput.setEnabled(mObject.isInserted());
            mBalanceInput.setFocusableInTouchMode(mObject.isInserted());
            mPeriodViewHolder.label.setText(mObject.hasType("deposit") ? getString(R.string.editAccount_period_deposit) : getString(R.string.editAccount_period_loan));
            mTypePicker.setEnabled(mObject.isInserted());
            ((View) mStartDateLabel.getParent()).setVisibility(View.VISIBLE);
            mCurrentBalanceLabel.setText(getString(R.string.editAccount_sum));
            mStartDateLabel.setText(mObject.hasType("deposit") ? getString(R.string.editAccount_date_of_opening) : getString(R.string.editAccount_date_of_receiving));
            mPayView.setVisibility(mObject.hasType("loan") ? View.VISIBLE : View.GONE);
            mPaymentView.setVisibility(mObject.hasType("deposit") ? View.VISIBLE : View.GONE);
            mCapitalizationHolder.setVisibility(mObject.hasType("deposit") ? View.VISIBLE : View.GONE);
            mFromToAccount.setHint(getString(mObject.hasType("deposit") ? R.string.editAccount_transaction_from : R.string.editAccount_transaction_to));
            mFromToAccount.setVisibility(mObject.isInserted() ? View.VISIBLE : View.GONE);
            mLoanDebitView.setVisibility(View.VISIBLE);
        } else {
            ((View) mStartDateLabel.getParent()).setVisibility(View.GONE);
            mLoanDebitView.setVisibility(View.GONE);
        }
        // The savings switch is shown only for cash, ccard and checking, though save stores its
        // state for every type.
        mIsSavingsView.setVisibility(mObject.hasType("cash") || mObject.hasType("ccard") || mObject.hasType("checking") ? View.VISIBLE : View.GONE);
        mIsSavingsCheckBox.setChecked(mObject.savings != null ? mObject.savings : false);
    }

    /**
     * Linear search by equals on the array element, so a null str never matches and gives -1.
     * Example: findItem(EDITABLE_TYPES, "deposit") returns 3.
     */
    private static int findItem(String[] arr, String str) {
        for (int i = 0; i < arr.length; ++i) {
            if (arr[i].equals(str)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Locks or unlocks currency and balance together.
     */
    private void setEnabled(boolean enabled) {
        mCurrencyPicker.setEnabled(enabled);
        mBalanceInput.setEnabled(enabled);
    }

    private void setCreditLimitEnabled(boolean enabled) {
        mCreditLimitView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * One visibility for every SMS-related widget: the SMS and correction rows, the sync id block,
     * the company picker and the second separator.
     */
    private void setSmsEnabled(boolean enabled) {
        int visibility = enabled ? View.VISIBLE : View.GONE;
        mEnableSmsView.setVisibility(visibility);
        mEnableCorrectionView.setVisibility(visibility);
        mSyncIdView.setVisibility(visibility);
        mCompanyPicker.setVisibility(visibility);
        mSeparator2.setVisibility(visibility);
    }

    /**
     * An account is included when its id is in accounts, or when it is not archived and has no
     * role, the user's own role, or (with isPrivate) is not hidden. Debt accounts are always
     * excluded. The placeholder is sorted with the rest by title, so it is not necessarily first.
     */
    public ArrayAdapter<Account> getUserAccounts(Set<String> accounts, boolean isPrivate) {
        final ArrayList<Account> mAccounts = new ArrayList<Account>();

        Account account = new Account();
        account.title = getString(R.string.editAccount_without_transfer);
        account.id = EMPTY_ACCOUNT_ID;
        mAccounts.add(account);

        for (Account item : SessionCache.accounts.values()) {
            if (((accounts != null && accounts.contains(item.id)) || ((item.archive == null || !item.archive) && (item.role == null || item.role.equals(SessionCache.getUser().lid) || (isPrivate && (item.hidden == null || !item.hidden))))) && !item.hasType("debt")) {
                mAccounts.add(item);
            }
        }
        final Comparator<Account> comparator = new Comparator<Account>() {
            @Override
            public int compare(Account lhs, Account rhs) {
                return (lhs).getTitle().compareToIgnoreCase((rhs).getTitle());
            }
        };
        Collections.sort(mAccounts, comparator);
        return new ArrayAdapter<Account>(ZenUtils.getCurrentContext(), R.layout.popup_list_item, mAccounts) {
            @Override
            public int getPosition(Account account) {
                if (account == null) {
                    return -1;
                }
                int p;
                try {
                    // Binary search finds an entry with an equal title, but titles can repeat, so
                    // the hit counts only if its id also matches; otherwise, or if the search
                    // throws, the loop below looks the account up by id. A null account gives -1.
                    p = Collections.binarySearch(mAccounts, account, comparator);
                    if (p >= 0 && p < mAccounts.size()) {
                        Account item = mAccounts.get(p);
                        if (!item.id.equals(account.id)) {
                            p = -1;
                        }
                    } else {
                        p = -1;
                    }
                } catch (Exception e) {
                    p = -1;
                }
                // fall back to a linear search by id
                if (p < 0) {
                    for (int i = 0; i < mAccounts.size(); ++i) {
                        if (mAccounts.get(i).id.equals(account.id)) {
                            p = i;
                            break;
                        }
                    }
                }
                return p;
            }
        };
    }

    /**
     * With capitalization the interest is simple: sum times rate times years. Example: 1000 at 12%
     * for 6 months gives 1000 × 0.12 × 0.5 = 60.
     */
    public BigDecimal getPercentsSum(BigDecimal sum) {
        BigDecimal result = BigDecimal.ZERO;
        if (mObject.capitalization) {
            if ("month".equals(mObject.endDateOffsetInterval)) {
                result = sum.multiply(new BigDecimal((mObject.percent / 100))).multiply(new BigDecimal(mObject.endDateOffset / 12.0f));
            } else if ("year".equals(mObject.endDateOffsetInterval)) {
                result = sum.multiply(new BigDecimal((mObject.percent / 100))).multiply(new BigDecimal(mObject.endDateOffset));
            }
        } else {
            // Without capitalization the balance falls by an equal share each month and each
            // month's interest is charged on what remains. Example: 1000 at 12% for 2 months gives
            // 10 on 1000 plus 5 on 500, 15 in all. Any interval other than month counts as years,
            // and a zero term gives zero.
            int months = 0;
            if ("month".equals(mObject.endDateOffsetInterval)) {
                months = mObject.endDateOffset;
            } else {
                months = mObject.endDateOffset * 12;
            }
            for (int i = 0; i < months; i++) {
                double balance = sum.doubleValue() - (sum.doubleValue() / months) * i;
                result = result.add(new BigDecimal(balance * (mObject.percent / 100.0 / 12.0d)));
            }
        }

        return result;
    }

    /**
     * Callback for PeriodViewHolder, fired when either the interval or the offset changes.
     */
    public abstract class OnPeriodChangeListener {
        public abstract void onChange();
    }

    /**
     * Groups the period label, interval spinner and offset field; a change to either input calls
     * the listener set through setOnChangeListener.
     */
    private class PeriodViewHolder {
        public final TextView label;
        public final Spinner interval;
        public final EditText offset;
        private OnPeriodChangeListener mListener;

        PeriodViewHolder(View view) {
            label = (TextView) view.findViewById(R.id.period_label);
            interval = (Spinner) view.findViewById(R.id.interval);
            offset = (EditText) view.findViewById(R.id.offset);
            interval.setEventListener(new Spinner.EventListener() {
                @Override
                public void onClick(View view) {
                }

                @Override
                public void onItemSelected(Spinner view, int position) {
                    mListener.onChange();
                }
            });
            offset.setOnSumChangedListener(new EditText.OnSumChangedListener() {
                @Override
                public void onSumChanged(BigDecimal oldSum, BigDecimal newSum) {
                    mListener.onChange();
                }
            });
        }

        public void setOnChangeListener(OnPeriodChangeListener listener) {
            mListener = listener;
        }

        /**
         * Blank or unparsable text counts as 0, so the payoff list then offers only monthly and at
         * the end.
         */
        public int getOffset() {
            int result = 0;
            try {
                result = Integer.valueOf(offset.getText().toString());
            } catch (Exception ex) {
                // nop
            }
            return result;
        }

        /**
         * Maps the spinner position to its INTERVALS value.
         */
        public String getInterval() {
            return INTERVALS[interval.getSelectedItemPosition()];
        }
    }

    public static class SaveEvent extends EditFragment.SaveEvent<Account> {
    }

    /**
     * company preselects the company picker, skipBalanceTransaction stops save from creating the
     * opening transaction, and a non-blank syncId is added to the account and switches SMS on.
     */
    public static class EditEvent extends EditFragment.EditEvent<Account> {
        public Company company;
        public boolean skipBalanceTransaction;
        public String syncId;
    }

}
