package ru.dalretra.android.holders.form.transaction;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import app.viewholder.BaseViewHolder2;
import ru.dalretra.android.R;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.viper.modules.qrcodeparser.QrCodeParserModule;
import ru.dalretra.android.widget.DatePicker;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.Spinner;

/**
 * One page of the transaction editor: the lines every form shares (comment, receipt, date with its
 * shortcut, repeat settings) bound to the edited money object. Subclasses add the amounts and
 * accounts and fill them into the object before the shared fields are written.
 */
public abstract class TransactionFormFragment extends BaseViewHolder2 {
    public static final DecelerateInterpolator ANIMATION_INTERPOLATOR = new DecelerateInterpolator();

    /** The edited object; content and item are the same object under the names the forms use. */
    public MoneyObject content;
    public MoneyObject item;
    public ArrayAdapter accountAdapter;

    public DatePicker datePicker;
    public DateShortcuts dateShortcuts;
    public EditText commentInput;
    public ReceiptPanel receiptPanel;

    public View repeatRow;
    public SwitchCompat repeatSwitch;
    public View repeatSettings;
    public ViewGroup intervalPicker;
    public ViewGroup weekdaysPicker;
    public View weekdaysTitle;
    public EditText stepInput;
    public EditText endDateInput;
    public EditText notifyInput;

    private Runnable pendingAction;

    @Override
    protected void initViews() {
        LineViewHolder commentLine = new LineViewHolder();
        commentLine.bind(rootView.findViewById(R.id.comment_line));
        commentInput = (EditText) commentLine.control;

        receiptPanel = new ReceiptPanel();
        receiptPanel.receiptButton = rootView.findViewById(R.id.qr_code_line);

        LineViewHolder dateLine = new LineViewHolder();
        dateLine.bind(rootView.findViewById(R.id.date_line));
        datePicker = (DatePicker) dateLine.control;
        dateShortcuts = new DateShortcuts();
        dateShortcuts.dateButton = datePicker;
        dateShortcuts.shortcutButton = dateLine.valueText;
        dateShortcuts.shortcutButton.setOnClickListener(v -> {
            if (dateShortcuts.action != null) dateShortcuts.action.run();
            setDate(datePicker.getDate().getTime());
        });
        datePicker.setListener(date -> setDate(date.getTime()));

        repeatRow = rootView.findViewById(R.id.repeat_container);
        repeatSwitch = rootView.findViewById(R.id.repeat_checkbox);
        repeatSettings = rootView.findViewById(R.id.repeat_options_container);
        repeatSwitch.setOnCheckedChangeListener((CompoundButton button, boolean checked) ->
                repeatSettings.setVisibility(checked ? View.VISIBLE : View.GONE));
        intervalPicker = rootView.findViewById(R.id.frequency_container);
        weekdaysPicker = rootView.findViewById(R.id.weekday_container);
        weekdaysTitle = rootView.findViewById(R.id.weekdays_title);
        stepInput = rootView.findViewById(R.id.step_input);
        endDateInput = rootView.findViewById(R.id.end_date_input);
        notifyInput = rootView.findViewById(R.id.notify_input);
        for (int i = 0; i < intervalPicker.getChildCount(); i++)
            intervalPicker.getChildAt(i).setOnClickListener(this::selectInterval);
        for (int i = 0; i < weekdaysPicker.getChildCount(); i++)
            weekdaysPicker.getChildAt(i).setOnClickListener(v -> v.setSelected(!v.isSelected()));
    }

    /** Selects one interval; the weekdays show for a weekly one, and the pending action runs then. */
    private void selectInterval(View picked) {
        for (int i = 0; i < intervalPicker.getChildCount(); i++)
            intervalPicker.getChildAt(i).setSelected(intervalPicker.getChildAt(i) == picked);
        boolean weekly = picked.getId() == R.id.week_picker;
        weekdaysPicker.setVisibility(weekly ? View.VISIBLE : View.GONE);
        weekdaysTitle.setVisibility(weekdaysPicker.getVisibility());
        if (weekly && pendingAction != null) pendingAction.run();
    }

    /** Binds the object to this form (creating its views first) and loads the form's lists. */
    public void bindObject(MoneyObject object) {
        getView();
        content = item = object;
        onDataChanged();
    }

    public void onDataChanged() {
        updateAccountAdapters();
        updateForm();
    }

    public void updateAccountAdapters() {
    }

