/*
 * Base form for transactions paid through an account, built from an account spinner, a sum field
 * and a payee field with suggestions. initViews binds the views and listeners. updateAccountList
 * fills the spinner with filtered, sorted accounts and preselects the one stored in the table
 * object. Changes to the sum start a new SuggestBuilder, and applySuggest turns a request and
 * response pair into optional payee and account suggestion lines. fillMoneyObject writes payee and
 * merchant into the table object and stops any pending suggestion, while buildTransaction
 * assembles a TransactionDraft. The subclass's getDirection steers preselection, owner filtering,
 * the sign of the sum and the payee type.
 */
package ru.dalretra.android.presentation.view.edittransaction.holders;

import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import app.dalretra.util.Decimal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.domain.interactor.edittransaction.SuggestBuilder;
import ru.dalretra.android.infrastructure.db.tableobjects.Account;
import ru.dalretra.android.infrastructure.db.tableobjects.Merchant;
import ru.dalretra.android.infrastructure.db.tableobjects.MoneyObject;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.Spinner;
import ru.dalretra.android.widget.TextView;
import ru.dalretra.mobile.domain.model.TransactionPayee$Type;
import ru.dalretra.mobile.domain.model.entity.MoneyObject$Type;

import unnamed.AccountAdapter;
import unnamed.AccountComparator;
import unnamed.AccountSelectTask;
import unnamed.AccountSelectionCallback;
import unnamed.AccountSuggestRunnable;
import unnamed.DataCache;
import unnamed.DataStore;
import unnamed.Exhaustive;
import unnamed.ObservableDataStore;
import unnamed.PayeeClickListener;
import unnamed.PlatformDate;
import unnamed.SpaceViewRunnable;
import unnamed.SpinnerEventListener;
import unnamed.SuggestCallback;
import unnamed.SuggestListAdapter;
import unnamed.SuggestRunnable;
import unnamed.SumChangedListener;
import unnamed.TransactionDraft;
import unnamed.TransactionPayee;
import unnamed.TransactionSuggest;
import unnamed.Utils;

/**
 * Абстрактный тип трансакции с возможностью выбора счёта, через который был осуществлён перевод
 *
 */
public abstract class PayedTransactionFormFragment extends TransactionFormFragment {
    public static final int INITIAL_POSITION = 0;

    public Account account;
    public ArrayList suggestions;
    /**
     * Kept by fillMoneyObject only while the trimmed payee text equals the trimmed title, ignoring
     * case.
     */
    public Merchant merchant;
    /**
     * When non-null, getSum uses this value instead of the text in sumField.
     */
    public BigDecimal sumOverride;
    public View splitButton;
    public View spaceView;
    /**
     * Inflated once by setupSuggestList, which then sets it to null so that later calls do
     * nothing.
     */
    public ViewStub payeeSuggestStub;
    public View suggestView;
    public ListView listView;
    public LineViewHolder accountLine;
    public LineViewHolder payeeLine;
    public Spinner accountSpinner;
    public EditText sumField;
    public TextView instrumentLabel;
    public EditText payeeField;
    public DataChangeListener dataChangeListener;
    public SuggestListAdapter suggestAdapter;
    /**
     * At most one builder is held. Starting a new one cancels the previous one, and
     * fillMoneyObject and cancelSuggestTask cancel and clear it.
     */
    public SuggestBuilder suggestTask;

    public abstract MoneyObject.Direction getDirection();

