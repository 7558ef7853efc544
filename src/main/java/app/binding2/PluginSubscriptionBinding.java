package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import android.widget.TextView;

/**
 * Holds the views of the view_plugin_subscription layout, inflated into its parent.
 */
public final class PluginSubscriptionBinding {
    @NonNull
    public final TextView titleView;

    private PluginSubscriptionBinding(@NonNull TextView titleView) {
        this.titleView = titleView;
    }

    @NonNull
    public static PluginSubscriptionBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.view_plugin_subscription, parent);
        return bind(parent);
    }

    @NonNull
    public static PluginSubscriptionBinding bind(@NonNull View rootView) {
        TextView titleView = ViewBindings.findChildViewById(rootView, R.id.titleView);
        if (titleView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.titleView)));
        }
        return new PluginSubscriptionBinding(titleView);
    }
}