    /** Shows the receipt line only where a receipt can be attached or is already there. */
    public void updateForm() {
        receiptPanel.receiptButton.setVisibility(content instanceof Transaction && isFormComplete() ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        updateForm();
    }

    protected void onAccountSelected() {
        updateForm();
    }

    protected boolean isFormComplete() {
        return hasTypeTwoAccount();
    }

    /** A receipt is already attached, or the user's currency is the one whose receipts are read. */
    protected boolean hasTypeTwoAccount() {
        return content instanceof Transaction && ((Transaction) content).qrCode != null || QrCodeParserModule.isQrCodeSupported();
    }

    /**
     * Accounts a form may pick, sorted by title: archived accounts and accounts of other users
     * (unless shared ones are allowed and not hidden) are left out, except those in
     * excludedAccounts, which the object already uses; the debt account never shows.
     */
    public ArrayAdapter createAccountAdapter(Set<String> excludedAccounts, boolean includeShared) {
        final ArrayList<Account> accounts = new ArrayList<>();
        for (Object value : SessionCache.accounts.values()) {
            Account account = (Account) value;
            if ((excludedAccounts == null || !excludedAccounts.contains(account.id)) && (account.archive != null && account.archive ||
                    account.role != null && !account.role.equals(SessionCache.getCurrentUser().lid) && (!includeShared || account.hidden != null && account.hidden)))
                continue;
            if (!account.isOfType("debt")) accounts.add(account);
        }
        Collections.sort(accounts, (lhs, rhs) -> lhs.getDisplayTitle().compareToIgnoreCase(rhs.getDisplayTitle()));
        return new ArrayAdapter<Account>(ZenUtils.getAppContext(), R.layout.popup_list_item_with_image, R.id.text_label, accounts) {
            @Override
            public int getPosition(Account account) {
                for (int i = 0; account != null && i < accounts.size(); i++)
                    if (accounts.get(i).id.equals(account.id)) return i;
                return -1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((android.widget.TextView) view.findViewById(R.id.text_label)).setText(getItem(position).getDisplayTitle());
                return view;
            }
        };
    }

    public void setDate(Date date) {
        datePicker.setDate(date);
        datePicker.setText(DateHelper.formatLongDate(date));
    }

    public void setRepeatStep(int step, String interval) {
        stepInput.setText(step == 0 ? null : String.valueOf(step));
        stepInput.setTag(R.id.step_input, interval);
    }

    public Runnable getPendingAction() {
        return pendingAction;
    }

    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    public void prepareForSave() {
        ZenUtils.hideKeyboard();
        if (rootView.findFocus() != null) rootView.findFocus().clearFocus();
    }

    public MoneyObject buildObject() {
        return buildMoneyObject();
    }

    public MoneyObject buildMoneyObject() {
        return fillFromForm();
    }

    /** Writes the shared fields: the comment (empty is null) and the day picked, from its start. */
    public MoneyObject fillFromForm() {
        String comment = commentInput.getText() == null ? "" : commentInput.getText().toString().trim();
        content.comment = comment.length() == 0 ? null : comment;
        Calendar date = datePicker.getDate();
        if (date != null) content.date = DateHelper.startOfDay(0, date.getTime());
        return content;
    }

    public void onShow() {
        onStart();
    }

    public void onHide() {
        onStop();
    }

    public void onDestroyForm() {
        onDestroyView();
    }

    public void onStart() {
        updateForm();
    }

    public void onStop() {
        ZenUtils.hideKeyboard();
    }

    public void onDestroyView() {
    }

    /** The receipt line: scans or shows the transaction's receipt. */
    public static class ReceiptPanel {
        public View receiptButton;
    }

    /** The date line's quick choice ("yesterday") beside the date itself. */
    public static class DateShortcuts {
        public android.widget.TextView shortcutButton;
        public android.widget.TextView dateButton;
        private Runnable action;

        public Runnable getShortcutAction() {
            return action;
        }

        public void setShortcutAction(Runnable action) {
            this.action = action;
        }

        public boolean isShortcutVisible() {
            return shortcutButton.getVisibility() == View.VISIBLE;
        }

        public void setShortcutVisible(boolean visible, boolean animate) {
            shortcutButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A line of the form: its control (input or spinner) and a value line that opens to offer a
     * suggestion; once open, the value goes into an input control and the onOpened action runs.
     */
    public static class LineViewHolder {
        public View root;
        public View container;
        public View control;
        public android.widget.TextView valueText;
        public boolean open;
        private Runnable onOpened;

        public void bind(View view) {
            root = container = view;
            control = view.findViewById(R.id.text_label);
            valueText = view.findViewById(R.id.hint_label);
            valueText.setVisibility(View.GONE);
        }

        public boolean isOpen() {
            return open;
        }

        public void setOnOpened(Runnable onOpened) {
            this.onOpened = onOpened;
        }

        public void setOpen(boolean open, boolean animate) {
            if (this.open == open) return;
            this.open = open;
            valueText.setVisibility(open ? View.VISIBLE : View.GONE);
            if (!open) return;
            if (animate) {
                AlphaAnimation fade = new AlphaAnimation(0, 1);
                fade.setDuration(250);
                fade.setInterpolator(ANIMATION_INTERPOLATOR);
                valueText.startAnimation(fade);
            }
            // Posted: the caller sets the onOpened action right after opening.
            root.post(() -> {
                if (!this.open) return;
                if (control instanceof android.widget.EditText && !(control instanceof Spinner))
                    ((android.widget.EditText) control).setText(valueText.getText());
                if (onOpened != null) onOpened.run();
                onOpened = null;
            });
        }

        public void setActive(boolean active, boolean animate) {
            root.setActivated(active);
        }
    }
}
