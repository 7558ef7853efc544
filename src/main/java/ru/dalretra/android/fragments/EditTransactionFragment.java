/*
 * Runs the editor for one money object, either a transaction or a reminder, using four form pages:
 * outcome, income, transfer and debt. onCreate builds the forms and onCreateView attaches them to
 * the pager. setObject then snapshots the object and shows stored weekly reminders in weekly form.
 * updateDirection then picks a page through selectType, which binds the object to that form and
 * has fillFormFields carry values over from the previous form. trySave builds the object from the
 * visible form and validates it, links the payee to a merchant and creates or updates a reminder
 * for planned or repeating new transactions. It saves everything through the shared objectContext
 * and finishes with a request code in retainedHolder.
 */
package ru.dalretra.android.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import kotlin.Unit;

import app.subscribelock.SubscribeLockFragment;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.EditTransactionActivity;
import ru.dalretra.android.adapters.FormPagerAdapter;
import ru.dalretra.android.holders.form.transaction.DebtTransactionFormFragment;
import ru.dalretra.android.holders.form.transaction.IncomeTransactionFormFragment;
import ru.dalretra.android.holders.form.transaction.OutcomeTransactionFormFragment;
import ru.dalretra.android.holders.form.transaction.PayedTransactionFormFragment;
import ru.dalretra.android.holders.form.transaction.SimpleTransactionFormFragment;
import ru.dalretra.android.holders.form.transaction.TransactionFormFragment;
import ru.dalretra.android.holders.form.transaction.TransferTransactionFormFragment;
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.Lifecycle2;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.StringHelper;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Merchant;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.MoneyOperation;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Reminder;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.viper.modules.qrcodeparser.QrCodeParserRequest;
import ru.dalretra.android.viper.modules.receipt.ReceiptRoute;
import ru.dalretra.android.viper.modules.receipt.ReceiptVO;
import ru.dalretra.android.widget.Pager;
import ru.dalretra.android.widget.TextView;
import ru.dalretra.mobile.domain.model.TransactionPayee;

/**
 * Edits a MoneyObject, takes its input from an EditEvent and hands an EditResult back to the
 * caller when editing finishes.
 */
public class EditTransactionFragment extends EditFragment<MoneyObject, EditTransactionFragment.EditEvent, EditTransactionFragment.EditResult> {
    /**
     * Input that opens the editor; createObject uses it to build a new transaction, and
     * updateDirection, fillFormFields and onStart read it later.
     */
    public static class EditEvent extends EditFragment.EditFragmentData {
        /**
         * Requested direction; updateDirection prefers it over the object's own direction when
         * choosing the first page.
         */
        public MoneyObject.Direction direction;
        public BigDecimal amount;
        public String accountId;
        public TransactionPayee payee;
        public Date date;
        /**
         * When true, a set direction is used once on the first fill and then cleared, and the help
         * stub is shown; when false, the direction is used without clearing it.
         */
        public boolean flag = true;
        /**
         * SPLIT makes onStart open the split panel if the visible form is a simple transaction
         * form.
         */
        public Action action;

        /** A reminder to open in the editor: it becomes the edited object. */
        public ru.dalretra.android.tableobjects.Reminder getReminder() {
            // Returns null whenever the object slot holds anything other than a Reminder.
            return objectTable instanceof ru.dalretra.android.tableobjects.Reminder ? (ru.dalretra.android.tableobjects.Reminder) objectTable : null;
        }

        public void setReminder(ru.dalretra.android.tableobjects.Reminder reminder) {
            // Shares the same objectTable slot as any other edited object, so setting a reminder
            // replaces whatever object was stored there.
            objectTable = reminder;
        }

        public enum Action {
            SPLIT,
        }
    }

    /**
     * Retained result: trySave and confirmDelete set its table and a requestCode of 1 for created,
     * 2 for edited or 3 for deleted.
     */
    public static class EditResult extends EditFragment.EditFragmentHolder {
    }

    /**
     * Payee as loaded, trimmed, with blank turned into null; trySave skips the merchant lookup for
     * an existing object whose payee matches it ignoring case.
     */
    private String originalPayee;

    /**
     * Form on the visible page; set by selectType and reset to null by updateDirection before a
     * page is chosen.
     */
    private TransactionFormFragment currentForm;
    /**
     * Tag ids carried from one form to the next when the page changes; cleared whenever the view
     * is rebuilt.
     */
    ArrayList<String> tags = new ArrayList<>();

    /**
     * Set when a Reminder is being edited, or created by trySave when a new transaction is planned
     * for the future or set to repeat.
     */
    private Reminder reminder;
    /**
     * Merchant and payee text carried into payed forms by fillFormFields.
     */
    private Merchant merchant;
    private String payeeName;
    private TextView titleView;
    private Pager pager;
    private LinearLayout typePicker;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Snapshot of a stored object taken in setObject for change detection; stays null for new
     * objects.
     */
    private MoneyObject copiedObject;
    private FormPagerAdapter formAdapter = null;

    /**
     * Set after a successful save; blocks a second trySave and makes hasUnsavedChanges report
     * false.
     */
    private boolean saved = false;

    /**
     * Compares two objects field by field; null and empty comment, payee and interval count as
     * equal through emptyIfNull. Transactions also compare qrCode, reminders also compare endDate,
     * notify, interval, points and step, and any other pairing skips these extra checks.
     */
    private boolean isSameContent(MoneyObject object1, MoneyObject object2) {
        boolean reminderMarkersSame = true;

        if (object1 instanceof Transaction && object2 instanceof Transaction) {
            String qrCode1 = ((Transaction) object1).qrCode;
            String qrCode2 = ((Transaction) object2).qrCode;

            reminderMarkersSame = ZenUtils.valuesEqual(qrCode1, qrCode2);
        } else if (object1 instanceof Reminder && object2 instanceof Reminder) {
            Reminder reminder1 = (Reminder) object1;
            Reminder reminder2 = (Reminder) object2;

            reminderMarkersSame = ZenUtils.valuesEqual(reminder1.endDate, reminder2.endDate) &&
                    ZenUtils.valuesEqual(reminder1.notify, reminder2.notify) &&
                    ZenUtils.valuesEqual(emptyIfNull(reminder1.interval), emptyIfNull(reminder2.interval)) &&
                    ZenUtils.valuesEqual(reminder1.points, reminder2.points) &&
                    ZenUtils.valuesEqual(reminder1.step, reminder2.step);
        }

        // object1.user must be non-null here because equals is called on it directly; every other
        // field goes through ZenUtils.valuesEqual.
        return object1.user.equals(object2.user) &&
                ZenUtils.valuesEqual(object1.income, object2.income) &&
                ZenUtils.valuesEqual(object1.outcome, object2.outcome) &&
                ZenUtils.valuesEqual(object1.incomeAccount, object2.incomeAccount) &&
                ZenUtils.valuesEqual(object1.outcomeAccount, object2.outcomeAccount) &&
                ZenUtils.valuesEqual(emptyIfNull(object1.comment), emptyIfNull(object2.comment)) &&
                ZenUtils.valuesEqual(emptyIfNull(object1.payee), emptyIfNull(object2.payee)) &&
                ZenUtils.valuesEqual(object1.merchant, object2.merchant) &&
                ZenUtils.valuesEqual(object1.tags, object2.tags) &&
                ZenUtils.valuesEqual(object1.date, object2.date) && reminderMarkersSame;
    }

