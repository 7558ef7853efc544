/*
 * Binds the parent-tag dialog layout. inflate builds it and calls bind, which checks that a
 * RecyclerView and a title exist under the root and returns an object exposing them. The root also
 * serves as container, so getRoot and container return the same LinearLayout.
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

public final class ParentTagDialogBinding {
    private final LinearLayout rootView;

    public final LinearLayout container;

    public final RecyclerView rvListOptions;

    public final TextView tvTitle;

    private ParentTagDialogBinding(LinearLayout rootView,
            LinearLayout container, RecyclerView rvListOptions,
            TextView tvTitle) {
        this.rootView = rootView;
        this.container = container;
        this.rvListOptions = rvListOptions;
        this.tvTitle = tvTitle;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ParentTagDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ParentTagDialogBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent is given only so the inflater can build layout params; addView does the
        // attaching and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_parent_tag, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ParentTagDialogBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // container is the root itself, not a looked-up child, so it can never be missing. A
            // root that is not a LinearLayout throws ClassCastException here, before any lookup
            // runs.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.rvListOptions;
            RecyclerView rvListOptions = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvListOptions == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The same view is passed twice, filling both rootView and container.
            return new ParentTagDialogBinding(container, container, rvListOptions,
                    tvTitle);
        }
        // Reached only through a break, with id holding either rvListOptions or tvTitle, whichever
        // failed first.
        throw new NullPointerException("Missing required view with ID: "
              .concat(rootView.getResources().getResourceName(id)));
    }
}
