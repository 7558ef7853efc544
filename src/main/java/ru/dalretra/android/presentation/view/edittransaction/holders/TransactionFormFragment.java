/*
 * Drives the shared part of a transaction edit form: the comment line, the date line, the repeat
 * options and the receipt (QR) line, all bound onto `table`, the MoneyObject being edited.
 * `bindViews` finds the views and wires listeners that call back into this holder.
 * `onDateSelected`, `reload` and `updateReceiptLine` keep the receipt line in step with the chosen
 * date. `fillObject` copies the form back into `table` before it is saved. Subclasses supply the
 * layout and controller, and can add to `bindViews`, `fillObject` and `reload` while still calling
 * the base versions.
 */
package ru.dalretra.android.presentation.view.edittransaction.holders;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import ru.dalretra.android.R;
import ru.dalretra.android.infrastructure.db.tableobjects.MoneyObject;
import ru.dalretra.android.infrastructure.db.tableobjects.MoneyOperation;
import ru.dalretra.android.infrastructure.db.tableobjects.Reminder;
import ru.dalretra.android.infrastructure.db.tableobjects.Transaction;
import ru.dalretra.android.infrastructure.db.tableobjects.User;
import ru.dalretra.android.presentation.view.edittransaction.ObjectTableViewHolder;
import ru.dalretra.android.widget.DatePicker;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.TextView;

import unnamed.ActionClickListener;
import unnamed.AppUtils;
import unnamed.BaseViewHolder;
import unnamed.DateChangeListener;
import unnamed.DateHelper;
import unnamed.FormClickListener;
import unnamed.FormController;
import unnamed.FormRunnable;
import unnamed.FormTouchListener;
import unnamed.FrequencySelectListener;
import unnamed.OptionClickListener;
import unnamed.Profile;
import unnamed.ReceiptConfig;
import unnamed.ReceiptProviders;
import unnamed.RepeatCheckedListener;
import unnamed.RepeatState;
import unnamed.StepTextWatcher;
import unnamed.Strings;

public abstract class TransactionFormFragment extends ObjectTableViewHolder<MoneyObject> {
    /**
     * One interpolator instance serves every hint and OK-button animation in LineViewHolder.
     */
    public static final DecelerateInterpolator INTERPOLATOR = new DecelerateInterpolator();

    public LineViewHolder qrCodeLine;
    public LineViewHolder commentLine;
    public LineViewHolder dateLine;

    public DatePicker datePicker;
    public EditText commentInput;

    public View repeatContainer;
    public View repeatOptionsContainer;
    public View separator;
    public ViewGroup weekdayContainer;
    public ViewGroup frequencyContainer;

    public SwitchCompat repeatCheckbox;

    public int frequencyIndex;
    public RepeatState repeatState;

    public EditText stepInput;
    public TextView stepTitleLabel;
    public TextView stepLabel;

    public ArrayAdapter adapter;

    public View hiddenFocus;

    /**
     * Gives every child of the container the same OptionClickListener. Only the child at skipIndex
     * is marked selected. If skipIndex matches no child, for example -1, nothing is selected.
     */
    public static void setupOptions(final View container, final boolean tempHighlight, int skipIndex, final FrequencySelectListener listener) {
        final ViewGroup parent = (ViewGroup) container;
        OptionClickListener listener1 = new OptionClickListener(tempHighlight, parent, listener);

        for (int i = 0; i < parent.getChildCount(); i++) {
            // Children other than skipIndex keep whatever selected state they already had; this
            // loop never clears it.
            if (i != skipIndex)
                ;
            else {
                parent.getChildAt(i).setSelected(true);
            }

            parent.getChildAt(i).setOnClickListener(listener1);
        }
    }