    /**
     * Focuses the sum input of the simple and debt forms or the outgoing amount of the transfer
     * form; other form types get no focus.
     */
    private void focusAmountField() {
        if(currentForm instanceof SimpleTransactionFormFragment) {
            ((SimpleTransactionFormFragment) currentForm).sumInput.requestFocus();
        } else if(currentForm instanceof TransferTransactionFormFragment) {
            ((TransferTransactionFormFragment) currentForm).outcomeAmount.requestFocus();
        } else if(currentForm instanceof DebtTransactionFormFragment) {
            ((DebtTransactionFormFragment) currentForm).sumInput.requestFocus();
        }
    }

    /**
     * Only works for Transaction content. With a QR code already stored it opens the receipt
     * screen; without one it runs the scan behind SubscribeLockFragment. type is the page index
     * the receipt button was bound with.
     */
    private void onReceiptClick(final int type, View v) {
        if (!(currentForm.content instanceof Transaction)) return;
        final Transaction transaction = (Transaction) currentForm.content;
        if (transaction.qrCode != null) {
            Context context = getHostContext();
            // The route receives the QR code and receipt, whether the form is a simple form, and
            // for a simple form with selected tags the first id its iterator yields, turned into a
            // tag.
            context.startActivity(
                    new ReceiptRoute(
                            transaction.qrCode,
                            transaction.receipt,
                            currentForm instanceof SimpleTransactionFormFragment,
                            currentForm instanceof SimpleTransactionFormFragment && ((SimpleTransactionFormFragment) currentForm).getSelectedIds().size() > 0 ?
                                    SessionCache.getTagById(((SimpleTransactionFormFragment) currentForm).getSelectedIds().iterator().next()) : null,
                            receipt -> {
                                // Stores a receipt edited on the receipt screen back on the same
                                // transaction instance.
                                transaction.setReceipt(receipt);
                                return Unit.INSTANCE;
                            },
                            (receipt, items) -> {
                                // Receipt items become a split only on simple forms; item i gives
                                // tag id i and split sum i, so the two lists stay aligned by
                                // position.
                                if (!(currentForm instanceof SimpleTransactionFormFragment))
                                    return Unit.INSTANCE;
                                SimpleTransactionFormFragment form = (SimpleTransactionFormFragment) currentForm;
                                ArrayList<String> tagIds = new ArrayList<>();
                                ArrayList<BigDecimal> sums = new ArrayList<>();
                                for (ReceiptVO item : items) {
                                    tagIds.add(item.getId());
                                    sums.add(item.getSum());
                                }
                                form.setSelectedTagIds(tagIds);
                                form.setSplitSums(sums);
                                return Unit.INSTANCE;
                            }
                    ).toIntent(context)
            );
        } else {
            // The scan starts only through the lock fragment's callback.
            SubscribeLockFragment.show(this, true, true, () -> startReceiptScan(transaction, type));
        }
    }
    
    /**
     * Returns Unit so it fits the Kotlin lambda passed to SubscribeLockFragment.
     */
    private Unit startReceiptScan(final Transaction transaction, final int type) {
        Context context = getHostContext();
        QrCodeParserRequest request = new QrCodeParserRequest();
        // Forces a refresh only for a new transaction scanned from page 0; for example, an
        // existing transaction or any other page gives false.
        request.setForceRefresh(transaction.isNew() && type == 0);
        request.setOnQrCodeReadCallback((qrCode, receipt) -> {
            transaction.setQrCode(qrCode);
            // An unprocessed receipt is dropped and only the QR code is kept.
            transaction.setReceipt(receipt.getProcessed() ? receipt : null);
            // Form fields are written only once the fragment is resumed again, because the scanner
            // activity is in front while the callback fires.
            runWhenResumed(() -> {
                // Prefill the empty sum and payee fields from the scanned receipt
                if (pager.getCurrentItem() == 0) {
                    // Page 0 hosts the outcome form, which is used here through its payed-form
                    // type.
                    final PayedTransactionFormFragment form = (PayedTransactionFormFragment) currentForm;
                    // Sum and date are taken from the receipt together, and only when the sum
                    // field is empty, so a typed sum and its date are never overwritten.
                    if (form.sumInput.getText() == null || form.sumInput.getText().length() == 0) {
                        form.setSum(receipt.getSum());
                        form.setDate(receipt.getDate());
                    }
                    if (form.payeeInput.getText() == null || form.payeeInput.getText().length() == 0) {
                        form.payeeInput.setText(receipt.getComment());
                    }
                }
                // Refresh runs for every page, even when no fields were prefilled.
                currentForm.refresh();
            });
            return Unit.INSTANCE;
        });
        context.startActivity(request.createIntent(context));
        return Unit.INSTANCE;
    }

    /**
     * Copies the selected state child by child by index; v2 needs at least as many children as v1.
     */
    private void copySelection(View v1, View v2) {
        for (int i = 0; i < ((ViewGroup) v1).getChildCount(); i++) {
            ((ViewGroup) v2).getChildAt(i).setSelected(((ViewGroup) v1).getChildAt(i).isSelected());
        }
    }

    /**
     * Lets null and "" compare as equal in isSameContent.
     */
    private String emptyIfNull(String s1) {
        if (s1 == null)
            return "";
        return s1;
    }

    /**
     * A null or new object leaves no snapshot, so hasUnsavedChanges falls back to checking for
     * non-zero amounts.
     */
    private void copyObject(MoneyObject o) {
        if (o == null || o.isNew()) {
            copiedObject = null;
        } else {
            // The snapshot gets the same concrete class as the source among these three types and
            // is then filled with copyFrom.
            if (o instanceof Transaction) {
                copiedObject = new Transaction();
            } else if (o instanceof ReminderMarker) {
                copiedObject = new ReminderMarker();
            } else if (o instanceof Reminder) {
                copiedObject = new Reminder();
            }

            copiedObject.copyFrom(o);
        }
    }