    @Override
    public final void unsubscribeFromUpdates() {
        DataStore store = DalreTra.dataStore;
        if (store instanceof ObservableDataStore) {
            ObservableDataStore dataStore = (ObservableDataStore) store;
            if (dataStore.listeners != null) {
                dataStore.listeners.remove(dataChangeListener);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        splitButton = view.findViewById(R.id.split_button);
        spaceView = view.findViewById(R.id.space_view);
        payeeSuggestStub = (ViewStub) view.findViewById(R.id.payee_suggest_stub);

        suggestAdapter = new SuggestListAdapter(this, 2);
        sumField = (EditText) view.findViewById(R.id.sum);
        sumField.setOnSumChangedListener(new SumChangedListener(this, 24));
        instrumentLabel = (TextView) view.findViewById(R.id.instrument);

        accountLine = new LineViewHolder();
        accountLine.bind(view.findViewById(R.id.account_line));
        // The spinner and the payee field are the input views of their line holders, so each bind
        // call must come before the field is read.
        accountSpinner = (Spinner) accountLine.input;
        accountSpinner.setEventListener(new SpinnerEventListener(9, instrumentLabel, new AccountSelectionCallback(this, 28)));

        payeeLine = new LineViewHolder();
        payeeLine.bind(view.findViewById(R.id.payee_line));
        payeeLine.actionButton.setOnClickListener(new PayeeClickListener(this, 4));
        payeeField = (EditText) payeeLine.input;

        dataChangeListener = new DataChangeListener(this);
    }

    /**
     * Fills the given request in place, or a new one if null is passed; only accountId and
     * merchantId are set, and other fields keep their values.
     */
    public TransactionSuggest buildSuggestRequest(TransactionSuggest suggestRequest) {
        TransactionSuggest request = suggestRequest;
        if (request == null) request = new TransactionSuggest();
        request.accountId = accountSpinner.getSelectedItem() == null ? null : ((Account) accountSpinner.getSelectedItem()).id;
        request.merchantId = merchant != null ? merchant.id : null;
        return request;
    }

    @Override
    public TransactionDraft buildTransaction() {
        TransactionSuggest request = buildSuggestRequest(null);
        MoneyObject.Direction direction = getDirection();
        MoneyObject$Type type = MoneyObject$Type.OUTCOME;
        MoneyObject$Type domainType = direction.domainType;
        if (domainType != null) {
            type = domainType;
        }
        PlatformDate date = new PlatformDate(dateField.getDate().getTime());
        // the payee is a person for debt-like types and a place otherwise
        TransactionPayee$Type payeeType;
        // Ordinals 0 to 2 give Place and 3 and 4 give Person; any other ordinal reaches
        // Exhaustive.fail and the method returns null.
        int ordinal = type.ordinal();
        if (ordinal != 0 && ordinal != 1 && ordinal != 2) {
            if (ordinal != 3 && ordinal != 4) {
                Exhaustive.fail();
                return null;
            }
            payeeType = TransactionPayee$Type.Person;
        } else {
            payeeType = TransactionPayee$Type.Place;
        }
        TransactionPayee payee = new TransactionPayee(request.merchantId, payeeField.getText().toString(), payeeType, null, null, null);
        Decimal sum = new Decimal(getSum());
        Long instrumentId;
        try {
            instrumentId = ((Account) accountSpinner.getSelectedItem()).instrument;
        } catch (Exception e) {
            instrumentId = DataCache.getUser().currency;
        }
        return new TransactionDraft(type, date, null, null, null, null, payee, sum, null, String.valueOf(instrumentId), request.accountId, null, null, null, commentField.getText().toString(), null);
    }

    @Override
    public MoneyObject fillMoneyObject() {
        updateSpaceView(true);
        ((MoneyObject) table).payee = payeeField.getText().toString().trim();
        if (((MoneyObject) table).payee.length() == 0) {
            ((MoneyObject) table).payee = null;
        }
        if (((MoneyObject) table).payee != null) {
            if (merchant != null && !((MoneyObject) table).payee.equalsIgnoreCase(merchant.title.trim())) {
                merchant = null;
            }
        } else {
            merchant = null;
        }
        if (merchant != null && merchant.id != null) {
            ((MoneyObject) table).merchant = merchant.id;
            ((MoneyObject) table).payee = merchant.title;
        } else {
            ((MoneyObject) table).merchant = null;
        }
        if (suggestTask != null) {
            suggestTask.cancel();
            suggestTask = null;
        }
        return super.fillMoneyObject();
    }

    public final void onAccountSelected(Account account) {
        // A null account is ignored. Outcome and lend request owner-only handling when the
        // selection task runs.
        if (account == null) {
            return;
        }
        final boolean onlyOwner = getDirection() == MoneyObject.Direction.outcome || getDirection() == MoneyObject.Direction.lend;
        DalreTra.execute(new AccountSelectTask(this, account, onlyOwner, 0));
    }

    /**
     * The stub is sized to the fragment view's height minus the payee line's height before
     * inflation; for example, 800 minus 120 gives 680. Before layout both heights read 0, so this
     * needs a laid-out view. Clearing the stub makes any further call a no-op.
     */
    public static void setupSuggestList(PayedTransactionFormFragment fragment) {
        if (fragment.payeeSuggestStub != null) {
            fragment.payeeSuggestStub.getLayoutParams().height = fragment.view.getHeight() - fragment.payeeLine.view.getHeight();
            fragment.suggestView = fragment.payeeSuggestStub.inflate();
            fragment.listView = fragment.view.findViewById(R.id.list_view);
            fragment.listView.setBackgroundResource(0);
            fragment.listView.setAdapter(fragment.suggestAdapter);
            fragment.listView.setOnItemClickListener(new SuggestItemClickListener(fragment));
            fragment.payeeSuggestStub = null;
        }
    }

    @Override
    public final void cancelSuggestTask() {
        if (suggestTask != null) {
            suggestTask.cancel();
            suggestTask = null;
        }
    }

    /**
     * The table's income and outcome accounts, other than the debt account, always stay in the
     * list even when another user owns them. For income or debt, the stored income account becomes
     * currentUser; for outcome or lend, the stored outcome account does. Other accounts are listed
     * only if they have no user or belong to the current user, and accounts of type debt are
     * always left out.
     */
    public void updateAccountList() {
        Set<String> filter = new HashSet<>();
        Account currentUser = null;
        String id = ((MoneyObject) table).incomeAccount;
        if (id != null && !id.equals(DataCache.getDebtAccountId())) {
            filter.add(((MoneyObject) table).incomeAccount);
            if (getDirection() == MoneyObject.Direction.income || getDirection() == MoneyObject.Direction.debt)
                currentUser = DataCache.getAccount(((MoneyObject) table).incomeAccount);
        }

        id = ((MoneyObject) table).outcomeAccount;
        if (id != null && !id.equals(DataCache.getDebtAccountId())) {
            filter.add(((MoneyObject) table).outcomeAccount);
            if (getDirection() == MoneyObject.Direction.outcome || getDirection() == MoneyObject.Direction.lend)
                currentUser = DataCache.getAccount(((MoneyObject) table).outcomeAccount);
        }
        ArrayList accounts = new ArrayList();
        for (Account account : (Collection<Account>) DataCache.accounts.values()) {
            if ((filter.contains(account.id) || account.user == null || account.user.equals(DataCache.getUser().lid))
                    && !account.hasType("debt")) {
                accounts.add(account);
            }
        }
        AccountComparator comparator = new AccountComparator(1);
        Collections.sort(accounts, comparator);

        // The adapter is also stored in spinnerAdapter before the spinner receives it;
        // preselection runs only after the adapter is set, and onAccountListUpdated runs last.
        AccountAdapter accountAdapter = (AccountAdapter) (spinnerAdapter = new AccountAdapter(this, Utils.getContext(), R.layout.popup_list_item_with_image, accounts, accounts, comparator));
        accountSpinner.setAdapter(accountAdapter);
        if (currentUser != null) {
            onAccountSelected(currentUser);
        }
        onAccountListUpdated();
    }

    /**
     * Every sum change restarts the suggestion task with the current values.
     */
    public void onSumChanged(BigDecimal sum) {
        startSuggestTask();
    }

    /**
     * Starts from sumOverride or the parsed text. A null result or any exception gives zero, and
     * lend negates the value. A zero sum for debt or lend becomes 0.001 or -0.001. For example,
     * lend with "250" gives -250, and lend with text that does not parse gives -0.001.
     */
    public final BigDecimal getSum() {
        BigDecimal sum;
        try {
            sum = sumOverride != null ? sumOverride : Utils.parseDecimal(sumField.getText().toString());
            if (sum == null) {
                sum = BigDecimal.ZERO;
            }
            if (getDirection() == MoneyObject.Direction.lend) {
                sum = sum.negate();
            }
        } catch (Exception e) {
            sum = BigDecimal.ZERO;
        }
        if (sum.signum() == 0 && (getDirection() == MoneyObject.Direction.debt ||
                getDirection() == MoneyObject.Direction.lend)) {
            if (getDirection() == MoneyObject.Direction.debt) {
                sum = new BigDecimal(0.001);
            } else {
                sum = new BigDecimal(-0.001);
            }
        }
        return sum;
    }

    public final void updateSpaceView(boolean animated) {
        // Posts the runnable only when the space view has a positive height, so the work runs
        // later from the view's queue.
        if (spaceView.getLayoutParams().height > 0) {
            spaceView.post(new SpaceViewRunnable(this, animated, 3));
        }
    }

    /**
     * Gathers the sum, the instrument of the selected account (or the user's currency if reading
     * it throws), the request and the date. It then cancels the previous builder before replacing
     * it, so only the newest request stays referenced.
     */
    public final void startSuggestTask() {
        BigDecimal sum = getSum();
        Long instrumentId;
        try {
            instrumentId = ((Account) accountSpinner.getSelectedItem()).instrument;
        } catch (Exception e) {
            instrumentId = DataCache.getUser().currency;
        }
        TransactionSuggest request = buildSuggestRequest(null);
        Date date = dateField.getDate().getTime();

        if (suggestTask != null) suggestTask.cancel();
        suggestTask = new SuggestBuilder(date, getDirection());

        suggestTask.build(sum, instrumentId, request, new SuggestCallback(this, 11));
    }

    public void applySuggest(TransactionSuggest request, TransactionSuggest response) {
        // The payee suggestion appears only when the payee field is blank after trimming and the
        // response names a payee. Both lines are shown or hidden on every call.
        if (payeeField.getText().toString().trim().length() != 0 || response.payee == null) {
            payeeLine.showSuggest(false, true);
        } else {
            payeeLine.suggestLabel.setText(response.payee);
            payeeLine.showSuggest(true, true);
            payeeLine.suggestAction = new SuggestRunnable(this, response, false, 17);
        }

        Account account = (Account) accountSpinner.getSelectedItem();
        Account newAccount = response.accountId == null ? null : DataCache.getAccount(response.accountId);
        // The account is suggested only if it is cached, differs from the current selection or
        // there is none, and is not hidden.
        if (newAccount != null
                && (account == null || !newAccount.id.equals(account.id))
                && !newAccount.isHidden()
                ) {
            accountLine.suggestLabel.setText(newAccount.title);
            accountLine.showSuggest(true, true);
            accountLine.suggestAction = new AccountSuggestRunnable(this, newAccount, false, 14);
        } else {
            accountLine.showSuggest(false, true);
        }
    }

    @Override
    public void subscribeToUpdates() {
        DataStore store = DalreTra.dataStore;
        if (store instanceof ObservableDataStore) {
            ObservableDataStore dataStore = (ObservableDataStore) store;
            if (dataStore.listeners == null) {
                dataStore.listeners = new ArrayList<>();
            }
            dataStore.listeners.add(dataChangeListener);
        }
        updateSpaceView(false);
    }

    @Override
    public final boolean isOwnAccountSelected() {
        if (super.isOwnAccountSelected()) {
            return true;
        }
        Account account = (Account) accountSpinner.getSelectedItem();
        return account != null && account.instrument != null && account.instrument == 2;
    }
}
