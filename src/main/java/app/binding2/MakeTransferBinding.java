/*
 * Binds the make-transfer fragment layout: a NestedScrollView root holding an accounts list with
 * its title text, and an operations list inside its own LinearLayout section. inflate builds the
 * layout using the parent only for layout parameters, attaches it if asked, and passes the new
 * root to bind. bind resolves the four child views in order and throws NullPointerException naming
 * the first missing ID. getRoot returns that root typed as the scroll container.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

public final class MakeTransferBinding {
    private final NestedScrollView rootView;

    public final RecyclerView accountsList;

    public final RecyclerView operationsList;

    public final TextView accountsTitleText;

    public final LinearLayout operationsView;

    private MakeTransferBinding(NestedScrollView rootView, RecyclerView accountsList, RecyclerView operationsList,
            TextView accountsTitleText, LinearLayout operationsView) {
        this.rootView = rootView;
        this.accountsList = accountsList;
        this.operationsList = operationsList;
        this.accountsTitleText = accountsTitleText;
        this.operationsView = operationsView;
    }

    public static MakeTransferBinding bind(View rootView) {
        int id;
        RecyclerView accountsList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.listAccounts);
        if (accountsList != null) {
            RecyclerView operationsList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.listOperations);
            if (operationsList != null) {
                TextView accountsTitleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvAccountsTitle);
                if (accountsTitleText != null) {
                    LinearLayout operationsView = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.viewOperations);
                    if (operationsView != null) {
                        // The cast assumes the layout's root element is a NestedScrollView. Any
                        // other root type makes bind throw ClassCastException here, even after all
                        // four lookups succeed.
                        return new MakeTransferBinding((NestedScrollView) rootView, accountsList, operationsList,
                            accountsTitleText, operationsView);
                    }
                    id = R.id.viewOperations;
                } else {
                    id = R.id.tvAccountsTitle;
                }
            } else {
                id = R.id.listOperations;
            }
        } else {
            id = R.id.listAccounts;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static MakeTransferBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater take layout parameters from parent without
        // adding the view. The view is added only below when attachToParent is true, and in that
        // case parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_make_transfer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the view that bind received, which is the inflated layout root. It is not a parent
     * supplied by the caller.
     */
    public NestedScrollView getRoot() {
        return this.rootView;
    }
}
