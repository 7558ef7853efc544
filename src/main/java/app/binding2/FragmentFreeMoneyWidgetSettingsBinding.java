/*
 * Binds the free-money widget settings form, rooted at a ScrollView. It covers two date inputs, a
 * limit input with its currency label and container, a notifications switch and a title. bind
 * checks seven IDs in order and throws on the first absent one. inflate creates the tree
 * unattached, adds it to parent on request, then binds the new root.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

public final class FragmentFreeMoneyWidgetSettingsBinding {

    private final ScrollView rootView;

    /**
     * The date inputs and titleText use platform widget classes, while limitEdit and
     * limitCurrencyText use the app's own. Each field type must match the class the layout
     * declares for that ID, or the assignment in bind throws ClassCastException.
     */
    public final EditText date1Edit;

    public final EditText date2Edit;

    public final ru.dalretra.android.widget.EditText limitEdit;

    public final SwitchCompat notificationsSwitch;

    public final TextView limitCurrencyText;

    public final android.widget.TextView titleText;

    public final LinearLayout limitLayout;

    private FragmentFreeMoneyWidgetSettingsBinding(
        final ScrollView rootView,
        final EditText date1Edit,
        final EditText date2Edit,
        final ru.dalretra.android.widget.EditText limitEdit,
        final SwitchCompat notificationsSwitch,
        final TextView limitCurrencyText,
        final android.widget.TextView titleText,
        final LinearLayout limitLayout
    ) {
        this.rootView = rootView;
        this.date1Edit = date1Edit;
        this.date2Edit = date2Edit;
        this.limitEdit = limitEdit;
        this.notificationsSwitch = notificationsSwitch;
        this.limitCurrencyText = limitCurrencyText;
        this.titleText = titleText;
        this.limitLayout = limitLayout;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Returns a binding only if all seven views exist; otherwise it throws before building
     * anything.
     */
    public static FragmentFreeMoneyWidgetSettingsBinding bind(final View rootView) {
        // id carries the current lookup into the throw below. Example: if switchNotifications is
        // missing, etDate1, etDate2 and etLimit resolve first and the message names
        // switchNotifications.
        int id;

        missingId:
        {
            id = R.id.etDate1;
            final EditText date1Edit = ViewBindings.findChildViewById(rootView, id);
            if (date1Edit == null) {
                break missingId;
            }

            id = R.id.etDate2;
            final EditText date2Edit = ViewBindings.findChildViewById(rootView, id);
            if (date2Edit == null) {
                break missingId;
            }

            id = R.id.etLimit;
            final ru.dalretra.android.widget.EditText limitEdit = ViewBindings.findChildViewById(rootView, id);
            if (limitEdit == null) {
                break missingId;
            }

            id = R.id.switchNotifications;
            final SwitchCompat notificationsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (notificationsSwitch == null) {
                break missingId;
            }

            id = R.id.tvLimitCurrency;
            final TextView limitCurrencyText = ViewBindings.findChildViewById(rootView, id);
            if (limitCurrencyText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            final android.widget.TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.viewLimit;
            final LinearLayout limitLayout = ViewBindings.findChildViewById(rootView, id);
            if (limitLayout == null) {
                break missingId;
            }

            // The ScrollView cast runs last, after all seven views were found, and throws
            // ClassCastException for any other root type.
            return new FragmentFreeMoneyWidgetSettingsBinding(
                (ScrollView) rootView,
                date1Edit,
                date2Edit,
                limitEdit,
                notificationsSwitch,
                limitCurrencyText,
                titleText,
                limitLayout
            );
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static FragmentFreeMoneyWidgetSettingsBinding inflate(
        final LayoutInflater inflater,
        final ViewGroup parent,
        final boolean attachToParent
    ) {
        final int layoutId = R.layout.fragment_free_money_widget_settings;
        // parent only supplies the root's layout parameters here. Attachment happens below and
        // only on request, so a true flag with a null parent fails at addView.
        final View view = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }
}
