/*
 * Edits one merchant: setObject fills the title field from the object and validate copies the
 * field back and rejects an empty title, so onCreateView must have created the field before either
 * runs. Deleting first counts, on a background thread, planned or stateless transactions and
 * reminder markers that use this merchant with the debt account. The count is read back on the UI
 * thread, which then shows a warning or hands over to the superclass's delete confirmation. The
 * delete menu item is disabled while the count runs and enabled again afterwards.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Merchant;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.ReminderMarker;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.widget.EditText;

public class EditMerchantFragment extends EditFragment<Merchant, EditMerchantFragment.MerchantEditModel, Object> {
    private EditText nameField;

    public EditMerchantFragment() {
    }

    @Override
    protected void validate() {
        // ValidationException is thrown without being declared by the overridden method
        try {
            // Base checks run before the title check, so their failures are reported first.
            super.validate();
            objectTable.title = String.valueOf(nameField.getText());

            // An empty title raises a ValidationException carrying the message and the field it
            // concerns.
            if (objectTable.title==null || objectTable.title.length()==0) {
                ValidationException ve = new ValidationException();
                ve.message = getResources().getString(R.string.tag_noTitle);
                ve.view = nameField;
                throw ve;
            }
        } catch (Throwable thrown) {
            // Whatever was caught, including failures from super.validate, is rethrown unwrapped
            // and unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void setObject(Merchant data) {
        super.setObject(data);

        // New merchants start with an empty field rather than any title they may hold.
        if (objectTable.isNew()) {
            nameField.setText(null);
        } else {
            nameField.setText(objectTable.title);
        }

        // pendingTitle and needsMerge are set the same way for new and existing merchants.
        objectTable.pendingTitle = objectTable.title;
        objectTable.needsMerge = true;
    }

    @Override
    public String getAnalyticsScreen() {
        return "Редактирование мерчанта";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_merchant_fragment, container, false);

        nameField = (EditText)v.findViewById(R.id.text_label);

        return v;
    }

    @Override
    protected void confirmDelete() {
        if (deleteMenuItem!=null) {
            deleteMenuItem.setEnabled(false);
        }

        DalreTra.runInBackground(new Runnable() {
            // Kept as fields of the Runnable so the UI-thread Runnable below can read them after
            // the query.
            int count = 0;
            boolean hasLinks = false;
            @Override
            public void run() {


                // The debt account id appears twice to fill both the incomeAccount and the
                // outcomeAccount placeholder.
                String[] selectionArgs = {objectTable.id, SessionCache.getDebtAccountId(), SessionCache.getDebtAccountId()};
                String where = "(state IS NULL OR state = 'planned') AND merchant = ? AND (incomeAccount = ? OR outcomeAccount = ?)";

                try {
                    count = ObjectTable.countRows(Transaction.class, where, selectionArgs);
                    // Reminder markers are counted only when no transaction matched; one non-zero
                    // count is enough to block deletion.
                    if (count==0) {
                        count = ObjectTable.countRows(ReminderMarker.class, where, selectionArgs);
                    }
                } catch (Exception e) {
                    // After a failure count keeps its last value, which is 0 if the first query
                    // failed, so deletion then proceeds to confirmation.
                    DalreTra.reportError(e);
                }

                hasLinks = count > 0;
                DalreTra.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enabled whatever the outcome, including after a failed query.
                        if (deleteMenuItem!=null) {
                            deleteMenuItem.setEnabled(true);
                        }
                        if (hasLinks) {
                            ZenUtils.showWarningRes(R.string.editMerchant_debtProblem);
                        } else {
                            // The qualified super call reaches the base confirmation; a plain
                            // confirmDelete() would rerun this override.
                            EditMerchantFragment.super.confirmDelete();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected int getDeleteMessageRes() {
        return R.string.merchant_delete;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class MerchantEditModel extends EditFragmentData {
    }

}