    @Override
    public void bindViews() {
        // hideKeyboard moves focus to this view so that no input keeps it.
        hiddenFocus = rootView.findViewById(R.id.hidden_focus);

        commentLine = new LineViewHolder();
        commentLine.bind(rootView.findViewById(R.id.comment_line));
        // The comment line's label must be the project EditText, or this cast throws
        // ClassCastException.
        commentInput = (EditText) commentLine.label;

        qrCodeLine = new LineViewHolder();
        qrCodeLine.bind(rootView.findViewById(R.id.qr_code_line));

        repeatOptionsContainer = rootView.findViewById(R.id.repeat_options_container);

        dateLine = new LineViewHolder();
        dateLine.bind(rootView.findViewById(R.id.date_line));
        // Here the date line's label is the picker itself, so onDateSelected writes the formatted
        // date into the picker's own text.
        datePicker = (DatePicker) dateLine.label;
        datePicker.setListener(new DateChangeListener(this));

        frequencyContainer = rootView.findViewById(R.id.frequency_container);

        weekdayContainer = rootView.findViewById(R.id.weekday_container);
        // The weekday options and the third separator start hidden; nothing in this class shows
        // them again.
        weekdayContainer.setVisibility(View.GONE);

        separator = repeatOptionsContainer.findViewById(R.id.separator3);
        separator.setVisibility(View.GONE);

        stepInput = rootView.findViewById(R.id.step_input);
        // The tag holds the current frequency unit under the step_input key. updateStepLabels
        // overwrites it straight away with "month".
        stepInput.setTag(R.id.step_input, "day");
        stepInput.addTextChangedListener(new StepTextWatcher(this));

        // One listener with code 0 serves both step labels; the repeat container gets its own with
        // code 1.
        FormClickListener listener = new FormClickListener(this, 0);

        stepTitleLabel = rootView.findViewById(R.id.step_title_label);
        stepTitleLabel.setEnabled(true);
        stepTitleLabel.setOnClickListener(listener);

        stepLabel = rootView.findViewById(R.id.step_label);
        stepLabel.setEnabled(true);
        stepLabel.setOnClickListener(listener);

        // Starts the form at "every 1 month": the input shows "1", the tag becomes "month", and
        // both labels use the month plurals for quantity 1.
        updateStepLabels(1, "month");
        setupOptions(weekdayContainer, false, 0, null);

        View v = frequencyContainer.findViewById(R.id.month_picker);
        // Pre-selects the month_picker child. If that id is not a direct child, indexOfChild
        // returns -1 and no option starts selected.
        setupOptions(frequencyContainer, true, frequencyContainer.indexOfChild(v), new FrequencySelectListener(this));

        repeatCheckbox = rootView.findViewById(R.id.repeat_checkbox);
        repeatCheckbox.setOnTouchListener(new FormTouchListener(this, 3));
        repeatCheckbox.setOnCheckedChangeListener(new RepeatCheckedListener(this));

        repeatContainer = rootView.findViewById(R.id.repeat_container);
        repeatContainer.setOnClickListener(new FormClickListener(this, 1));
    }

    public final void hideKeyboard() {
        // When nothing has focus, the holder's root view is used so the keyboard can still be
        // hidden.
        View f = getView().findFocus();
        if (f == null) f = getView();

        AppUtils.hideKeyboard(f);
        // Focus moves to the hidden sink before it is cleared from the old view, so focus lands on
        // the sink and not on some other input.
        hiddenFocus.requestFocus();
        // The sink itself is not cleared, or the focus just requested would be dropped again.
        if (f != hiddenFocus)
            f.clearFocus();
    }

    public boolean isQrCodeAllowed() {
        // Assumes `table` is a Transaction. updateReceiptLine only calls this after an instanceof
        // check.
        Transaction transaction = (Transaction) table;
        // A receipt that is already attached always allows the line. So does a non-empty income or
        // outcome company id.
        if (transaction.qrCode == null) {
            String incomeCompany = transaction.incomeCompanyId == null ? null : transaction.incomeCompanyId.toString();
            int mode = ReceiptConfig.mode;
            Set ids = ReceiptProviders.ids;
            if (!Strings.isNotEmpty(incomeCompany)) {
                String outcomeCompany = transaction.outcomeCompanyId == null ? null : transaction.outcomeCompanyId.toString();
                if (!Strings.isNotEmpty(outcomeCompany)) {
                    // With no company on either side, the answer depends only on whether the
                    // current user has a company id.
                    String userCompany = null;
                    User user = Profile.getUser();
                    if (user != null && user.companyId != null) {
                        userCompany = String.valueOf(user.companyId.longValue());
                    }
                    return Strings.isNotEmpty(userCompany);
                }
            }
        }
        return true;
    }

