/*
 * Holds the shared part of transaction forms that carry an amount, an account and a payee, with
 * subclasses giving the direction through getDirection. Typing in the payee field runs a
 * background merchant query whose results fill the merchants list behind suggestAdapter.
 * toggleSuggestList opens and closes that list, and whether it is open is read from the height of
 * spaceView, which ScrollAnimationListener sets back to zero on close. Changes of sum or account
 * start a SuggestTask, and applySuggest uses its result to prefill an empty payee and a different
 * account. buildMoneyObject copies the payee and merchant into content before the base class
 * builds the object.
 */
package ru.dalretra.android.holders.form.transaction;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import activity.host.ToolbarActivity;

import app.viewholder.BaseViewHolder2;

import kotlin.Unit;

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
import ru.dalretra.android.holders.PopupListItemViewHolder;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.suggest.SuggestBuilder;
import ru.dalretra.android.support.SpinnerListenerWrapper;
import ru.dalretra.android.support.ValueConsumer;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.StringHelper;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Merchant;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.MoneyObject.Direction;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.KeyboardDetectorRelativeLayout;
import ru.dalretra.android.widget.Spinner;
import ru.dalretra.android.widget.TextView;
import ru.dalretra.android.widget.TouchHitTester;

public abstract class PayedTransactionFormFragment extends TransactionFormFragment
{
    /**
     * Last amount reported by the sum listener or passed to setSum; while it is null,
     * updateSuggest parses the text of sumInput instead.
     */
    protected BigDecimal sum;
    View spaceView;
    /**
     * Rows shown by suggestAdapter, read by position both when rows are drawn and when one is
     * clicked; null shows an empty list.
     */
    ArrayList merchants;
    /**
     * Merchant picked from the list or from a suggestion; buildMoneyObject drops it when the payee
     * text no longer matches its title.
     */
    public Merchant merchant;
    public EditText sumInput;
    public TextView instrumentView;
    protected View splitButton;
    public Spinner accountSpinner;
    public LineViewHolder accountLine;
    public LineViewHolder payeeLine;
    public EditText payeeInput;
    private SuggestTask suggestTask;
    /**
     * Non-null only until showSuggestions inflates it, so the list is built once per view.
     */
    private ViewStub suggestStub;
    BaseAdapter suggestAdapter;
    View suggestContainer;
    ListView suggestList;
    private AsyncTask searchTask;
    private ArrayList allMerchants;
    private KeyboardDetectorRelativeLayout.KeyboardListener keyboardListener;
    private Account currentAccount;