    @Override
    public void trySave() {
        // A second tap after a successful save does nothing.
        if (saved)
            return;

        // Stays disabled while saving; every early exit and every catch below enables it again.
        saveMenuItem.setEnabled(false);

        // prepareForSave has to run before buildObject so the form's pending input is included in
        // the built object.
        currentForm.prepareForSave();

        // Taken before buildObject so a change of direction made while building can be detected
        // further down.
        MoneyObject.Direction initialFormDirection = currentForm.content.getDirection();

        final MoneyObject object;
        try {
            object = currentForm.buildObject();

            // Both sides need an account; a missing one raises NoAccountException, which the
            // matching catch turns into the enter-account warning.
            if (object.incomeAccount == null || object.outcomeAccount == null)
                throw new MoneyObject.NoAccountException();

            // validate can throw NoPayeeException or NoSumException; the generic catch maps them
            // to warnings and focus.
            object.validate();

            // Only a new Transaction gets coordinates, from the last known location; with no
            // location the fields stay as they were.
            if (object.isNew() && (object instanceof Transaction)) {
                Location location = PlayServicesModule.getLocationProvider().getLastLocation();
                if (location != null) {
                    ((Transaction) object).longitude = location.getLongitude();
                    ((Transaction) object).latitude = location.getLatitude();
                }
            }

            // Extra transfer checks throw ValidationException, whose message and focus view the
            // catch below uses.
            if (currentForm instanceof TransferTransactionFormFragment)
                ((TransferTransactionFormFragment) currentForm).validate();

            Merchant newMerchant = null;

            // Link a typed-in payee to an existing merchant or create a new one
            if (object.payee != null && object.merchant == null &&
                    (object.isNew() || originalPayee == null || !originalPayee.equalsIgnoreCase(object.payee))) {
                // Matches the normalized payee against lowerTitle and takes the first match, or
                // saves a new merchant at once. Any failure is swallowed and the save goes on
                // without a merchant link.
                try {
                    List<Merchant> merchants = ObjectTable.fetchList(Merchant.class, "lowerTitle = ?", new String[]{StringHelper.normalizeString(object.payee)});
                    if (merchants != null && merchants.size() > 0) {
                        newMerchant = merchants.get(0);
                    } else {
                        newMerchant = new Merchant();
                        newMerchant.title = object.payee;
                        newMerchant.stamp = DateHelper.nowSeconds();
                        newMerchant.saveImmediately();
                    }
                } catch (Exception ignored) {
                }

                if (newMerchant != null) {
                    object.merchant = newMerchant.id;
                    // The payee text is replaced with the merchant's stored title, so a payee
                    // matched case-insensitively takes on the merchant's spelling.
                    object.payee = newMerchant.title;
                }
            }

            Transaction transaction = object instanceof Transaction ? (Transaction) object : null;

            // If building switched the direction to debt or lend, the transaction's op instruments
            // are cleared and both op amounts set to zero.
            if (!initialFormDirection.equals(currentForm.content.getDirection()) &&
                    (currentForm.content.getDirection().equals(MoneyObject.Direction.debt) || currentForm.content.getDirection().equals(MoneyObject.Direction.lend)) &&
                    transaction != null) {
                transaction.opIncomeInstrument = null;
                transaction.opOutcomeInstrument = null;
                transaction.opIncome = transaction.opOutcome = BigDecimal.ZERO;
            }

            boolean repeat = currentForm.repeatSwitch.isChecked();
            // Newness is read from the edited objectTable, not from the built object, and onResult
            // uses it for the request code and the timeline date.
            boolean isNew = objectTable.isNew();
            boolean planned = false;
            // Only new transactions not in the "inserted" state decide whether a reminder exists.
            // For example, a date after now gives planned = true and a fresh reminder with points
            // {0} and step 0, while a past date with repeat off drops any reminder.
            if (transaction != null && isNew && !"inserted".equals(transaction.state)) {
                planned = transaction.date.compareTo(new Date()) > 0;
                if (planned || repeat) {
                    if (reminder == null) {
                        reminder = new Reminder();
                        reminder.points = new HashSet<>();
                        reminder.points.add((long) 0);
                        reminder.step = (long) 0;
                        // Attached to the shared context so saveAllAsync stores it together with
                        // the transaction.
                        reminder.attachContext(objectContext);
                    }
                } else {
                    reminder = null;
                }
            }

            if (reminder != null) {
                reminder.stamp = DateHelper.nowSeconds();
                // Points are rebuilt from the form on each save, so stale weekdays never survive.
                reminder.points = new HashSet<>();
                if (repeat) {
                    Long step = null;
                    // A non-numeric step makes Long.valueOf throw, which reaches the generic catch
                    // and shows the common error.
                    CharSequence stepStr = currentForm.stepInput.getText();
                    if (stepStr != null && stepStr.length() != 0)
                        step = Long.valueOf(stepStr.toString());

                    // A missing or zero step stops the save with a warning and puts the keyboard
                    // on the step field.
                    if (step == null || step == 0) {
                        ZenUtils.showWarningRes(R.string.editTransaction_enterStep);
                        ZenUtils.showKeyboardOnFocus(currentForm.stepInput);
                        saveMenuItem.setEnabled(true);
                        return;
                    }

                    reminder.step = step;

                    // The first selected child decides the interval. Year, month and week match by
                    // view id, and any other selected child means day. If none is selected,
                    // interval keeps its previous value.
                    for (int i = 0; i < currentForm.intervalPicker.getChildCount(); i++) {
                        View v = currentForm.intervalPicker.getChildAt(i);
                        if (v.isSelected()) {
                            if (v.getId() == R.id.year_picker) {
                                reminder.interval = "year";
                                break;
                            }
                            if (v.getId() == R.id.month_picker) {
                                reminder.interval = "month";
                                break;
                            }
                            if (v.getId() == R.id.week_picker) {
                                reminder.interval = "week";
                                // Each selected weekday child adds its index j as a point before
                                // the week conversion below.
                                for (int j = 0; j < currentForm.weekdaysPicker.getChildCount(); j++) {
                                    if (currentForm.weekdaysPicker.getChildAt(j).isSelected())
                                        reminder.points.add((long) j);
                                }
                                break;
                            }
                            reminder.interval = "day";
                            break;
                        }
                    }
                } else {
                    // Without repeat the reminder fires once: no interval and step 0.
                    reminder.interval = null;
                    reminder.step = (long) 0;
                }

                // Every reminder keeps at least point 0.
                if (reminder.points.size() == 0)
                    reminder.points.add((long) 0);

                // The reminder takes the transaction's date and then its other fields through
                // copyFrom.
                if (transaction != null) {
                    reminder.date = transaction.date;
                    reminder.copyFrom(transaction);
                }

                // Weekly reminders are stored as a day interval with step multiplied by 7
                if (reminder.interval != null && reminder.interval.equals("week")) {
                    // offset counts days from Monday: DAY_OF_WEEK minus 2, with Sunday wrapping
                    // from -1 to 6. For example, a Wednesday date gives offset 2, weekdays {0, 2}
                    // become points {5, 0}, and a step of 2 weeks becomes 14 days.
                    Calendar c = Calendar.getInstance();
                    c.setTime(reminder.date);
                    int offset = c.get(Calendar.DAY_OF_WEEK) - 2;
                    if (offset < 0)
                        offset += 7;

                    HashSet<Long> points = new HashSet<>();
                    for (Long i : (Set<Long>) reminder.points) {
                        long point = i - offset;
                        if (point < 0)
                            point += 7;
                        points.add(point);
                    }

                    reminder.interval = "day";
                    reminder.step *= 7;
                    reminder.points = points;
                }
            }

            // A planned transaction is detached and not saved; only its reminder is stored, and
            // the balance and split steps below are skipped.
            if (planned) {
                transaction.attachContext(null);
                transaction = null;
            }

            // Holds only id, amounts and accounts of the transaction being saved, for the balance
            // calls around the save.
            final Transaction previousState = transaction != null ? new Transaction() : null;
            if (transaction != null) {
                transaction.stamp = DateHelper.nowSeconds();

                transaction.setViewed(true);

                ArrayList<Transaction> splitTransactions = null;
                if (currentForm instanceof SimpleTransactionFormFragment)
                    splitTransactions = ((SimpleTransactionFormFragment) currentForm).buildSplitTransactions();

                previousState.id = transaction.id;
                previousState.income = transaction.income;
                previousState.incomeAccount = transaction.incomeAccount;
                previousState.outcome = transaction.outcome;
                previousState.outcomeAccount = transaction.outcomeAccount;
                // Balances are updated with this snapshot here and again in onResult with other
                // flags, so a failed save only gets this first call.
                Account.updateBalances(previousState, true, true);

                // A split replaces the original transaction with its parts
                if (splitTransactions != null) {
                    // Falls back to the stamp so the parts get consecutive created values; for
                    // example, created 1000 with three parts gives 1000, 1001 and 1002, which
                    // keeps their order.
                    if (transaction.created == null)
                        transaction.created = transaction.stamp;

                    for (int i = 0; i < splitTransactions.size(); i++) {
                        Transaction subTransaction = splitTransactions.get(i);
                        subTransaction.user = transaction.user;
                        subTransaction.date = transaction.date;
                        subTransaction.stamp = transaction.stamp;
                        subTransaction.created = transaction.created + i;
                        subTransaction.incomeAccount = transaction.incomeAccount;
                        subTransaction.outcomeAccount = transaction.outcomeAccount;
                        subTransaction.merchant = transaction.merchant;
                        subTransaction.payee = transaction.payee;
                        subTransaction.comment = transaction.comment;
                        subTransaction.latitude = transaction.latitude;
                        subTransaction.longitude = transaction.longitude;
                        subTransaction.qrCode = transaction.qrCode;
                        subTransaction.receipt = transaction.receipt;
                        // Each part inherits the shared fields of the original, and its source is
                        // the lower-case name of the SPLIT entry.
                        subTransaction.source = ru.dalretra.mobile.domain.model.entity.Transaction.Source.SPLIT.name().toLowerCase();
                        // Attached to the shared context so saveAllAsync stores every part.
                        subTransaction.attachContext(objectContext);
                    }

                    // The original is marked deleted and dropped from transactionToSave, so
                    // onResult neither merges a marker into it nor reads its date through it.
                    transaction.state = "deleted";
                    transaction.markPendingUpdate();
                    transaction = null;
                }
            }

            // Final copies for the anonymous callback, which keeps running after this method
            // returns.
            final Transaction transactionToSave = transaction;
            final Transaction previousStateToUpdate = previousState;

            // Saves every object attached to objectContext: the transaction or split parts, the
            // reminder and any new merchant link.
            objectContext.saveAllAsync(new QueuedCallback() {
                @Override
                public void onResult(Object... parameters) {
                    if (isNew) {
                        // A new transaction with no marker yet absorbs the reminder's last marker
                        // when that marker is "planned" and has the same date. The context is then
                        // saved again with this same callback, so onResult runs a second time.
                        ReminderMarker marker = reminder != null ? reminder.getLastMarker() : null;
                        if (transactionToSave != null &&
                                transactionToSave.reminderMarker == null &&
                                marker != null &&
                                "planned".equals(marker.state) &&
                                marker.date.equals(transactionToSave.date)) {
                            marker.stamp = DateHelper.nowSeconds();
                            marker.mergeInto(transactionToSave);

                            objectContext.saveAllAsync(this);
                            return;
                        }

                        Date date;
                        // The timeline jumps to the saved operation's date; for a reminder it uses
                        // its last marker's date, or the reminder's own date when no marker
                        // exists.
                        if (transactionToSave != null || object instanceof MoneyOperation) {
                            date = ((MoneyOperation) object).date;
                        } else {
                            date = marker != null ? marker.date : ((Reminder) object).date;
                        }
                        TimelineFragment.selectedDate = date;
                    } else {
                        // Edits to existing objects clear the timeline's selected date.
                        TimelineFragment.selectedDate = null;
                    }

                    // Second balance update for the same snapshot, made only after a successful
                    // save.
                    if (previousStateToUpdate != null)
                        Account.updateBalances(previousStateToUpdate, false, false);

                    // Set before finishing so hasUnsavedChanges reports false while the editor
                    // closes.
                    saved = true;

                    if (reminder != null) {
                        // When a reminder exists, the caller receives it instead of the edited
                        // object.
                        retainedHolder.table = reminder;
                    }

                    // 1 for a created object, 2 for an edited one; confirmDelete uses 3.
                    retainedHolder.requestCode = isNew ? 1 : 2;
                    finishEditing();
                }

                @Override
                public void onError(Throwable e) {
                    // On a failed save the editor still closes after the warning, and saved stays
                    // false.
                    ZenUtils.showWarningRes(R.string.error_common);
                    finishEditing();
                }
            });
        } catch (MoneyObject.NoAccountException e) {
            // Shown when one of the two accounts is missing.
            ZenUtils.showWarningRes(R.string.editTransaction_enterAccount);
            saveMenuItem.setEnabled(true);
        } catch (ValidationException e) {
            // Shows the exception's message and focuses its view when one is given.
            ZenUtils.showWarningToast(e.getMessage());
            if (e.view != null)
                e.view.requestFocus();
            saveMenuItem.setEnabled(true);
        } catch (Exception e) {
            // validate() throws the payee and sum exceptions through @SneakyThrows, so they are
            // told apart here rather than in catch clauses of their own.
            if (e instanceof MoneyObject.NoPayeeException) {
                ZenUtils.showWarningRes(R.string.editTransaction_enterPayee);
                focusPayee();
            } else if (e instanceof MoneyObject.NoSumException) {
                ZenUtils.showWarningRes(R.string.editTransaction_enterSum);
                focusAmountField();
            } else {
                // Anything else, such as a bad step number or a failed location lookup, shows the
                // common error.
                ZenUtils.showWarningRes(R.string.error_common);
            }
            saveMenuItem.setEnabled(true);
        }
    }

