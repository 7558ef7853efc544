/*
 * Binds the dialog_plugin_connection_preference_list_options layout: a LinearLayout root with a
 * RecyclerView and a title text. bind checks rvListOptions and then tvTitle, throwing a
 * NullPointerException with the missing resource name. The inflate overloads create the tree,
 * optionally attach it to a parent and delegate to bind.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;


public final class PluginConnectionOptionsListBinding {
    private final LinearLayout root;

    public final RecyclerView optionsList;

    public final TextView titleText;

    private PluginConnectionOptionsListBinding(LinearLayout root, RecyclerView optionsList,
            TextView titleText) {
        this.root = root;
        this.optionsList = optionsList;
        this.titleText = titleText;
    }

    public static PluginConnectionOptionsListBinding bind(View rootView) {
        int id;
        id = R.id.rvListOptions;
        RecyclerView optionsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (optionsList != null) {
            id = R.id.tvTitle;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                // The LinearLayout cast runs only after both lookups succeed, so a missing child
                // is reported before a wrong root type.
                return new PluginConnectionOptionsListBinding((LinearLayout) rootView, optionsList, titleText);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Same as calling the three-argument inflate with no parent; the result is not attached
     * anywhere.
     */
    public static PluginConnectionOptionsListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, since addView is called on it.
     */
    public static PluginConnectionOptionsListBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_plugin_connection_preference_list_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
