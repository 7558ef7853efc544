/*
 * Holds typed references to the views of notification_settings_fragment, a layout rooted at a
 * NestedScrollView. By name, the 23 required children form six groups, each with a
 * ConstraintLayout. Four groups have a SwitchCompat and label: free money, pay-off, reminder and
 * transactions, the last three also with a description. Financial health and free money for today
 * instead pair an image with a label and value text. inflate creates the tree detached and
 * optionally attaches it; bind resolves every child by id and returns the binding or throws naming
 * the first id not found.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

/**
 * Обертка для механизма viewBinding
 */
public final class NotificationSettingsFragmentBinding {
    /**
     * Cast from the view passed to bind; a different root type in the layout makes bind throw
     * ClassCastException.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * These two images are android.widget.ImageView, while the text fields use the app's own
     * TextView class; each lookup must find a view of the declared type.
     */
    @NonNull
    public final ImageView ivFinancialHealth;

    @NonNull
    public final ImageView ivFreeMoneyForToday;

    /**
     * The four SwitchCompat fields expose only the switch views; this binding registers no
     * listeners and reads no checked state.
     */
    @NonNull
    public final SwitchCompat switchFreeMoneyValue;

    @NonNull
    public final SwitchCompat switchPayOffValue;

    @NonNull
    public final SwitchCompat switchReminderValue;

    @NonNull
    public final SwitchCompat switchTransactionsValue;

    /**
     * Financial health and free money for today are the two groups shown as a label and value text
     * next to an image instead of a switch.
     */
    @NonNull
    public final TextView tvFinancialHealthLabel;

    @NonNull
    public final TextView tvFinancialHealthValue;

    @NonNull
    public final TextView tvFreeMoneyForTodayLabel;

    @NonNull
    public final TextView tvFreeMoneyForTodayValue;

    /**
     * The free money group has this label but no description text, unlike pay-off, reminder and
     * transactions.
     */
    @NonNull
    public final TextView tvFreeMoneyLabel;

    @NonNull
    public final TextView tvPayOffDescription;

    @NonNull
    public final TextView tvPayOffLabel;

    @NonNull
    public final TextView tvReminderDescription;

    @NonNull
    public final TextView tvReminderLabel;

    @NonNull
    public final TextView tvTransactionsDescription;

    @NonNull
    public final TextView tvTransactionsLabel;

    /**
     * The six ConstraintLayout fields are named one per group, giving a single reference per
     * notification kind in addition to its inner views.
     */
    @NonNull
    public final ConstraintLayout viewFinancialHealthNotifications;

    @NonNull
    public final ConstraintLayout viewFreeMoneyForTodayNotifications;

    @NonNull
    public final ConstraintLayout viewFreeMoneyNotifications;

    @NonNull
    public final ConstraintLayout viewPayOffNotifications;

    @NonNull
    public final ConstraintLayout viewReminderNotifications;

    @NonNull
    public final ConstraintLayout viewTransactionNotifications;

