/*
 * Opens the tag editor to create a tag from a transaction form. run builds the editor state with a
 * new Tag and sets which side the tag shows on from the payed form's direction. It then attaches a
 * TagSelectionListener that keeps this launcher, so results can reach the fragment and simple
 * form, and starts the editor for a result.
 */
package ru.dalretra.android.fragments;

import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.holders.form.transaction.PayedTransactionFormFragment;
import ru.dalretra.android.holders.form.transaction.SimpleTransactionFormFragment;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.Tag;

class TagPickerLauncher implements Runnable
{

    final EditTransactionFragment          fragment;
    final PayedTransactionFormFragment     payedForm;
    final SimpleTransactionFormFragment    simpleForm;

    TagPickerLauncher(EditTransactionFragment fragment,
            PayedTransactionFormFragment payedForm,
            SimpleTransactionFormFragment simpleForm)
    {
        this.fragment = fragment;
        this.payedForm = payedForm;
        this.simpleForm = simpleForm;
    }

    public void run()
    {
        EditFragment.EditFragmentData data = new TagEditFragment.TagEditState();
        MoneyObject.Direction direction = payedForm.getDirection();
        // Income and debt directions show the new tag on the income side; every other direction
        // shows it on the outcome side, so exactly one flag is true.
        data.objectTable = new Tag();
        ((Tag) data.objectTable).showIncome = (direction == MoneyObject.Direction.income || direction == MoneyObject.Direction.debt);
        ((Tag) data.objectTable).showOutcome = !((Tag) data.objectTable).showIncome;
        data.callback = new TagSelectionListener(this);
        // 7500: request code of the tag editor
        fragment.getHostActivity().startActivityForResult(
                EditActivity.createIntentForEvent(fragment.getHostActivity(), data),
                7500);
    }

}