    @Override
    protected Transaction createObject() {
        // Defaults to outcome when no direction was passed; accountId goes to the factory along
        // with the direction.
        Transaction transaction = Transaction.createForDirectionAndPayee(fragmentData.direction != null ? fragmentData.direction : MoneyObject.Direction.outcome, fragmentData.accountId);

        if (fragmentData.amount != null) {
            // Income fills income and outcome fills outcome; every other direction sets both
            // sides, so an amount of 100 for a transfer gives income 100 and outcome 100.
            switch (transaction.getDirection()) {
                case income:
                    transaction.income = fragmentData.amount;
                    break;
                case outcome:
                    transaction.outcome = fragmentData.amount;
                    break;
                default:
                    transaction.income = fragmentData.amount;
                    transaction.outcome = fragmentData.amount;
                    break;
            }
        }

        if (fragmentData.payee != null) {
            // A payee with an id links to that merchant; one without an id is kept as free payee
            // text.
            if (fragmentData.payee.getId() != null) {
                transaction.merchant = fragmentData.payee.getId();
            } else {
                transaction.payee = fragmentData.payee.getTitle();
            }
        }

        if (fragmentData.date != null)
            transaction.date = fragmentData.date;

        return transaction;
    }

    protected void updateTypeTabs() {
        // Tab i is highlighted when it matches the pager's current page, so tab order must follow
        // page order.
        ColorStateList textColor = ZenUtils.getResourceColorStateList(R.color.state_black_accent);
        TextView tab;
        for (int i = 0; i < typePicker.getChildCount(); i++) {
            tab = (TextView) typePicker.getChildAt(i);
            if (i == pager.getCurrentItem()) {
                tab.setBackgroundResource(R.drawable.bottom_accent_border);
                tab.setTextColor(ZenUtils.getResourceColor(R.color.accent));
            } else {
                tab.setBackgroundResource(R.drawable.lim);
                tab.setTextColor(textColor);
            }
        }
    }