    /**
     * Assigns all 24 references unchecked. Parameter order matches the call in bind, and since
     * many neighbouring parameters share a type, swapped arguments would compile yet bind the
     * wrong views.
     */
    private NotificationSettingsFragmentBinding(@NonNull NestedScrollView rootView,
                                                @NonNull ImageView ivFinancialHealth,
                                                @NonNull ImageView ivFreeMoneyForToday,
                                                @NonNull SwitchCompat switchFreeMoneyValue,
                                                @NonNull SwitchCompat switchPayOffValue,
                                                @NonNull SwitchCompat switchReminderValue,
                                                @NonNull SwitchCompat switchTransactionsValue,
                                                @NonNull TextView tvFinancialHealthLabel,
                                                @NonNull TextView tvFinancialHealthValue,
                                                @NonNull TextView tvFreeMoneyForTodayLabel,
                                                @NonNull TextView tvFreeMoneyForTodayValue,
                                                @NonNull TextView tvFreeMoneyLabel,
                                                @NonNull TextView tvPayOffDescription,
                                                @NonNull TextView tvPayOffLabel,
                                                @NonNull TextView tvReminderDescription,
                                                @NonNull TextView tvReminderLabel,
                                                @NonNull TextView tvTransactionsDescription,
                                                @NonNull TextView tvTransactionsLabel,
                                                @NonNull ConstraintLayout viewFinancialHealthNotifications,
                                                @NonNull ConstraintLayout viewFreeMoneyForTodayNotifications,
                                                @NonNull ConstraintLayout viewFreeMoneyNotifications,
                                                @NonNull ConstraintLayout viewPayOffNotifications,
                                                @NonNull ConstraintLayout viewReminderNotifications,
                                                @NonNull ConstraintLayout viewTransactionNotifications) {
        this.rootView = rootView;
        this.ivFinancialHealth = ivFinancialHealth;
        this.ivFreeMoneyForToday = ivFreeMoneyForToday;
        this.switchFreeMoneyValue = switchFreeMoneyValue;
        this.switchPayOffValue = switchPayOffValue;
        this.switchReminderValue = switchReminderValue;
        this.switchTransactionsValue = switchTransactionsValue;
        this.tvFinancialHealthLabel = tvFinancialHealthLabel;
        this.tvFinancialHealthValue = tvFinancialHealthValue;
        this.tvFreeMoneyForTodayLabel = tvFreeMoneyForTodayLabel;
        this.tvFreeMoneyForTodayValue = tvFreeMoneyForTodayValue;
        this.tvFreeMoneyLabel = tvFreeMoneyLabel;
        this.tvPayOffDescription = tvPayOffDescription;
        this.tvPayOffLabel = tvPayOffLabel;
        this.tvReminderDescription = tvReminderDescription;
        this.tvReminderLabel = tvReminderLabel;
        this.tvTransactionsDescription = tvTransactionsDescription;
        this.tvTransactionsLabel = tvTransactionsLabel;
        this.viewFinancialHealthNotifications = viewFinancialHealthNotifications;
        this.viewFreeMoneyForTodayNotifications = viewFreeMoneyForTodayNotifications;
        this.viewFreeMoneyNotifications = viewFreeMoneyNotifications;
        this.viewPayOffNotifications = viewPayOffNotifications;
        this.viewReminderNotifications = viewReminderNotifications;
        this.viewTransactionNotifications = viewTransactionNotifications;
    }

    /**
     * Returns the scroll view that is the root of the whole inflated layout.
     */
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView throws
     * NullPointerException.
     */
    @NonNull
    public static NotificationSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent,
                                                              boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout's root rather than parent; parent
        // still supplies the root's layout parameters.
        View root = inflater.inflate(R.layout.notification_settings_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any attach, so a failed lookup leaves the root already added to
        // parent.
        return bind(root);
    }

    /**
     * Each of the 23 lookups follows the same three steps: record the id, search rootView's
     * descendants, and leave the labelled block on null.
     */
    @NonNull
    public static NotificationSettingsFragmentBinding bind(@NonNull View rootView) {
        // Declared outside the block so the throw after it can read the id that failed.
        int id;
        missingId:
        {
            // The order of lookups decides which id is reported. Example: if the layout lacked
            // both ivFreeMoneyForToday and tvPayOffLabel, the search stops at ivFreeMoneyForToday,
            // the second lookup, and tvPayOffLabel is never checked.
            id = R.id.ivFinancialHealth;
            ImageView ivFinancialHealth = ViewBindings.findChildViewById(rootView, id);
            if (ivFinancialHealth == null) {
                break missingId;
            }

            id = R.id.ivFreeMoneyForToday;
            ImageView ivFreeMoneyForToday = ViewBindings.findChildViewById(rootView, id);
            if (ivFreeMoneyForToday == null) {
                break missingId;
            }

            // Lookups run in alphabetical order of their names, as do the fields and constructor
            // parameters. A new view's lookup position only changes which missing id is reported
            // first, but its constructor argument must match its parameter position.
            id = R.id.switchFreeMoneyValue;
            SwitchCompat switchFreeMoneyValue = ViewBindings.findChildViewById(rootView, id);
            if (switchFreeMoneyValue == null) {
                break missingId;
            }

            id = R.id.switchPayOffValue;
            SwitchCompat switchPayOffValue = ViewBindings.findChildViewById(rootView, id);
            if (switchPayOffValue == null) {
                break missingId;
            }

            id = R.id.switchReminderValue;
            SwitchCompat switchReminderValue = ViewBindings.findChildViewById(rootView, id);
            if (switchReminderValue == null) {
                break missingId;
            }

            id = R.id.switchTransactionsValue;
            SwitchCompat switchTransactionsValue = ViewBindings.findChildViewById(rootView, id);
            if (switchTransactionsValue == null) {
                break missingId;
            }

            // The app's TextView class is the required type for all eleven text lookups from here
            // on.
            id = R.id.tvFinancialHealthLabel;
            TextView tvFinancialHealthLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvFinancialHealthLabel == null) {
                break missingId;
            }

            id = R.id.tvFinancialHealthValue;
            TextView tvFinancialHealthValue = ViewBindings.findChildViewById(rootView, id);
            if (tvFinancialHealthValue == null) {
                break missingId;
            }

            id = R.id.tvFreeMoneyForTodayLabel;
            TextView tvFreeMoneyForTodayLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvFreeMoneyForTodayLabel == null) {
                break missingId;
            }

