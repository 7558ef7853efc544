/*
 * Binds the action-button layout to typed fields. inflate merges the layout's views straight into
 * a caller-given parent, then bind looks up the icon and title by ID within that root. bind
 * throws, naming the ID, when either view is absent.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public final class ActionButtonBinding {

    /**
     * Holds whatever view bind received; after inflate this is the parent, not a view created from
     * the layout.
     */
    private final View rootView;

    public final ImageView icon;

    public final TextView title;

    private ActionButtonBinding(
        final View rootView,
        final ImageView icon,
        final TextView title
    ) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
    }

    public static ActionButtonBinding bind(final View rootView) {
        int id;

        missingId:
        {
            id = R.id.ivIcon;
            final ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                // Leaving the labelled block skips the return, so id still holds R.id.ivIcon and
                // the throw below names it.
                break missingId;
            }

            id = R.id.tvTitle;
            final TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new ActionButtonBinding(
                rootView,
                icon,
                title
            );
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static ActionButtonBinding inflate(
        final LayoutInflater inflater,
        final ViewGroup parent
    ) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        final int layoutId = R.layout.view_action_button;
        // With a non-null root, the two-argument inflate attaches the new views to parent, so bind
        // searches parent itself.
        inflater.inflate(layoutId, parent);

        return bind(parent);
    }
}