    protected void focusPayee() {
        // Only payed forms have a payee field to focus; transfer forms are left alone.
        if (currentForm instanceof PayedTransactionFormFragment) {
            ZenUtils.showKeyboardOnFocus(((PayedTransactionFormFragment)currentForm).payeeInput);
        }
    }

    protected void focusFirstEmptyField() {
        // Existing objects open with no field focused; new ones get the amount field.
        if (objectTable.isNew()) {
            focusAmountField();
        }
    }

    @Override
    public String getAnalyticsScreen() {
        return "Редактирование операции";
    }

    protected int getPageCount() {
        // Page count used by onCreate; getTitleRes and getFormClass must cover indices 0 to 3 in
        // the same order.
        return 4;
    }

    protected int getTitleRes(int index) {
        switch (index) {
            case 0:
                return R.string.outcome;
            case 1:
                return R.string.income;
            case 2:
                return R.string.transfer;
            default:
                // Any index from 3 up gets the debt title.
                return R.string.debt;
        }
    }

    public Class getFormClass(int index) {
        switch (index) {
            case 0:
                return OutcomeTransactionFormFragment.class;
            case 1:
                return IncomeTransactionFormFragment.class;
            case 2:
                return TransferTransactionFormFragment.class;
            case 3:
                return DebtTransactionFormFragment.class;
            default:
                // Out-of-range indices give null, so getConstructor fails in onCreate and that
                // page is reported and skipped.
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops any sticky EditResult left from an earlier edit so it is not delivered again.
        DalreTra.getEventBus().removeStickyEvent(EditResult.class);

        formAdapter = new FormPagerAdapter();
        // Each form is created through its public no-arg constructor; a form that fails to
        // construct is reported and left out of the adapter.
        for (int i = 0; i < getPageCount(); i++) {
            try {
                Class formClass = getFormClass(i);
                Constructor ctor = formClass.getConstructor();
                formAdapter.addForm((TransactionFormFragment) ctor.newInstance());
            } catch (Exception e) {
                DalreTra.reportError(e);
            }
        }

        // Starts loading the session cache, which later supplies accounts, tags and the debt
        // account id.
        SessionCache.loadSessionAsync(null);
    }

    protected void updateDirection() {
        // Needs both the view and an object; setObject calls it and returns early here when the
        // view does not exist yet.
        if (getView() == null || objectTable == null)
            return;

        currentForm = null;

        MoneyObject.Direction d = fragmentData.direction != null ? fragmentData.direction : objectTable.getDirection();

        // Two different accounts mean a two-sided operation: page 3 if either one is the debt
        // account, otherwise the transfer page 2.
        if (objectTable.incomeAccount != null
                && objectTable.outcomeAccount != null
                && !objectTable.outcomeAccount.equals(objectTable.incomeAccount)) {
            if (objectTable.incomeAccount.equals(SessionCache.getDebtAccountId())
                    || objectTable.outcomeAccount.equals(SessionCache.getDebtAccountId())) {
                selectType(3);
            } else {
                selectType(2);
            }
        } else {
            // The Direction ordinal is used directly as the page index, so the enum order must
            // match the page order; debt, lend and any all map to the ordinal of any, and a null
            // direction maps to outcome.
            int i = MoneyObject.Direction.outcome.ordinal();
            if (d != null) {
                switch (d) {
                    case debt:
                    case lend:
                    case any:
                        i = MoneyObject.Direction.any.ordinal();
                        break;
                    default:
                        i = d.ordinal();
                }
            }
            selectType(i);
        }
    }

    public boolean hasUnsavedChanges() {
        // Nothing is unsaved once a save has succeeded.
        if (saved)
            return false;

        MoneyObject currentObject = currentForm.buildObject();

        // A stored object counts as changed when the rebuilt one differs from the snapshot. A new
        // object counts only once it has a non-zero amount; for example, outcome 50 gives true and
        // both amounts 0 give false.
        return (copiedObject == null || currentObject == null || !isSameContent(copiedObject, currentObject)) &&
                (copiedObject != null || currentObject.income.signum() != 0 || currentObject.outcome.signum() != 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_transaction_fragment, container, false);

        // Tags are cleared for every new view so a rebuilt view does not inherit them.
        tags.clear();

        // Slides the type picker down from one own height above to its place in 100 ms; fillAfter
        // keeps the final position.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setDuration(100);
        slideInAnimation.setFillAfter(true);

        // Reverse movement, from its place to one own height above.
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        slideOutAnimation.setDuration(100);
        slideOutAnimation.setFillAfter(true);

        // The title label exists only when the host is EditTransactionActivity; any other host
        // leaves titleView null, and fillFormFields then skips the title.
        try {
            titleView = ((EditTransactionActivity) getHostContext()).getTitleLabel();
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTypePicker();
                }
            });
        } catch (ClassCastException e) {
            titleView = null;
        }

        pager = view.findViewById(R.id.includer);
        // Uses the adapter filled in onCreate, which has to run first.
        pager.setAdapter(formAdapter);

        typePicker = view.findViewById(R.id.type_picker);
        // The picker starts hidden; toggleTypePicker shows it when the title is tapped.
        typePicker.setVisibility(View.GONE);

        View.OnClickListener typePickerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The tapped child's index is the page index passed to selectType.
                for (int i = 0; i < typePicker.getChildCount(); i++) {
                    final View child = typePicker.getChildAt(i);
                    if (clicked.equals(child)) {
                        selectType(i);
                        toggleTypePicker();
                        break;
                    }
                }
            }
        };

        for (int i = 0; i < typePicker.getChildCount(); i++)
            typePicker.getChildAt(i).setOnClickListener(typePickerClickListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The visible form is released before the base view is torn down.
        if (currentForm != null)
            currentForm.onDestroyForm();

        super.onDestroyView();
    }

    /**
     * Fills the newly shown currentForm. With from null, values come from the edited object;
     * otherwise they are carried over from the previous form, and the amounts and accounts are
     * placed according to both forms' types.
     */
    protected void fillFormFields(final TransactionFormFragment from, final int fromIndex, final int toIndex) {
        if (titleView != null)
            titleView.setText(getTitleRes(toIndex));

        // The receipt button is bound again on each switch so onReceiptClick gets the index of the
        // page now shown.
        currentForm.receiptPanel.receiptButton.setOnClickListener(v -> {
            onReceiptClick(toIndex, v);
        });

        Account toIncomeAccount = null;
        String toIncomeAmount = "";
        Account toOutcomeAccount = null;
        String toOutcomeAmount = "";
        // Account of the previous form used when a transfer side stays empty
        Account fallbackAccount = null;
        MoneyObject.Direction direction = null;

        if (from == null) {
            // With flag set, a requested direction is used once and cleared, and the help stub is
            // shown. With flag off, the direction is used as is. Otherwise the object's own
            // direction applies.
            if (fragmentData.direction != null && fragmentData.flag) {
                direction = fragmentData.direction;

                fragmentData.direction = null;
                ViewStub stub = currentForm.rootView.findViewById(R.id.edit_help);
                if (stub != null) {
                    final View helpView = stub.inflate();
                    helpView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helpView.setVisibility(View.GONE);
                        }
                    });
                }
            } else if (!fragmentData.flag) {
                direction = fragmentData.direction;
            } else {
                direction = objectTable.getDirection();
            }

            // Amounts that are null or zero become empty text so the fields show no 0.
            toIncomeAccount = objectTable.incomeAccount == null ? null : SessionCache.getAccountById(objectTable.incomeAccount);
            toIncomeAmount = (objectTable.income == null || objectTable.income.signum() == 0 ? "" : ZenUtils.formatAmount(objectTable.income, null, false));
            toOutcomeAccount = objectTable.outcomeAccount == null ? null : SessionCache.getAccountById(objectTable.outcomeAccount);
            toOutcomeAmount = (objectTable.outcome == null || objectTable.outcome.signum() == 0 ? "" : ZenUtils.formatAmount(objectTable.outcome, null, false));

            try {
                // Any failure while loading the merchant, including a missing id, leaves merchant
                // null. The payee name is then the merchant's title, else a non-empty payee, else
                // null.
                merchant = new Merchant(objectTable.merchant);
            } catch (Throwable e) {
                merchant = null;
            }
            payeeName = merchant != null ? merchant.title : objectTable.payee == null || objectTable.payee.length() == 0 ? null : objectTable.payee;

            if (objectTable.tags != null) {
                for (String tag : (Set<String>) objectTable.tags)
                    tags.add(tag);
            }

            // When the object's date is today, a shortcut sets the date picker to the day before;
            // for any other date the shortcut is hidden.
            Date today = DateHelper.getDayStartOffset(new Date(), 0);
            final Date date = DateHelper.getDayStartOffset(objectTable.date, 0);
            if (today.equals(date)) {
                final Date yesterday = DateHelper.getDayStartOffset(today, -1);
                currentForm.dateShortcuts.shortcutButton.setText(R.string.yesterday);
                currentForm.dateShortcuts.setShortcutVisible(true, false);
                currentForm.dateShortcuts.setShortcutAction(new Runnable() {
                    @Override
                    public void run() {
                        currentForm.datePicker.setDate(yesterday);
                    }
                });
            } else {
                currentForm.dateShortcuts.setShortcutVisible(false, false);
            }

            currentForm.datePicker.setDate(date);
            currentForm.dateShortcuts.dateButton.setText(DateHelper.formatLongDate(date));
            currentForm.commentInput.setText(objectTable.comment == null || objectTable.comment.length() == 0 ? null : objectTable.comment);

            // The repeat row is shown only for new objects that are not operations in the
            // "inserted" state.
            currentForm.repeatRow.setVisibility(objectTable.isNew() && !(objectTable instanceof MoneyOperation && "inserted".equals(((MoneyOperation) objectTable).state)) ? View.VISIBLE : View.GONE);
            // The switch reflects whether the loaded reminder has an interval; setObject has
            // already turned stored day-based weekly reminders into the weekly form.
            currentForm.repeatSwitch.setChecked(reminder != null && reminder.interval != null);
            currentForm.repeatSettings.setVisibility(currentForm.repeatSwitch.isChecked() ? View.VISIBLE : View.GONE);
            if (currentForm.repeatSettings.getVisibility() == View.VISIBLE) {
                currentForm.weekdaysPicker.setVisibility((reminder.interval != null && reminder.interval.equals("week")) ? View.VISIBLE : View.GONE);
                currentForm.weekdaysTitle.setVisibility(currentForm.weekdaysPicker.getVisibility());
                if (currentForm.weekdaysPicker.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < currentForm.weekdaysPicker.getChildCount(); i++)
                        currentForm.weekdaysPicker.getChildAt(i).setSelected(reminder.points.contains((long) i));
                }
                currentForm.setRepeatStep(reminder.step.intValue(), reminder.interval);

                try {
                    // The interval view id is found by reflection from the name; for example,
                    // "month" looks up month_picker. If the lookup fails, the selection is left as
                    // it was.
                    int id = ZenUtils.getStaticIntField(R.id.class, reminder.interval + "_picker");
                    for (int i = 0; i < currentForm.intervalPicker.getChildCount(); i++) {
                        View child = currentForm.intervalPicker.getChildAt(i);
                        child.setSelected(child.getId() == id);
                    }
                } catch (Exception e) {
                }
            }

            // Unless weekly settings are already shown, a pending action selects the weekday of
            // the picker's date the first time it runs and then clears itself.
            if (currentForm.weekdaysPicker.getVisibility() == View.GONE || !(reminder != null && reminder.interval != null && reminder.interval.equals("week"))) {
                currentForm.setPendingAction(new Runnable() {
                    @Override
                    public void run() {
                        int weekDayIndex = DateHelper.getWeekdayIndex(currentForm.datePicker.getDate().getTime());
                        for (int i = 0; i < currentForm.weekdaysPicker.getChildCount(); i++)
                            currentForm.weekdaysPicker.getChildAt(i).setSelected(i == weekDayIndex);
                        currentForm.setPendingAction(null);
                    }
                });
            }
        } else {
            // The previous form's tags, merchant and payee text are kept only when it had them.
            if (from instanceof SimpleTransactionFormFragment) {
                tags.clear();
                tags.addAll(((SimpleTransactionFormFragment) from).getSelectedIds());
            }

            if (from instanceof PayedTransactionFormFragment) {
                merchant = ((PayedTransactionFormFragment) from).merchant;
                payeeName = ((PayedTransactionFormFragment) from).payeeInput.getText().toString();
            }

            currentForm.datePicker.setDate(from.datePicker.getDate());
            currentForm.dateShortcuts.setShortcutAction(from.dateShortcuts.getShortcutAction());
            currentForm.dateShortcuts.setShortcutVisible(from.dateShortcuts.isShortcutVisible(), false);
            currentForm.dateShortcuts.shortcutButton.setText(from.dateShortcuts.shortcutButton.getText());
            currentForm.dateShortcuts.dateButton.setText(from.dateShortcuts.dateButton.getText());
            currentForm.commentInput.setText(from.commentInput.getText());
            currentForm.repeatSwitch.setChecked(from.repeatSwitch.isChecked());
            currentForm.repeatRow.setVisibility(from.repeatRow.getVisibility());
            currentForm.repeatSettings.setVisibility(from.repeatSettings.getVisibility());
            currentForm.stepInput.setTag(R.id.step_input, from.stepInput.getTag(R.id.step_input));
            currentForm.stepInput.setText(from.stepInput.getText());
            currentForm.endDateInput.setText(from.endDateInput.getText());
            currentForm.notifyInput.setText(from.notifyInput.getText());
            // The previous form's unfinished pending action moves to the new form.
            currentForm.setPendingAction(from.getPendingAction());
            currentForm.weekdaysPicker.setVisibility(from.weekdaysPicker.getVisibility());
            currentForm.weekdaysTitle.setVisibility(from.weekdaysTitle.getVisibility());
            copySelection(from.intervalPicker, currentForm.intervalPicker);
            copySelection(from.weekdaysPicker, currentForm.weekdaysPicker);

            // A payed source fills the income side for income or debt directions and the outcome
            // side otherwise, and remembers its current account as the fallback. A transfer source
            // fills both sides.
            if (from instanceof PayedTransactionFormFragment) {
                direction = ((PayedTransactionFormFragment) from).getDirection();
                if (direction == MoneyObject.Direction.income || direction == MoneyObject.Direction.debt) {
                    toIncomeAmount = ((PayedTransactionFormFragment) from).sumInput.getText().toString();
                    toIncomeAccount = (Account) ((PayedTransactionFormFragment) from).accountSpinner.getSelectedItem();
                    fallbackAccount = ((PayedTransactionFormFragment) from).getCurrentAccount();
                } else {
                    toOutcomeAmount = ((PayedTransactionFormFragment) from).sumInput.getText().toString();
                    toOutcomeAccount = (Account) ((PayedTransactionFormFragment) from).accountSpinner.getSelectedItem();
                    fallbackAccount = ((PayedTransactionFormFragment) from).getCurrentAccount();
                }
            } else {
                toIncomeAmount = ((TransferTransactionFormFragment) from).incomeAmount.getText().toString();
                toIncomeAccount = (Account) ((TransferTransactionFormFragment) from).incomeAccount.getSelectedItem();
                toOutcomeAmount = ((TransferTransactionFormFragment) from).outcomeAmount.getText().toString();
                toOutcomeAccount = (Account) ((TransferTransactionFormFragment) from).outcomeAccount.getSelectedItem();
            }
        }

        // A payed target uses its own side first and falls back to the other; for example, moving
        // an income of 200 to the outcome form shows 200.
        if (currentForm instanceof PayedTransactionFormFragment) {
            if (((PayedTransactionFormFragment) currentForm).getDirection() == MoneyObject.Direction.income || ((PayedTransactionFormFragment) currentForm).getDirection() == MoneyObject.Direction.debt) {
                ((PayedTransactionFormFragment) currentForm).sumInput.setText(toIncomeAmount.length() > 0 ? toIncomeAmount : toOutcomeAmount);
                ((PayedTransactionFormFragment) currentForm).accountSpinner.setSelection(((PayedTransactionFormFragment) currentForm).accountAdapter.getPosition(toIncomeAccount == null ? toOutcomeAccount : toIncomeAccount));
            } else {
                ((PayedTransactionFormFragment) currentForm).sumInput.setText(toOutcomeAmount.length() > 0 ? toOutcomeAmount : toIncomeAmount);
                ((PayedTransactionFormFragment) currentForm).accountSpinner.setSelection(((PayedTransactionFormFragment) currentForm).accountAdapter.getPosition(toOutcomeAccount != null ? toOutcomeAccount : toIncomeAccount));
            }

            ((PayedTransactionFormFragment) currentForm).payeeInput.setText(payeeName);
            ((PayedTransactionFormFragment) currentForm).merchant = merchant;

            // Simple forms get the carried tag ids and a close callback that launches the tag
            // picker.
            if (currentForm instanceof SimpleTransactionFormFragment) {
                final PayedTransactionFormFragment inst = (PayedTransactionFormFragment) currentForm;
                final SimpleTransactionFormFragment pframe = (SimpleTransactionFormFragment) currentForm;

                ((SimpleTransactionFormFragment) currentForm).setSelectedTagIds(tags);
                ((SimpleTransactionFormFragment) currentForm).setCloseCallback(new TagPickerLauncher(this, inst, pframe));
            }
        } else {
            ((TransferTransactionFormFragment) currentForm).incomeAccount.setSelection(((TransferTransactionFormFragment) currentForm).accountAdapter.getPosition(toIncomeAccount == null ? fallbackAccount : toIncomeAccount));
            ((TransferTransactionFormFragment) currentForm).outcomeAccount.setSelection(((TransferTransactionFormFragment) currentForm).accountAdapter.getPosition(toOutcomeAccount != null ? toOutcomeAccount : fallbackAccount));

            // Coming from a non-transfer form with both instruments showing the same text, both
            // amounts take the single amount that was entered; for example, outcome 50 fills 50 on
            // both sides. Otherwise each side keeps its own value.
            if (direction != MoneyObject.Direction.transfer && ((TransferTransactionFormFragment) currentForm).incomeInstrument.getText().toString().equals(((TransferTransactionFormFragment) currentForm).outcomeInstrument.getText().toString())) {
                if (direction == MoneyObject.Direction.income || direction == MoneyObject.Direction.debt) {
                    ((TransferTransactionFormFragment) currentForm).incomeAmount.setText(toIncomeAmount);
                    ((TransferTransactionFormFragment) currentForm).outcomeAmount.setText(toIncomeAmount);
                } else {
                    ((TransferTransactionFormFragment) currentForm).incomeAmount.setText(toOutcomeAmount);
                    ((TransferTransactionFormFragment) currentForm).outcomeAmount.setText(toOutcomeAmount);
                }
            } else {
                ((TransferTransactionFormFragment) currentForm).incomeAmount.setText(toIncomeAmount);
                ((TransferTransactionFormFragment) currentForm).outcomeAmount.setText(toOutcomeAmount);
            }
        }
    }

    @Override
    public void setObject(MoneyObject object) {
        // super.setObject sets objectTable, which everything below reads.
        super.setObject(object);

        // The snapshot is taken before the reminder conversion below, so change detection compares
        // against the stored form.
        copyObject(object);

        // One context per editor; every object created during the save is attached to it.
        if (objectContext == null) {
            objectContext = new ObjectTable.Context();
            objectTable.attachContext(objectContext);
        }

        if (object instanceof Reminder) {
            reminder = (Reminder) object;

            if (reminder.step == null)
                reminder.step = (long) 0;

            // Inverse of the conversion in trySave: a day interval whose step is a multiple of 7
            // is shown as weekly. Each point is shifted by the date's weekday index mod 7, and a
            // step of 14 becomes 2. A step of 0 also passes the % 7 test.
            if (reminder.interval != null && reminder.step % 7 == 0 && reminder.interval.equals("day")) {
                // Convert days to weeks.
                long weekIndex = DateHelper.getWeekdayIndex(reminder.date);
                HashSet<Long> points = new HashSet<>();
                for (long i : (Set<Long>) reminder.points) {
                    long point = (i + weekIndex) % 7;
                    points.add(point);
                }
                reminder.interval = "week";
                reminder.points = points;
                reminder.step /= 7;
            }
        } else if (objectTable instanceof Transaction && !objectTable.isNew()) {
            // Opening a stored unread transaction marks it viewed and saves it at once; a failure
            // is only reported.
            if (!((Transaction) objectTable).viewed) {
                ((Transaction) objectTable).setViewed(true);
                try {
                    objectTable.saveImmediately();
                } catch (Exception e) {
                    DalreTra.reportError(e);
                }
            }
        }

        // Trimmed and with blank turned into null, so "  " and a missing payee both count as no
        // original payee.
        originalPayee = objectTable.payee == null ? null : objectTable.payee.trim();
        if (originalPayee != null && originalPayee.length() == 0)
            originalPayee = null;

        // A fresh result holder for each object; it starts with the object itself as its table.
        retainedHolder = new EditResult();
        retainedHolder.table = objectTable;

        updateDirection();
    }

    protected void selectType(final int toIndex) {
        final int currentIndex = pager.getCurrentItem();
        // Selecting the page already shown does nothing.
        if (currentIndex == toIndex)
            return;

        TransactionFormFragment from = currentForm;

        // The old form is hidden before the new one is bound so the two never show together.
        if (currentForm != null)
            currentForm.onHide();

        currentForm = (TransactionFormFragment) formAdapter.getForm(toIndex);
        currentForm.bindObject(objectTable);

        pager.showItem(toIndex, false);

        // Runs after the pager switch, with the old form as source, so its values carry over.
        fillFormFields(from, currentIndex, toIndex);

        updateTypeTabs();

        // onShow runs here only when switching from a form that already existed; the first form is
        // shown by onStart.
        if (from != null)
            currentForm.onShow();
    }

    protected void toggleTypePicker() {
        try {
            if (typePicker.getVisibility() == View.VISIBLE) {
                typePicker.startAnimation(slideOutAnimation);
                typePicker.setVisibility(View.GONE);
            } else {
                // The transfer tab, child 2, is shown only when more than one account is
                // available.
                if (currentForm.accountAdapter.getCount() > 1)
                    typePicker.getChildAt(2).setVisibility(View.VISIBLE);
                else
                    typePicker.getChildAt(2).setVisibility(View.GONE);
                typePicker.setVisibility(View.VISIBLE);
                typePicker.startAnimation(slideInAnimation);
            }
        } catch (Exception e) {
            DalreTra.reportError(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        focusFirstEmptyField();
    }

    @Override
    protected void confirmDelete() {
        // Deletion runs in the dialog's stop callback.
        ZenUtils.showConfirmDialogWithContext(getActivity(), 0, R.string.transaction_delete, new Lifecycle2() {
            @Override
            public void start() {
            }

            @Override
            public void stop() {
                try {
                    TimelineFragment.selectedDate = null;
                    if (objectTable instanceof Transaction) {
                        Transaction transaction = (Transaction) objectTable;
                        Transaction prevState = null;
                        try {
                            // Loads the stored version by id; not found leaves prevState null, and
                            // any other failure reaches the outer catch.
                            prevState = new Transaction(transaction.id);
                        } catch (Exception e) {
                            // loadById throws ObjectNotFoundException through @SneakyThrows.
                            if (!(e instanceof ObjectTable.ObjectNotFoundException)) throw e;
                        }

                        // Only a stored version with no state gets its balances updated. When both
                        // its accounts are the same non-debt account, the transaction is marked
                        // "deleted" and saved in the background.
                        if (prevState != null && prevState.state == null) {
                            Account.updateBalances(prevState, true, false);
                            if (prevState.incomeAccount != null && ZenUtils.valuesEqual(prevState.incomeAccount, prevState.outcomeAccount) &&
                                    !SessionCache.getDebtAccountId().equals(prevState.incomeAccount) && !SessionCache.getDebtAccountId().equals(prevState.outcomeAccount)) {
                                transaction.state = "deleted";

                                transaction.saveInBackgroundWithCallback(new QueuedCallback() {
                                    @Override
                                    public void onResult(Object... parameters) {
                                        retainedHolder.requestCode = 3;
                                        finishEditing();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ZenUtils.showWarningRes(R.string.error_common);
                                    }
                                });

                                return;
                            }
                        }
                    }

                    // Every other case saves the edited object through saveWithCallback and
                    // finishes with request code 3.
                    objectTable.saveWithCallback(new QueuedCallback() {
                        @Override
                        public void onResult(Object... parameters) {
                            retainedHolder.requestCode = 3;
                            finishEditing();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ZenUtils.showWarningRes(R.string.error_common);
                        }
                    });
                } catch (Exception e) {
                    ZenUtils.showWarningRes(R.string.error_common);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        if (currentForm != null) {
            // The current form is shown each time the fragment starts, then hidden again in
            // onStop.
            currentForm.onShow();

            // A SPLIT request opens the split panel without animation, but only on a simple form.
            if (fragmentData.action == EditEvent.Action.SPLIT) {
                if (currentForm instanceof SimpleTransactionFormFragment) {
                    ((SimpleTransactionFormFragment) currentForm).setSplitOpen(true, false);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (currentForm != null)
            currentForm.onHide();
    }
}