            id = R.id.tvFreeMoneyForTodayValue;
            TextView tvFreeMoneyForTodayValue = ViewBindings.findChildViewById(rootView, id);
            if (tvFreeMoneyForTodayValue == null) {
                break missingId;
            }

            id = R.id.tvFreeMoneyLabel;
            TextView tvFreeMoneyLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvFreeMoneyLabel == null) {
                break missingId;
            }

            id = R.id.tvPayOffDescription;
            TextView tvPayOffDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvPayOffDescription == null) {
                break missingId;
            }

            id = R.id.tvPayOffLabel;
            TextView tvPayOffLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvPayOffLabel == null) {
                break missingId;
            }

            id = R.id.tvReminderDescription;
            TextView tvReminderDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvReminderDescription == null) {
                break missingId;
            }

            id = R.id.tvReminderLabel;
            TextView tvReminderLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvReminderLabel == null) {
                break missingId;
            }

            id = R.id.tvTransactionsDescription;
            TextView tvTransactionsDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvTransactionsDescription == null) {
                break missingId;
            }

            id = R.id.tvTransactionsLabel;
            TextView tvTransactionsLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvTransactionsLabel == null) {
                break missingId;
            }

            // The group containers are looked up last, so a missing container is reported only
            // when every image, switch and text was found.
            id = R.id.viewFinancialHealthNotifications;
            ConstraintLayout viewFinancialHealthNotifications = ViewBindings.findChildViewById(rootView, id);
            if (viewFinancialHealthNotifications == null) {
                break missingId;
            }

            id = R.id.viewFreeMoneyForTodayNotifications;
            ConstraintLayout viewFreeMoneyForTodayNotifications = ViewBindings.findChildViewById(rootView, id);
            if (viewFreeMoneyForTodayNotifications == null) {
                break missingId;
            }

            id = R.id.viewFreeMoneyNotifications;
            ConstraintLayout viewFreeMoneyNotifications = ViewBindings.findChildViewById(rootView, id);
            if (viewFreeMoneyNotifications == null) {
                break missingId;
            }

            id = R.id.viewPayOffNotifications;
            ConstraintLayout viewPayOffNotifications = ViewBindings.findChildViewById(rootView, id);
            if (viewPayOffNotifications == null) {
                break missingId;
            }

            id = R.id.viewReminderNotifications;
            ConstraintLayout viewReminderNotifications = ViewBindings.findChildViewById(rootView, id);
            if (viewReminderNotifications == null) {
                break missingId;
            }

            // Last lookup; passing it means the root can be cast and all references stored.
            id = R.id.viewTransactionNotifications;
            ConstraintLayout viewTransactionNotifications = ViewBindings.findChildViewById(rootView, id);
            if (viewTransactionNotifications == null) {
                break missingId;
            }

            // Arguments are listed in constructor parameter order; the NestedScrollView cast is
            // the only check on the root's type.
            return new NotificationSettingsFragmentBinding((NestedScrollView) rootView,
                    ivFinancialHealth, ivFreeMoneyForToday, switchFreeMoneyValue, switchPayOffValue,
                    switchReminderValue, switchTransactionsValue, tvFinancialHealthLabel,
                    tvFinancialHealthValue, tvFreeMoneyForTodayLabel, tvFreeMoneyForTodayValue,
                    tvFreeMoneyLabel, tvPayOffDescription, tvPayOffLabel, tvReminderDescription,
                    tvReminderLabel, tvTransactionsDescription, tvTransactionsLabel,
                    viewFinancialHealthNotifications, viewFreeMoneyForTodayNotifications,
                    viewFreeMoneyNotifications, viewPayOffNotifications, viewReminderNotifications,
                    viewTransactionNotifications);
        }
        // Thrown only after a break; getResourceName turns the stored numeric id back into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
