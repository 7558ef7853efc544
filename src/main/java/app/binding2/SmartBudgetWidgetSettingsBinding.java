/*
 * Binds the smart budget widget settings screen. Its root is a ScrollView holding a limit input
 * and rows for method, period start and two free-for-today notification settings. inflate builds
 * the layout and hands it to bind, which looks up fifteen views in a fixed order and casts each to
 * its declared type. A binding is returned only when all fifteen exist. Two TextView classes are
 * mixed: most labels use the imported TextView widget, while the method and period-start texts use
 * android.widget.TextView.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.TextView;

public final class SmartBudgetWidgetSettingsBinding {
    /**
     * A ScrollView root holds a single direct child, so the rows live deeper in the tree; the id
     * lookups in bind search the whole subtree, not just direct children.
     */
    private final ScrollView rootView;

    public final EditText etLimit;

    public final TextView tvFreeForTodayNotificationsLabel;

    public final TextView tvFreeForTodayNotificationsTypeLabel;

    public final TextView tvFreeForTodayNotificationsTypeValue;

    public final TextView tvFreeForTodayNotificationsValue;

    public final TextView tvLimitCurrency;

    /**
     * Fully qualified because in this file the simple name TextView refers to the imported widget.
     * These four fields use the platform class instead.
     */
    public final android.widget.TextView tvMethodLabel;

    public final android.widget.TextView tvMethodValue;

    public final android.widget.TextView tvPeriodStartLabel;

    public final android.widget.TextView tvPeriodStartValue;

    public final ConstraintLayout viewFreeForTodayNotifications;

    public final ConstraintLayout viewFreeForTodayNotificationsType;

    /**
     * The only row container typed LinearLayout; the other four row containers are
     * ConstraintLayout, and the cast in bind must match.
     */
    public final LinearLayout viewLimit;

    public final ConstraintLayout viewMethod;

    public final ConstraintLayout viewPeriodStart;

    private SmartBudgetWidgetSettingsBinding(ScrollView rootView,
            EditText etLimit, TextView tvFreeForTodayNotificationsLabel,
            TextView tvFreeForTodayNotificationsTypeLabel,
            TextView tvFreeForTodayNotificationsTypeValue,
            TextView tvFreeForTodayNotificationsValue, TextView tvLimitCurrency,
            android.widget.TextView tvMethodLabel, android.widget.TextView tvMethodValue,
            android.widget.TextView tvPeriodStartLabel, android.widget.TextView tvPeriodStartValue,
            ConstraintLayout viewFreeForTodayNotifications,
            ConstraintLayout viewFreeForTodayNotificationsType,
            LinearLayout viewLimit, ConstraintLayout viewMethod,
            ConstraintLayout viewPeriodStart) {
        this.rootView = rootView;
        this.etLimit = etLimit;
        this.tvFreeForTodayNotificationsLabel = tvFreeForTodayNotificationsLabel;
        this.tvFreeForTodayNotificationsTypeLabel = tvFreeForTodayNotificationsTypeLabel;
        this.tvFreeForTodayNotificationsTypeValue = tvFreeForTodayNotificationsTypeValue;
        this.tvFreeForTodayNotificationsValue = tvFreeForTodayNotificationsValue;
        this.tvLimitCurrency = tvLimitCurrency;
        this.tvMethodLabel = tvMethodLabel;
        this.tvMethodValue = tvMethodValue;
        this.tvPeriodStartLabel = tvPeriodStartLabel;
        this.tvPeriodStartValue = tvPeriodStartValue;
        this.viewFreeForTodayNotifications = viewFreeForTodayNotifications;
        this.viewFreeForTodayNotificationsType = viewFreeForTodayNotificationsType;
        this.viewLimit = viewLimit;
        this.viewMethod = viewMethod;
        this.viewPeriodStart = viewPeriodStart;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static SmartBudgetWidgetSettingsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params while inflating; addView attaches the root and
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_smart_budget_widget_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups follow the order shown below, and the first null result ends the block. If
     * viewMethod and viewPeriodStart are both gone, the exception names viewMethod, because it is
     * checked first.
     */
    public static SmartBudgetWidgetSettingsBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // etLimit is checked first, so a layout lacking it fails before any label is searched.
            id = R.id.etLimit;
            EditText etLimit = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (etLimit == null) {
                break missingId;
            }

            // The four free-for-today lookups come before tvLimitCurrency. If a notification label
            // and the currency label are both missing, the notification id is reported.
            id = R.id.tvFreeForTodayNotificationsLabel;
            TextView tvFreeForTodayNotificationsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvFreeForTodayNotificationsLabel == null) {
                break missingId;
            }

            id = R.id.tvFreeForTodayNotificationsTypeLabel;
            TextView tvFreeForTodayNotificationsTypeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvFreeForTodayNotificationsTypeLabel == null) {
                break missingId;
            }

            id = R.id.tvFreeForTodayNotificationsTypeValue;
            TextView tvFreeForTodayNotificationsTypeValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvFreeForTodayNotificationsTypeValue == null) {
                break missingId;
            }

            id = R.id.tvFreeForTodayNotificationsValue;
            TextView tvFreeForTodayNotificationsValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvFreeForTodayNotificationsValue == null) {
                break missingId;
            }

            id = R.id.tvLimitCurrency;
            TextView tvLimitCurrency = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvLimitCurrency == null) {
                break missingId;
            }

            // The cast target switches to android.widget.TextView for this id and the next three.
            // Each cast must match the class the layout places under that id, or
            // ClassCastException is thrown instead of the missing-view exception.
            id = R.id.tvMethodLabel;
            android.widget.TextView tvMethodLabel = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvMethodLabel == null) {
                break missingId;
            }

            id = R.id.tvMethodValue;
            android.widget.TextView tvMethodValue = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvMethodValue == null) {
                break missingId;
            }

            id = R.id.tvPeriodStartLabel;
            android.widget.TextView tvPeriodStartLabel = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPeriodStartLabel == null) {
                break missingId;
            }

            id = R.id.tvPeriodStartValue;
            android.widget.TextView tvPeriodStartValue = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPeriodStartValue == null) {
                break missingId;
            }

            // The row containers are checked only after all ten text views. A layout missing both
            // a row and a label inside it reports the label.
            id = R.id.viewFreeForTodayNotifications;
            ConstraintLayout viewFreeForTodayNotifications = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (viewFreeForTodayNotifications == null) {
                break missingId;
            }

            id = R.id.viewFreeForTodayNotificationsType;
            ConstraintLayout viewFreeForTodayNotificationsType = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (viewFreeForTodayNotificationsType == null) {
                break missingId;
            }

            // Cast to LinearLayout, unlike the neighbouring row lookups, which cast to
            // ConstraintLayout.
            id = R.id.viewLimit;
            LinearLayout viewLimit = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (viewLimit == null) {
                break missingId;
            }

            id = R.id.viewMethod;
            ConstraintLayout viewMethod = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (viewMethod == null) {
                break missingId;
            }

            id = R.id.viewPeriodStart;
            ConstraintLayout viewPeriodStart = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (viewPeriodStart == null) {
                break missingId;
            }

            // The root is cast to ScrollView last. A root of another type fails here with
            // ClassCastException, and only once every id is present.
            return new SmartBudgetWidgetSettingsBinding((ScrollView) rootView, etLimit,
                    tvFreeForTodayNotificationsLabel, tvFreeForTodayNotificationsTypeLabel,
                    tvFreeForTodayNotificationsTypeValue, tvFreeForTodayNotificationsValue,
                    tvLimitCurrency, tvMethodLabel, tvMethodValue, tvPeriodStartLabel,
                    tvPeriodStartValue, viewFreeForTodayNotifications,
                    viewFreeForTodayNotificationsType, viewLimit, viewMethod, viewPeriodStart);
        }
        // Reached only through a break, so id is the id whose lookup just returned null.
        throw new NullPointerException("Missing required view with ID: "
              .concat(rootView.getResources().getResourceName(id)));
    }
}
