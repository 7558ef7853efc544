/*
 * Binds the dialog_plugin_connection_preference_list_instruments layout: a LinearLayout root
 * holding a search field, an empty-result text, a RecyclerView and a title. inflate creates the
 * tree, optionally adds it to a parent and passes it to bind. bind checks the four ids in order
 * and throws a NullPointerException naming the first one missing.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.TextView;


public final class PluginConnectionInstrumentsListBinding {
    private final LinearLayout root;

    public final LinearLayout container;

    /**
     * Filled from the searchEdit constructor argument, which is the view with id etSearch.
     */
    public final EditText etSearch;

    public final TextView emptyText;

    public final RecyclerView optionsList;

    public final TextView titleText;

    private PluginConnectionInstrumentsListBinding(LinearLayout root, LinearLayout container,
            EditText searchEdit, TextView emptyText, RecyclerView optionsList, TextView titleText) {
        this.root = root;
        this.container = container;
        this.etSearch = searchEdit;
        this.emptyText = emptyText;
        this.optionsList = optionsList;
        this.titleText = titleText;
    }

    public static PluginConnectionInstrumentsListBinding bind(View rootView) {
        // The root cast happens before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException even when every child exists.
        LinearLayout container = (LinearLayout) rootView;
        int id;
        id = R.id.etSearch;
        EditText searchEdit = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (searchEdit != null) {
            id = R.id.nothing_found;
            TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emptyText != null) {
                id = R.id.rvListOptions;
                RecyclerView optionsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                if (optionsList != null) {
                    id = R.id.tvTitle;
                    TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (titleText != null) {
                        // container is passed twice, so root and container hold the same
                        // LinearLayout.
                        return new PluginConnectionInstrumentsListBinding(container, container, searchEdit, emptyText, optionsList, titleText);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Convenience overload: with a null parent and attachToParent false, the inflated view gets no
     * parent layout parameters and is left detached.
     */
    public static PluginConnectionInstrumentsListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PluginConnectionInstrumentsListBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_plugin_connection_preference_list_instruments, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
