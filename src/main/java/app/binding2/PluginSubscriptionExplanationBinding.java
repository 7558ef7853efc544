/*
 * Binds the plugin subscription explanation layout to its three views. inflate adds the layout's
 * content straight into the given parent and then binds against that parent, so the binding's root
 * is the caller's container rather than a new view. bind fails with a NullPointerException that
 * names the first id it cannot find.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public final class PluginSubscriptionExplanationBinding {
    /**
     * Holds whatever view was passed to bind; after inflate, this is the parent container.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView ivExpand;

    @NonNull
    public final TextView tvText;

    @NonNull
    public final LinearLayout viewTitle;

    private PluginSubscriptionExplanationBinding(@NonNull View rootView,
            @NonNull ImageView ivExpand, @NonNull TextView tvText,
            @NonNull LinearLayout viewTitle) {
        this.rootView = rootView;
        this.ivExpand = ivExpand;
        this.tvText = tvText;
        this.viewTitle = viewTitle;
    }

    // The layout is inflated straight into the parent, which then serves as the root.
    @NonNull
    public static PluginSubscriptionExplanationBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The explicit check runs despite the annotation, so a null parent fails here with the
        // message "parent" before any inflation.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.view_plugin_subscription_explanation, parent);
        // Inflating into a non-null root returns that root with the new views inside it, so the
        // parent is what gets searched.
        return bind(parent);
    }

    @NonNull
    public static PluginSubscriptionExplanationBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order ivExpand, tvText, viewTitle, and the first one that finds
        // nothing breaks out.
        missingId: {
            id = R.id.ivExpand;
            ImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
            if (ivExpand == null) {
                break missingId;
            }

            id = R.id.tvText;
            TextView tvText = ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }

            id = R.id.viewTitle;
            LinearLayout viewTitle = ViewBindings.findChildViewById(rootView, id);
            if (viewTitle == null) {
                break missingId;
            }

            return new PluginSubscriptionExplanationBinding(rootView, ivExpand, tvText, viewTitle);
        }
        // id still holds the last id tried, which is the one that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
