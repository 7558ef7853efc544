/*
 * Binds the transaction-linking screen, rooted at a ConstraintLayout, to a link button, two lists
 * and two labels. bind resolves five IDs in a fixed order and throws with the first missing one's
 * resource name. inflate builds the layout unattached, adds it to parent when asked, and binds the
 * created root.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;

public final class FragmentLinkTransactionBinding {

    private final ConstraintLayout rootView;

    public final Button linkButton;

    /**
     * operationsList and plannedList are separate RecyclerViews, and each needs its own adapter
     * and layout manager from the caller, since bind only locates them.
     */
    public final RecyclerView operationsList;

    public final RecyclerView plannedList;

    public final TextView noOperationsText;

    public final TextView plannedTitleText;

    private FragmentLinkTransactionBinding(
        final ConstraintLayout rootView,
        final Button linkButton,
        final RecyclerView operationsList,
        final RecyclerView plannedList,
        final TextView noOperationsText,
        final TextView plannedTitleText
    ) {
        this.rootView = rootView;
        this.linkButton = linkButton;
        this.operationsList = operationsList;
        this.plannedList = plannedList;
        this.noOperationsText = noOperationsText;
        this.plannedTitleText = plannedTitleText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Checks run btnLink, listOperations, listPlanned, tvNoOperations, tvPlannedTitle. Example:
     * with listPlanned absent, the first two resolve and the exception names listPlanned.
     */
    public static FragmentLinkTransactionBinding bind(final View rootView) {
        int id;

        missingId:
        {
            id = R.id.btnLink;
            final Button linkButton = ViewBindings.findChildViewById(rootView, id);
            if (linkButton == null) {
                break missingId;
            }

            id = R.id.listOperations;
            final RecyclerView operationsList = ViewBindings.findChildViewById(rootView, id);
            if (operationsList == null) {
                break missingId;
            }

            id = R.id.listPlanned;
            final RecyclerView plannedList = ViewBindings.findChildViewById(rootView, id);
            if (plannedList == null) {
                break missingId;
            }

            id = R.id.tvNoOperations;
            final TextView noOperationsText = ViewBindings.findChildViewById(rootView, id);
            if (noOperationsText == null) {
                break missingId;
            }

            id = R.id.tvPlannedTitle;
            final TextView plannedTitleText = ViewBindings.findChildViewById(rootView, id);
            if (plannedTitleText == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; otherwise the cast throws ClassCastException,
            // even when all five children exist.
            return new FragmentLinkTransactionBinding(
                (ConstraintLayout) rootView,
                linkButton,
                operationsList,
                plannedList,
                noOperationsText,
                plannedTitleText
            );
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static FragmentLinkTransactionBinding inflate(
        final LayoutInflater inflater,
        final ViewGroup parent,
        final boolean attachToParent
    ) {
        final int layoutId = R.layout.fragment_link_transaction;
        // Giving parent with false builds layout parameters from it without attaching. addView
        // then attaches only on request, which needs a non-null parent.
        final View view = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }
}