    public void onFrequencyChanged() {
    }

    public void onDateSelected() {
        dateLine.label.setText(DateHelper.format("d MMMM yyyy", datePicker.getDate().getTime()));
        ((MoneyObject) table).date = datePicker.getDate().getTime();
        dateLine.setHintVisible(false, true);
        // The new date may be in the future, which hides the receipt line.
        updateReceiptLine();
    }

    public void onCommentChanged() {
    }

    public void onStepChanged() {
    }

    public void onRepeatCheckedChanged() {
        // The keyboard is hidden first, so the layout change that follows is not disturbed by an
        // open input.
        hideKeyboard();

        repeatOptionsContainer.setVisibility(repeatCheckbox.isChecked() ? View.VISIBLE : View.GONE);

        if (repeatCheckbox.isChecked()) {
            // Posted so that it runs after the options container has been laid out with its new
            // visibility.
            repeatOptionsContainer.post(new FormRunnable(this, 5));
        }
    }

    public abstract FormController getController();

    public MoneyObject fillObject() {
        table.comment = commentInput.getText().toString();

        // A null or negative amount is stored as zero; for example, -5 becomes 0 and 12 stays 12.
        if (table.income == null || table.income.signum() < 0) {
            table.income = BigDecimal.ZERO;
        }
        if (table.outcome == null || table.outcome.signum() < 0) {
            table.outcome = BigDecimal.ZERO;
        }

        // Every saved date is truncated to the start of its day by DateHelper.startOfDay.
        Date date = DateHelper.startOfDay(0, datePicker.getDate().getTime());

        // Any object that is not a MoneyOperation is cast to Reminder, so another MoneyObject
        // subtype would throw ClassCastException here.
        if (table instanceof MoneyOperation) {
            ((MoneyOperation) table).date = date;
        } else {
            ((Reminder) table).date = date;
        }

        // Returns the same `table` instance, changed in place.
        return table;
    }

    public final void updateStepLabels(int options, String freq) {
        if (freq == null) freq = "day";
        try {
            // A count of 0 empties the input; any other count is shown as its decimal text.
            final String val = (options == 0) ? null : String.valueOf(options);
            String currentValue = (stepInput.getText() == null || stepInput.getText().length() == 0)
                    ? null
                    : stepInput.getText().toString();
            // Text is set only when it differs, so an unchanged value does not fire
            // StepTextWatcher again. For example, count 1 with "1" already shown leaves the input
            // alone.
            if (!AppUtils.areEqual(val, currentValue)) {
                stepInput.setText(val);
            }
            stepInput.setTag(R.id.step_input, freq);
            int plurals;
            int plurals2;

            // An unknown unit falls through to the day plurals, just as null does.
            switch (freq) {
                case "year":
                    plurals = ru.dalretra.android.R.plurals.plural_years;
                    plurals2 = ru.dalretra.android.R.plurals.plural_years_every;
                    break;
                case "month":
                    plurals = ru.dalretra.android.R.plurals.plural_months;
                    plurals2 = ru.dalretra.android.R.plurals.plural_months_every;
                    break;
                case "week":
                    plurals = ru.dalretra.android.R.plurals.plural_weeks;
                    plurals2 = ru.dalretra.android.R.plurals.plural_weeks_every;
                    break;
                case "day":
                default:
                    plurals = ru.dalretra.android.R.plurals.plural_days;
                    plurals2 = ru.dalretra.android.R.plurals.plural_days_every;
                    break;
            }

            // The quantity string follows the locale's plural rules for `options`. For example, 3
            // with "week" gives plural_weeks for 3, in lower case, and the title becomes the
            // repeat text plus plural_weeks_every for 3.
            stepLabel.setText(AppUtils.getContext().getResources().getQuantityString(plurals, options).toLowerCase());
            stepTitleLabel.setText(AppUtils.getString(ru.dalretra.android.R.string.editTransaction_repeat) + " " +
                    AppUtils.getContext().getResources().getQuantityString(plurals2, options));
        } catch (Exception e) {
        }
    }

