/*
 * Runs the transaction editor with its own title label and menu toolbar, and guards exits when
 * there are unsaved changes. The toolbar back arrow and the system back both check the
 * EditTransactionFragment in the content frame. When it has unsaved changes, they show a save or
 * don't-save dialog instead of leaving.
 */
package ru.dalretra.android.activities;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ru.dalretra.android.R;
import ru.dalretra.android.fragments.EditTransactionFragment;
import ru.dalretra.android.support.Lifecycle2;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.TextView;

public class EditTransactionActivity extends EditActivity {
    protected TextView titleLabel;
    protected Toolbar menuToolbar;

    private EditTransactionFragment findTransactionFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f != null && f instanceof EditTransactionFragment)
            return (EditTransactionFragment) f;
        return null;
    }

    private boolean hasUnsavedChanges() {
        final EditTransactionFragment f = findTransactionFragment();
        return f != null && f.hasUnsavedChanges();
    }

    private void onNavigationClick(View v) {
        if (hasUnsavedChanges())
            confirmExit();
        else
            finishWithResult(RESULT_CANCELED);
    }

    private void confirmExit() {
        // In the dialog, the start callback leaves with RESULT_CANCELED and drops the changes. The
        // stop callback asks the fragment to save, and does nothing if the fragment is gone.
        ZenUtils.createConfirmDialogForContext(this, R.string.editTransaction_confirmChanges, R.string.confirm_dont_save, R.string.confirm_save,
                new Lifecycle2() {
                    @Override
                    public void start() {
                        finishWithResult(RESULT_CANCELED);
                    }

                    @Override
                    public void stop() {
                        final EditTransactionFragment f = findTransactionFragment();
                        if (f != null)
                            f.trySave();
                    }
                });
    }

    @Override
    protected boolean isBackHandled() {
        // Returning true marks the back press as consumed, because the confirm dialog will decide
        // the exit.
        final boolean result = hasUnsavedChanges();
        if (result)
            confirmExit();
        return result;
    }

    @Override
    protected void beforeToolbarInit() {
        setContentView(R.layout.edit_transaction_activity);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleLabel = findViewById(R.id.title_label);
        // The code is posted so that it runs after layout, when the hit rect and the parent height
        // are known. The label's touch area then spans the parent's full height while keeping the
        // label's own width.
        titleLabel.post(new Runnable() {
            @Override
            public void run() {
                View view = (View) titleLabel.getParent();
                Rect r = new Rect();
                titleLabel.getHitRect(r);
                r.top = 0;
                r.bottom = view.getHeight();
                view.setTouchDelegate(new TouchDelegate(r, titleLabel));
            }
        });
        menuToolbar = findViewById(R.id.menu_toolbar);
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        // menuToolbar is set only in initToolbar, so this must not run before the toolbar is
        // initialized.
        if (enabled) {
            menuToolbar.setNavigationIcon(R.drawable.ic_back);
            menuToolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        } else {
            menuToolbar.setNavigationIcon(null);
            menuToolbar.setNavigationOnClickListener(null);
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        // The title goes to the custom label instead of the toolbar's own title.
        titleLabel.setText(title);
    }

    @Override
    protected Class getStateClass() {
        return EditTransactionState.class;
    }

    public TextView getTitleLabel() {
        return titleLabel;
    }

    protected static class EditTransactionState extends EditState {
    }
}
