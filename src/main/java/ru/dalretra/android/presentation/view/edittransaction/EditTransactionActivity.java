/*
 * Hosts the transaction editor. It inflates its own layout, names EditTransactionFragmentImpl as
 * the fragment class to show, and drives a toolbar with a title label and an optional back button.
 * On exit, confirmExit calls hasUnsavedChanges, which lets the fragment's form fill a money object
 * and compares it field by field with the fragment's original object. A confirmation dialog is
 * shown only when that check finds a change. initViews must run before setTitle or
 * setBackButtonVisible, because it binds the views those methods use.
 */
package ru.dalretra.android.presentation.view.edittransaction;

import androidx.appcompat.widget.Toolbar;

import ru.dalretra.android.R;
import ru.dalretra.android.infrastructure.db.tableobjects.MoneyObject;
import ru.dalretra.android.infrastructure.db.tableobjects.Reminder;
import ru.dalretra.android.infrastructure.db.tableobjects.Transaction;
import ru.dalretra.android.widget.TextView;

import unnamed.BackClickListener;
import unnamed.ConfirmDialogListener;
import unnamed.EditTransactionFragmentImpl;
import unnamed.TitleRunnable;
import unnamed.Utils;
import unnamed.l63;

public class EditTransactionActivity extends EditActivity {
    public static final int INITIAL_POSITION = 0;
    /**
     * Bound in initViews and null before then, like menuToolbar.
     */
    public TextView titleLabel;
    public Toolbar menuToolbar;

    @Override
    public final Class getFragmentClass() {
        return EditTransactionFragmentImpl.class;
    }

    /**
     * Returns false when no EditTransactionFragment is found or when the fragment is already
     * saved. If both objects exist and every shared field and type-specific field matches, it also
     * returns false. Any other case is a change only when an original object exists or a sum is
     * non-zero. For example, a new entry with originalObject null and income and outcome both zero
     * returns false, so it can be left without a prompt.
     */
    public final boolean hasUnsavedChanges() {
        l63 fragment = l().C(R.id.content_frame);
        EditTransactionFragment editTransactionFragment = null;
        if (fragment != null && fragment instanceof EditTransactionFragment) {
            editTransactionFragment = (EditTransactionFragment) fragment;
        }
        if (editTransactionFragment != null && !editTransactionFragment.saved) {
            MoneyObject newMoneyObject = editTransactionFragment.form.fillMoneyObject();
            MoneyObject oldMoneyObject = editTransactionFragment.originalObject;
            // Stays true unless both objects are Transactions or both are Reminders, so objects of
            // mixed types are compared on the shared fields only.
            boolean destMatches = true;
            if (oldMoneyObject != null && newMoneyObject != null) {
                if (oldMoneyObject instanceof Transaction && newMoneyObject instanceof Transaction) {
                    destMatches = Utils.areEqual(((Transaction) oldMoneyObject).extra, ((Transaction) newMoneyObject).extra);
                } else if (oldMoneyObject instanceof Reminder && newMoneyObject instanceof Reminder) {
                    Reminder or = (Reminder) oldMoneyObject;
                    Reminder nw = (Reminder) newMoneyObject;
                    String t = "";
                    // For reminders the schedule fields must match as well; points go through t,
                    // so a null value and an empty one compare equal.
                    destMatches = Utils.areEqual(or.interval, nw.interval) && Utils.areEqual(or.step, nw.step) && Utils.areEqual(or.points == null ? t : or.points, nw.points == null ? t : nw.points) && Utils.areEqual(or.startDate, nw.startDate) && Utils.areEqual(or.endDate, nw.endDate);
                }
                // Comment and payee are compared the same way, with null read as t.
                String t = "";
                if (oldMoneyObject.date.equals(newMoneyObject.date)
                        && Utils.areEqual(oldMoneyObject.income, newMoneyObject.income)
                        && Utils.areEqual(oldMoneyObject.outcome, newMoneyObject.outcome)
                        && Utils.areEqual(oldMoneyObject.incomeAccount, newMoneyObject.incomeAccount)
                        && Utils.areEqual(oldMoneyObject.outcomeAccount, newMoneyObject.outcomeAccount)
                        && Utils.areEqual(oldMoneyObject.comment == null ? t : oldMoneyObject.comment, newMoneyObject.comment == null ? t : newMoneyObject.comment)
                        && Utils.areEqual(oldMoneyObject.payee == null ? t : oldMoneyObject.payee, newMoneyObject.payee == null ? t : newMoneyObject.payee)
                        && Utils.areEqual(oldMoneyObject.merchant, newMoneyObject.merchant)
                        && Utils.areEqual(oldMoneyObject.details, newMoneyObject.details)
                        && Utils.areEqual(oldMoneyObject.tag, newMoneyObject.tag)
                        && destMatches) {
                    return false;
                }
            }

            // Reached when a field differs or when either object is null; whenever an original
            // object exists, this returns true.
            if (editTransactionFragment.originalObject != null
                    || newMoneyObject.income.signum() != 0
                    || newMoneyObject.outcome.signum() != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean confirmExit() {
        // Returns whether changes were found and the dialog was shown; with no changes nothing is
        // displayed and false is returned.
        boolean hasChanges = hasUnsavedChanges();
        if (hasChanges) {
            Utils.showConfirmation(this, "", getString(ru.dalretra.android.R.string.editTransaction_confirmChanges), getString(ru.dalretra.android.R.string.confirm_dont_save), getString(ru.dalretra.android.R.string.confirm_save), new ConfirmDialogListener(this, 16));
        }
        return hasChanges;
    }

    @Override
    public final void setupLayout() {
        setContentView(R.layout.edit_transaction_activity);
    }

    @Override
    public final void initViews() {
        // The superclass setup runs first. Posting the title runnable queues it on titleLabel's
        // message queue, so it runs after this method returns rather than during it.
        super.initViews();
        titleLabel = findViewById(R.id.title_label);
        titleLabel.post(new TitleRunnable(this, 13));
        menuToolbar = findViewById(R.id.menu_toolbar);
    }

    @Override
    public final void setTitle(String string) {
        titleLabel.setText(string);
    }

    @Override
    public final void setBackButtonVisible(boolean visible) {
        if (visible) {
            menuToolbar.setNavigationIcon(R.drawable.ic_back);
            menuToolbar.setNavigationOnClickListener(new BackClickListener(this, 6));
        } else {
            // Hiding clears the click listener along with the icon, so taps on the navigation area
            // are no longer handled.
            menuToolbar.setNavigationIcon(null);
            menuToolbar.setNavigationOnClickListener(null);
        }
    }
}