    /**
     * Builds the suggestion list on the first call and does nothing on later calls. Its height is
     * the root height minus the payee line, so the list fills the area below that line.
     */
    final void showSuggestions()
    {
        if (suggestStub != null)
        {
            suggestStub.getLayoutParams().height = rootView.getHeight() - payeeLine.root.getHeight();
            suggestContainer = suggestStub.inflate();
            suggestList = rootView.findViewById(R.id.list_view);
            suggestList.setBackgroundResource(0);
            suggestList.setAdapter(suggestAdapter);
            suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id)
                {
                    // Reads the same merchants list the adapter is drawing, so the position
                    // matches the clicked row.
                    merchant = (Merchant) merchants.get(position);
                    // Setting the text fires afterTextChanged, which starts a new search for the
                    // chosen title.
                    payeeInput.setText(merchant.title);
                    payeeLine.setOpen(false, true);
                    toggleSuggestList(false, true);
                }
            });
            suggestStub = null;
        }
    }

    /** Once the list is closed, a search still running must not fill it again. */
    final void hideSuggestions()
    {
        if (searchTask != null)
        {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * Returns Unit so it can serve as the Kotlin-typed callback passed to SuggestTask.start.
     */
    private Unit onSuggestResult(SuggestBuilder.SuggestCandidate suggest, SuggestBuilder.SuggestCandidate defferedSuggest)
    {
        applySuggest(suggest, defferedSuggest);
        return Unit.INSTANCE;
    }

    /**
     * Replaces any running search. An empty query shows allMerchants, which stays null until
     * setAllMerchants is called and then gives zero rows. Otherwise the query matches merchants
     * whose lowerTitle contains the normalized text and keeps the first five ordered by title.
     */
    private void searchMerchants(String searchQuery)
    {
        searchQuery = StringHelper.normalizeString(searchQuery);
        if (searchTask != null)
        {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (searchQuery.length() == 0)
        {
            merchants = allMerchants;
            suggestAdapter.notifyDataSetChanged();
        }
        else
        {
            searchTask = new AsyncTask<String, Object, ArrayList>()
            {
                @Override
                protected ArrayList doInBackground(String... params)
                {
                    ArrayList ret = new ArrayList();
                    Cursor cursor = null;
                    try
                    {
                        cursor = DatabaseManager.getDatabase().rawQuery("SELECT * FROM merchant WHERE lowerTitle LIKE '%' || ? || '%' ORDER BY title ASC LIMIT 5", new String[] {params[0]});
                        Merchant merchant;
                        // Stops reading rows as soon as the task is cancelled, so a superseded
                        // search ends early.
                        while (cursor.moveToNext() && !isCancelled())
                        {
                            merchant = new Merchant();
                            merchant.fromCursor(cursor);
                            ret.add(merchant);
                        }
                    }
                    catch (Exception e)
                    {
                        DalreTra.reportError(e);
                    }
                    finally
                    {
                        if (null != cursor)
                        {
                            cursor.close();
                        }
                    }
                    return ret;

                }

                @Override
                protected void onPostExecute(ArrayList result)
                {
                    onMerchantsLoaded(result);
                }

                protected void onMerchantsLoaded(ArrayList merchants)
                {
                    // A cancelled search must not replace the list that a newer search or a close
                    // has set.
                    if (!isCancelled())
                    {
                        PayedTransactionFormFragment.this.merchants = merchants;
                        suggestAdapter.notifyDataSetChanged();
                    }
                }
            };
            ZenUtils.executeOnThreadPool(searchTask, new String[] {searchQuery});
        }
    }

    @Override
    protected boolean isFormComplete()
    {
        // The base check decides first. If it fails, the form still counts as complete when the
        // selected account has instrument 2, and otherwise it is incomplete, including when
        // nothing is selected.
        boolean isComplete = super.isFormComplete();
        if (isComplete)
        {
            return true;
        }

        Account selectedAccount = (Account) accountSpinner.getSelectedItem();
        if (selectedAccount == null || selectedAccount.instrument == null || selectedAccount.instrument != 2)
        {
            return false;
        }
        return true;
    }

    /**
     * The keyboard listener is registered with the activity while the form is started and removed
     * in onStop; the two calls must stay paired.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (DalreTra.getCurrentActivity() instanceof ToolbarActivity)
        {
            ((ToolbarActivity) DalreTra.getCurrentActivity()).addKeyboardListener(keyboardListener);
        }
    }

    @Override
    public void onDestroyView()
    {
        if (suggestTask != null)
        {
            // Stops a pending suggestion so its result does not reach views that are being
            // destroyed.
            suggestTask.cancel();
            suggestTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (DalreTra.getCurrentActivity() instanceof ToolbarActivity)
        {
            ((ToolbarActivity) DalreTra.getCurrentActivity()).removeKeyboardListener(keyboardListener);
        }
        // hide suggest list
        toggleSuggestList(false, false);
    }

    public abstract Direction getDirection();

    @Override
    public MoneyObject buildMoneyObject()
    {
        // Closes the list first so its teardown finishes before the payee is read.
        toggleSuggestList(false, true);
        content.payee = payeeInput.getText().toString().trim();
        if (content.payee.length() == 0)
        {
            content.payee = null;
        }
        // The merchant is kept only while the trimmed payee equals its trimmed title, ignoring
        // case. For example, merchant "Cafe" with typed "cafe" is kept, while typed "Cafe 2"
        // clears it.
        if (content.payee == null || merchant != null && !content.payee.equalsIgnoreCase(merchant.title.trim()))
        {
            merchant = null;
        }
        if (merchant != null && merchant.id != null)
        {
            content.merchant = merchant.id;
            // A kept merchant replaces the typed payee with its own title, so "cafe" is stored as
            // "Cafe".
            content.payee = merchant.title;
        }
        else
        {
            content.merchant = null;
        }
        if (suggestTask != null)
        {
            // Cancels the suggestion so a late result cannot prefill fields of a form that is
            // being saved.
            suggestTask.cancel();
            suggestTask = null;
        }
        return super.buildMoneyObject();
    }

    /**
     * Fills a SuggestCandidate, creating one when null, with the selected account id and the
     * current merchant id; either can be null.
     */
    protected SuggestBuilder.SuggestCandidate fillSuggestBuilder(SuggestBuilder.SuggestCandidate builder)
    {
        if (builder == null)
        {
            builder = new SuggestBuilder.SuggestCandidate();
        }
        builder.accountId = accountSpinner.getSelectedItem() == null ? null : ((Account) accountSpinner.getSelectedItem()).id;
        builder.merchantId = merchant != null ? merchant.id : null;
        return builder;
    }

    public ArrayAdapter createAccountAdapter(Set<String> excludedAccounts, boolean includeShared)
    {
        final ArrayList accounts = new ArrayList<>();
        for (Account account : (Collection<Account>) SessionCache.accounts.values())
        {
            if (excludedAccounts == null || !excludedAccounts.contains(account.id))
            {
                if (account.archive != null && account.archive ||
                        account.role != null && !account.role.equals(SessionCache.getCurrentUser().lid) &&
                                (!includeShared || (account.hidden != null && account.hidden)))
                {
                    continue;
                }
            }
            // Accounts of type "debt" are never offered in the spinner.
            if (!account.isOfType("debt"))
            {
                accounts.add(account);
            }
        }
        final Comparator comparator = new Comparator<Account>()
        {
            @Override
            public int compare(Account lhs, Account rhs)
            {
                return lhs.getDisplayTitle().compareToIgnoreCase(rhs.getDisplayTitle());
            }
        };
        // The list is sorted by display title, ignoring case, which findPosition relies on for its
        // binary search.
        Collections.sort(accounts, comparator);
        return new ArrayAdapter<Account>(ZenUtils.getAppContext(), R.layout.popup_list_item_with_image, accounts)
        {
            // Tries a binary search by display title first, but accepts the hit only if its id
            // matches, because several accounts can share a title. For example, two accounts
            // titled "Cash" can make the search land on the other one. A miss or an exception
            // falls through to a scan by id. A null account gives -1.
            public int findPosition(Account account)
            {
                int position = -1;
                if (account == null)
                {
                    return position;
                }
                try
                {
                    position = Collections.binarySearch(accounts, account, comparator);
                    if (position >= 0 && position < accounts.size() && ((Account) accounts.get(position)).id.equals(account.id))
                    {
                        return position;
                    }
                } catch (Exception e) { }
                // Linear fallback by id; -1 when nothing matches.
                position = -1;
                for (Object existingAccount : accounts)
                {
                    position++;
                    if (((Account) existingAccount).id.equals(account.id))
                    {
                        return position;
                    }
                }
                return -1;
            }

            @Override
            public int getPosition(Account account)
            {
                return findPosition(account);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                {
                    convertView = ZenUtils.inflateLayout(R.layout.popup_list_item_with_image, parent);
                }
                android.widget.TextView textView = convertView.findViewById(R.id.text_label);
                // The row of the current spinner selection is drawn in the accent colour and the
                // other rows in the primary text colour.
                if (accountSpinner.getSelectedItemPosition() == position)
                {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.accent));
                }
                else
                {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
                }
                ImageView favorite = convertView.findViewById(R.id.favorite);
                // An orange star marks the default account and a grey star marks the others; the
                // tag carries the row's account id for the click handler.
                String accountId = SessionCache.getDefaultAccountId();
                if (accountId != null && accountId.equals(((Account) accounts.get(position)).id))
                {
                    favorite.setImageResource(R.drawable.outline_star_orange);
                }
                else
                {
                    favorite.setImageResource(R.drawable.outline_star_gray);
                }
                favorite.setTag(getItem(position).id);
                favorite.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A star click makes this account the default, selects it, redraws the
                        // rows so the stars update, and closes the popup.
                        SessionCache.setDefaultAccountId((String) v.getTag());
                        Toast.makeText(getContext(), getContext().getString(R.string.default_account_changed, getItem(position).title), Toast.LENGTH_LONG).show();
                        accountSpinner.setSelection(position);
                        DalreTra.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                notifyDataSetChanged();
                            }
                        });
                        accountSpinner.getPopup().dismiss();
                    }
                });

                ((TextView) convertView.findViewById(R.id.text_label)).setText(getItem(position).title);
                return convertView;
            }
        };
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        splitButton = rootView.findViewById(R.id.split_button);

        spaceView = rootView.findViewById(R.id.space_view);

        suggestStub = rootView.findViewById(R.id.payee_suggest_stub);

        // getItem and getItemId are not used for lookup; clicks read merchants directly by
        // position.
        suggestAdapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return merchants != null ? merchants.size() : 0;
            }

            @Override
            public Object getItem(int position)
            {
                return null;
            }

            @Override
            public long getItemId(int position)
            {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // The ValueConsumer styles a holder only when it is created, so the styling is not
                // repeated for recycled rows.
                PopupListItemViewHolder holder = (PopupListItemViewHolder) BaseViewHolder2.getOrCreateHolder(PopupListItemViewHolder.class, convertView, parent, new ValueConsumer<PopupListItemViewHolder>()
                {
                    @Override
                    public void accept(PopupListItemViewHolder holder)
                    {
                        holder.rootView.setBackgroundResource(R.drawable.state_transparent);
                        holder.labelView.setTextSize(16);
                        holder.labelView.setPaddingRelative(ZenUtils.dpToPx(50f), holder.labelView.getPaddingTop(), holder.labelView.getPaddingRight(), holder.labelView.getPaddingBottom());
                        holder.labelView.setTextColor(ZenUtils.getResourceColor(R.color.white));
                    }
                });

                holder.labelView.setText(((Merchant) merchants.get(position)).title);

                return holder.rootView;
            }
        };

        sumInput = rootView.findViewById(R.id.sum);
        sumInput.setOnSumChangedListener(new EditText.OnSumChangedListener()
        {
            @Override
            public void onSumChanged(BigDecimal oldValue, BigDecimal newValue)
            {
                // The field is updated before the hook runs, so updateSuggest sees the new amount.
                sum = newValue;
                PayedTransactionFormFragment.this.onSumChanged(oldValue);
            }
        });
        instrumentView = rootView.findViewById(R.id.instrument);

        accountLine = new LineViewHolder();
        accountLine.bind(rootView.findViewById(R.id.account_line));
        accountSpinner = (Spinner) accountLine.control;
        accountSpinner.setEventListener(new SpinnerListenerWrapper(instrumentView, new Spinner.OnSpinnerEventListener()
        {
            @Override
            public void onClick(View view)
            {

            }

            @Override
            public void onItemSelected(Spinner spinner, int position)
            {
                updateSuggest(null);
                loadSelectedAccount((Account) spinner.getSelectedItem());
                updateForm();
            }
        }));

        payeeLine = new LineViewHolder();
        payeeLine.bind(rootView.findViewById(R.id.payee_line));
        payeeLine.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleSuggestList(false, true);
            }
        });
        payeeInput = (EditText) payeeLine.control;
        payeeInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only a finger lifted inside the field opens the list. The event is consumed only
                // when the list actually changes state, so otherwise the field handles the touch
                // normally.
                if (event.getAction() == MotionEvent.ACTION_UP && TouchHitTester.isInside(event, v))
                {
                    if (toggleSuggestList(true, true))
                    {
                        return true;
                    }
                }
                return false;
            }
        });
        payeeInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event)
            {
                // Enter or the Done action closes the list. Returning false keeps the editor's
                // default handling.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    toggleSuggestList(false, true);
                }
                return false;
            }
        });
        payeeInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                searchMerchants(s == null ? null : s.toString());
            }
        });

        keyboardListener = new KeyboardDetectorRelativeLayout.KeyboardListener()
        {
            @Override
            public void onKeyboardShown(int keyboardHeight)
            {
                // Only while the list is open, it is shrunk to fit above the keyboard. For
                // example, a root of 1800 px, a payee line of 150 px and a keyboard of 700 px give
                // a height of 950 px.
                if (spaceView.getLayoutParams().height > 0)
                {
                    suggestList.getLayoutParams().height = rootView.getHeight() - payeeLine.root.getHeight() - keyboardHeight;
                    suggestList.requestLayout();
                }
            }

            @Override
            public void onKeyboardHidden()
            {
                // Hiding the keyboard also closes the list.
                toggleSuggestList(false, true);
            }
        };
    }

    /**
     * Returns the counterpart account found by loadSelectedAccount, not the spinner selection; it
     * can be null or out of date while a lookup is still running.
     */
    public Account getCurrentAccount()
    {
        return currentAccount;
    }

    /**
     * Fills only what the user has not set. The payee is prefilled only when the input is empty,
     * and the account only when it differs from the selection and is not archived. Both values are
     * shown at once in the line's valueText, while the merchant and the spinner selection are set
     * only after the line has finished opening.
     */
    protected void applySuggest(SuggestBuilder.SuggestCandidate suggest, final SuggestBuilder.SuggestCandidate defferedSuggest)
    {
        // Автоматически вводим получателя
        if (payeeInput.getText().toString().trim().length() == 0 && defferedSuggest.payee != null)
        {
            payeeLine.valueText.setText(defferedSuggest.payee);
            payeeLine.setOpen(true, true);
            payeeLine.setOnOpened(new Runnable()
            {
                @Override
                public void run()
                {
                    if (defferedSuggest.merchantId != null)
                    {
                        merchant = new Merchant();
                        merchant.id = defferedSuggest.merchantId;
                        merchant.title = defferedSuggest.payee;
                    }
                }
            });
        }
        else
        {
            payeeLine.setOpen(false, true);
        }

        // Автоматически вводим счет
        Account currentAccount = (Account) accountSpinner.getSelectedItem();
        final Account suggestAccount = defferedSuggest.accountId == null ? null : SessionCache.getAccountById(defferedSuggest.accountId);
        if (suggestAccount != null && (currentAccount == null || !suggestAccount.id.equals(currentAccount.id)) && !suggestAccount.isArchived())
        {
            accountLine.valueText.setText(suggestAccount.title);
            accountLine.setOpen(true, true);
            accountLine.setOnOpened(new Runnable()
            {
                @Override
                public void run()
                {
                    // Selects by id through getPosition, so a missing account gives -1.
                    accountSpinner.setSelection(accountAdapter.getPosition(suggestAccount));
                }
            });
        }
        else
        {
            accountLine.setOpen(false, true);
        }
    }

    protected void onSumChanged(BigDecimal oldValue)
    {
        updateSuggest(null);
    }

    /**
     * Takes the date from the date picker and the direction from the subclass, and cancels any
     * earlier task so only the latest result is applied.
     */
    protected void startSuggestSearch(BigDecimal sum, Long instrument, SuggestBuilder.SuggestCandidate deferredSuggest)
    {
        Date now = datePicker.getDate().getTime();
        if (suggestTask != null)
        {
            suggestTask.cancel();
        }
        suggestTask = new SuggestTask(now, getDirection());
        suggestTask.start(sum, instrument, deferredSuggest, (suggest, defferedSuggest) -> onSuggestResult(suggest, defferedSuggest));
    }

    /**
     * Works out the signed amount and the currency, then starts a search. A lend amount is
     * negated, so 250 becomes -250. A zero amount for debt becomes 0.001 and for lend becomes
     * -0.001, keeping the sign of the direction. A parse failure counts as zero.
     */
    protected void updateSuggest(SuggestBuilder.SuggestCandidate builder)
    {
        BigDecimal amount;
        try
        {
            amount = sum != null ? sum : ZenUtils.parseLocalizedDecimal(sumInput.getText().toString());
            if (amount == null)
            {
                amount = BigDecimal.ZERO;
            }
            if (getDirection() == Direction.lend)
            {
                amount = amount.negate();
            }
        }
        catch (Exception e)
        {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() == 0 && (getDirection() == Direction.debt || getDirection() == Direction.lend))
        {
            // If direction negated and amount == 0, use little overflow whith same sign as direction
            if (getDirection() == Direction.debt)
            {
                amount = new BigDecimal(0.001);
            }
            else
            {
                amount = new BigDecimal(-0.001);
            }
        }
        Long instrument;
        try
        {
            // With no selected account the cast or field access throws, and the current user's
            // currency is used instead.
            instrument = ((Account) accountSpinner.getSelectedItem()).instrument;
        }
        catch (Exception e)
        {
            instrument = SessionCache.getCurrentUser().currency;
        }
        if (builder == null)
        {
            builder = fillSuggestBuilder(null);
        }
        startSuggestSearch(amount, instrument, builder);
    }

    public void setAllMerchants(ArrayList allMerchants)
    {
        this.allMerchants = allMerchants;
    }

    /**
     * Returns false when the list is already in the requested state, which is open exactly when
     * spaceView's height is above zero. Opening refreshes the results and sets spaceView to the
     * full screen height. The scroll is then posted to run after layout, and
     * ScrollAnimationListener finishes the change when the animation ends.
     */
    public boolean toggleSuggestList(final boolean enable, boolean animated)
    {
        if (enable && DalreTra.getCurrentActivity() != null)
        {
            // The custom keyboard is hidden before opening so it does not cover the list.
            ZenUtils.hideCustomKeyboard(DalreTra.getCurrentActivity());
        }
        if (enable == spaceView.getLayoutParams().height > 0)
        {
            return false;
        }
        if (enable)
        {
            searchMerchants(payeeInput.getText().toString());
            spaceView.getLayoutParams().height = context.getResources().getDisplayMetrics().heightPixels;
            spaceView.requestLayout();
        }

        spaceView.post(new ScrollFadeRunnable(this, enable, animated));

        return true;
    }

    public void setSum(BigDecimal value)
    {
        // The field is set before the text, and onSumChanged runs only when the value really
        // changes, for example 100 to 100 gives no new suggestion.
        BigDecimal oldSum = sum;
        sum = value;
        sumInput.setText(ZenUtils.formatAmount(value, null, false));
        if (!ZenUtils.valuesEqual(sum, oldSum))
        {
            onSumChanged(oldSum);
        }
    }

    /**
     * Looks up the transfer counterpart off the main thread and stores it on the UI thread. A null
     * result leaves the previous currentAccount in place, and a null account does nothing.
     */
    protected void loadSelectedAccount(final Account selectedAccount)
    {
        if (selectedAccount == null)
        {
            return;
        }
        // outcome and lend set isIncome to true, and income and debt set it to false.
        final boolean isIncome = getDirection() == Direction.outcome || getDirection() == Direction.lend;
        DalreTra.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                final Account account = Account.findTransferCounterpart(selectedAccount.id, isIncome, null, null);
                if (account != null)
                {
                    DalreTra.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            currentAccount = account;
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the account list without the accounts already used by content, except the debt
     * account. It takes the account on this direction's side as the suggested one: income for
     * income or debt, and outcome for outcome or lend. The base class runs last, after the new
     * adapter is in place.
     */
    @Override
    public void onDataChanged()
    {
        Set<String> excludedAccounts = new HashSet<>();
        Account suggestedAccount = null;
        if (content.incomeAccount != null && !content.incomeAccount.equals(SessionCache.getDebtAccountId()))
        {
            excludedAccounts.add(content.incomeAccount);
            if (getDirection() == Direction.income || getDirection() == Direction.debt)
            {
                suggestedAccount = SessionCache.getAccountById(content.incomeAccount);
            }
        }
        if (content.outcomeAccount != null && !content.outcomeAccount.equals(SessionCache.getDebtAccountId()))
        {
            excludedAccounts.add(content.outcomeAccount);
            if (getDirection() == Direction.outcome || getDirection() == Direction.lend)
            {
                suggestedAccount = SessionCache.getAccountById(content.outcomeAccount);
            }
        }
        accountAdapter = createAccountAdapter(excludedAccounts, false);
        accountSpinner.setAdapter(accountAdapter);
        if (suggestedAccount != null)
        {
            loadSelectedAccount(suggestedAccount);
        }
        super.onDataChanged();
    }
}
