/*
 * Binds the smart budget details screen. inflate builds a layout with a CoordinatorLayout root and
 * passes it to bind. bind resolves a progress FrameLayout, a toolbar and four block views of the
 * app's own types. Each result is cast to its declared class, so a view of another type under a
 * matching id throws ClassCastException instead of the missing-view exception.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.smartbudget.blocks.BudgetLimitView;
import ru.dalretra.android.presentation.view.smartbudget.blocks.CurrentBalanceView;
import ru.dalretra.android.presentation.view.smartbudget.blocks.ExpensesView;
import ru.dalretra.android.presentation.view.smartbudget.blocks.SummaryView;

public final class SmartBudgetDetailsBinding {
    private final CoordinatorLayout rootView;

    public final BudgetLimitView budgetLimitView;

    public final CurrentBalanceView currentBalanceView;

    public final ExpensesView expensesView;

    public final FrameLayout progressView;

    public final SummaryView summaryView;

    public final Toolbar toolbar;

    private SmartBudgetDetailsBinding(CoordinatorLayout rootView,
            BudgetLimitView budgetLimitView,
            CurrentBalanceView currentBalanceView, ExpensesView expensesView,
            FrameLayout progressView, SummaryView summaryView,
            Toolbar toolbar) {
        this.rootView = rootView;
        this.budgetLimitView = budgetLimitView;
        this.currentBalanceView = currentBalanceView;
        this.expensesView = expensesView;
        this.progressView = progressView;
        this.summaryView = summaryView;
        this.toolbar = toolbar;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static SmartBudgetDetailsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params during inflation; addView below attaches the
        // root, so parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_smart_budget_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The six lookups run in the order progressView, toolbar, viewBalance, viewBudgetLimit,
     * viewExpenses, viewSummary. The first null one ends the block, so if toolbar and viewSummary
     * are both absent, the message names toolbar and later ids are never searched.
     */
    public static SmartBudgetDetailsBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.progressView;
            FrameLayout progressView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Field names follow the constructor, not the ids. viewBalance fills
            // currentBalanceView, and viewBudgetLimit, viewExpenses and viewSummary likewise feed
            // fields named with a View suffix instead of a view prefix.
            id = R.id.viewBalance;
            CurrentBalanceView currentBalanceView = (CurrentBalanceView) ViewBindings.findChildViewById(rootView, id);
            if (currentBalanceView == null) {
                break missingId;
            }

            id = R.id.viewBudgetLimit;
            BudgetLimitView budgetLimitView = (BudgetLimitView) ViewBindings.findChildViewById(rootView, id);
            if (budgetLimitView == null) {
                break missingId;
            }

            id = R.id.viewExpenses;
            ExpensesView expensesView = (ExpensesView) ViewBindings.findChildViewById(rootView, id);
            if (expensesView == null) {
                break missingId;
            }

            id = R.id.viewSummary;
            SummaryView summaryView = (SummaryView) ViewBindings.findChildViewById(rootView, id);
            if (summaryView == null) {
                break missingId;
            }

            // The constructor takes the views in alphabetical field order, which differs from the
            // lookup order. When adding a view, keep this argument list aligned with the parameter
            // list. A root that is not a CoordinatorLayout fails the cast here, only after all six
            // children were found.
            return new SmartBudgetDetailsBinding((CoordinatorLayout) rootView, budgetLimitView,
                    currentBalanceView, expensesView, progressView, summaryView, toolbar);
        }
        // With toolbar absent, the message is the fixed prefix followed by the resource name that
        // getResourceName returns for R.id.toolbar.
        throw new NullPointerException("Missing required view with ID: "
              .concat(rootView.getResources().getResourceName(id)));
    }
}
