/*
 * Binds the fragment_smartbudget_rowdetail layout: a NestedScrollView root holding a header
 * FrameLayout, two divider views and three custom section views for planned operations,
 * subcategories and transactions. inflate creates the tree and may attach it to a parent, then
 * bind checks the six ids in order. bind builds the binding only when all six are found; otherwise
 * it throws a NullPointerException naming the first missing id. getRoot returns the scroll view.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.smartbudget.rowdetail.PlannedOperationsView;
import ru.dalretra.android.presentation.view.smartbudget.rowdetail.SubcategoriesView;
import ru.dalretra.android.presentation.view.smartbudget.rowdetail.TransactionsView;


public final class SmartBudgetRowDetailBinding {
    private final NestedScrollView root;

    /**
     * The dividers are bound as plain Views, so their exact type in the layout is not checked.
     */
    public final View plannedDivider;

    public final View subcategoriesDivider;

    public final FrameLayout headerLayout;

    public final PlannedOperationsView plannedView;

    public final SubcategoriesView subcategoriesView;

    public final TransactionsView transactionsView;

    private SmartBudgetRowDetailBinding(NestedScrollView root, View plannedDivider,
            View subcategoriesDivider, FrameLayout headerLayout, PlannedOperationsView plannedView,
            SubcategoriesView subcategoriesView, TransactionsView transactionsView) {
        this.root = root;
        this.plannedDivider = plannedDivider;
        this.subcategoriesDivider = subcategoriesDivider;
        this.headerLayout = headerLayout;
        this.plannedView = plannedView;
        this.subcategoriesView = subcategoriesView;
        this.transactionsView = transactionsView;
    }

    /**
     * Order of checks: plannedDivider, subcategoriesDivider, viewHeader, viewPlanned,
     * viewSubcategories, viewTransactions. If viewPlanned and viewTransactions were both absent,
     * only viewPlanned would be named.
     */
    public static SmartBudgetRowDetailBinding bind(View rootView) {
        int id;
        id = R.id.plannedDivider;
        View plannedDivider = ViewBindings.findChildViewById(rootView, id);
        if (plannedDivider != null) {
            id = R.id.subcategoriesDivider;
            View subcategoriesDivider = ViewBindings.findChildViewById(rootView, id);
            if (subcategoriesDivider != null) {
                id = R.id.viewHeader;
                FrameLayout headerLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                if (headerLayout != null) {
                    id = R.id.viewPlanned;
                    // The custom view casts throw ClassCastException if a view with that id has a
                    // different type, a failure separate from the missing-view path.
                    PlannedOperationsView plannedView = (PlannedOperationsView) ViewBindings.findChildViewById(rootView, id);
                    if (plannedView != null) {
                        id = R.id.viewSubcategories;
                        SubcategoriesView subcategoriesView = (SubcategoriesView) ViewBindings.findChildViewById(rootView, id);
                        if (subcategoriesView != null) {
                            id = R.id.viewTransactions;
                            TransactionsView transactionsView = (TransactionsView) ViewBindings.findChildViewById(rootView, id);
                            if (transactionsView != null) {
                                return new SmartBudgetRowDetailBinding((NestedScrollView) rootView, plannedDivider, subcategoriesDivider, headerLayout, plannedView, subcategoriesView, transactionsView);
                            }
                        }
                    }
                }
            }
        }
        // Reached with id set to the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * With attachToParent true, parent must be non-null, because addView is called on it after
     * inflation with attachToRoot false.
     */
    public static SmartBudgetRowDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_smartbudget_rowdetail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same NestedScrollView that was passed to bind.
     */
    public NestedScrollView getRoot() {
        return root;
    }
}