    public void reload() {
        // The base class only refreshes the receipt line; subclasses reload their own data first.
        updateReceiptLine();
    }

    public final void updateReceiptLine() {
        if (table instanceof Transaction) {
            Date tableDate = ((MoneyObject) table).date;
            Date currentDate = new Date();
            // Both dates are reduced to the start of the day. A later time today still counts as
            // today, and only a later day hides the line.
            if (DateHelper.startOfDay(0, tableDate)
                    .compareTo(DateHelper.startOfDay(0, currentDate)) > 0) {
                qrCodeLine.rootView.setVisibility(View.GONE);
                return;
            }

            boolean qrAllowed = isQrCodeAllowed();
            if (qrAllowed) {
                Transaction transaction = ((Transaction) table);

                qrCodeLine.rootView.setVisibility(View.VISIBLE);

                // With a receipt attached the line offers to show it; without one it offers to
                // attach one.
                qrCodeLine.label.setText(transaction.qrCode != null
                        ? ru.dalretra.android.R.string.editTransaction_showReceipt
                        : ru.dalretra.android.R.string.editTransaction_attachReceipt);

                if (transaction.qrCode != null) {
                    qrCodeLine.imageView.setImageResource(R.drawable.ic_receipt);
                    qrCodeLine.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The receipt icon is cropped with 15dp of padding on each side, and the QR
                    // icon is centred with no padding.
                    qrCodeLine.imageView.setPaddingRelative(AppUtils.dpToPx(15), 0, AppUtils.dpToPx(15), 0);
                } else {
                    qrCodeLine.imageView.setImageResource(R.drawable.ic_form_qr);
                    qrCodeLine.imageView.setScaleType(ImageView.ScaleType.CENTER);
                    qrCodeLine.imageView.setPaddingRelative(0, 0, 0, 0);
                }

                // The close button appears only when a receipt exists. Its action-12 listener is
                // attached in both cases.
                qrCodeLine.closeButton.setVisibility(transaction.qrCode != null ? View.VISIBLE : View.GONE);
                qrCodeLine.closeButton.setOnClickListener(new ActionClickListener(12, this, transaction));
            } else {
                qrCodeLine.rootView.setVisibility(View.GONE);
            }
        } else {
            qrCodeLine.rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps one form row (icon, label, optional hint, OK and close buttons) and animates the hint
     * and OK button in and out.
     */
    public static class LineViewHolder extends BaseViewHolder {
        /**
         * Read once when the class loads, from the app context. On a 1080 px wide screen,
         * hintWidth is 360 px.
         */
        public static final int screenWidth = AppUtils.getContext().getResources().getDisplayMetrics().widthPixels;
        public static final int horizontalPadding = AppUtils.dpToPx(20);
        public static final int hintWidth = LineViewHolder.screenWidth / 3;

        public android.widget.TextView label;
        public android.widget.TextView hint;
        public TextView okButton;
        public ImageView imageView;
        public View closeButton;

        public View separator1;

        public boolean okVisible = false;
        public boolean expanded;

        public Runnable pendingRunnable;

        public boolean isTouched = false;

        @Override
        public final void bindViews() {
            imageView = rootView.findViewById(R.id.image_view);
            label = rootView.findViewById(R.id.text_label);
            hint = rootView.findViewById(R.id.hint_label);
            okButton = rootView.findViewById(R.id.ok_button);
            closeButton = rootView.findViewById(R.id.close_button);

            // The hint is optional. When present it starts empty and zero-width, and
            // setHintVisible expects it and separator1 to exist.
            if (hint != null) {
                hint.setText(null);
                hint.getLayoutParams().width = 0;
                hint.requestLayout();

                hint.setOnClickListener(new HintClickListener(this));
            }

            bottomSeparator = rootView.findViewById(R.id.separator2);
            separator1 = rootView.findViewById(R.id.separator1);
        }

        @Override
        public final int getLayoutId() {
            // Each line is bound onto a view found in the parent layout through bind, not onto a
            // layout of its own.
            return 0;
        }

        public final void setHintVisible(boolean b, boolean animate) {
            // Repeated calls with the same state do nothing. Because `expanded` starts false,
            // hiding a hint that was never shown is a no-op.
            if (expanded == b) {
                return;
            }

            expanded = b;

            if (expanded) {
                separator1.setVisibility(View.VISIBLE);
                hint.setVisibility(View.VISIBLE);
            } else {
                separator1.setVisibility(View.GONE);
                // A hidden hint becomes INVISIBLE, not GONE; its width is handled separately.
                hint.setVisibility(View.INVISIBLE);
            }

            if (animate) {
                HintAnimationListener listener = new HintAnimationListener(this, b);
                // Fades in from 0 to 1 when showing and out from 1 to 0 when hiding, over 250 ms.
                AlphaAnimation anim = new AlphaAnimation(b ? 0 : 1, !b ? 0 : 1);
                anim.setDuration(250);
                anim.setInterpolator(INTERPOLATOR);

                HintWidthAnimation extra = new HintWidthAnimation(this, b);

                AnimationSet set = new AnimationSet(true);
                set.setDuration(250);
                set.setInterpolator(INTERPOLATOR);
                set.addAnimation(extra);
                set.addAnimation(anim);
                set.setAnimationListener(listener);

                hint.startAnimation(set);
                // The same alpha animation that is in the set also fades separator1, so both fade
                // together.
                separator1.startAnimation(anim);
            } else {
                // Without animation the width jumps straight to one third of the screen, or to 0.
                hint.getLayoutParams().width = b ? hintWidth : 0;
                hint.requestLayout();
            }
        }

        public final void setOkVisible(boolean b, boolean animate) {
            // Does nothing when the requested state already holds.
            if (okVisible == b) {
                return;
            }

            okVisible = b;

            if (animate) {
                OkButtonAnimationListener listener = new OkButtonAnimationListener(this, b);
                AlphaAnimation anim = new AlphaAnimation(b ? 0 : 1, !b ? 0 : 1);
                anim.setDuration(250);
                anim.setInterpolator(INTERPOLATOR);

                // When showing, the button slides left by 20dp into place; when hiding, it slides
                // right by the same amount.
                TranslateAnimation extra = new TranslateAnimation(!b ? 0 : horizontalPadding, !b ? horizontalPadding : 0, 0, 0);

                AnimationSet set = new AnimationSet(true);
                set.setDuration(250);
                set.setInterpolator(INTERPOLATOR);
                set.addAnimation(extra);
                set.addAnimation(anim);
                set.setAnimationListener(listener);

                okButton.startAnimation(set);
            } else {
                if (b) {
                    okButton.setVisibility(View.VISIBLE);
                    // The label is re-measured and laid out at the screen width minus the OK
                    // button's width, keeping its height and top, so it makes room at once without
                    // waiting for a layout pass.
                    label.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - okButton.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(label.getHeight(), View.MeasureSpec.EXACTLY));
                    label.layout(0, label.getTop(), screenWidth - okButton.getLayoutParams().width, label.getBottom());
                } else {
                    // When the OK button goes away without animation, a hint that has text is
                    // brought back, animated, in its place.
                    if (hint.getText() != null && !hint.getText().equals("")) {
                        setHintVisible(true, true);
                    }
                    okButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
