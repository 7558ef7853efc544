/*
 * Holds typed references to the child views of the view_smartbudget_budgetlimit layout and fills
 * them in one pass. inflate adds the layout's views straight into the caller's parent and then
 * binds that parent, so the parent itself becomes the root. bind can also be called on any view
 * that already holds these children. bind looks up eleven ids in a fixed order and fails on the
 * first one absent, so either every field is set or no binding exists.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.smartbudget.blocks.BalanceLimitPieChart;
import ru.dalretra.android.presentation.view.utils.TitleView;
import ru.dalretra.android.widget.TextView;


/**
 * View binding for {@link R.layout#view_smartbudget_budgetlimit view_smartbudget_budgetlimit.xml}.
 */
public final class BudgetLimitBinding {
  /**
   * The view the lookups were made under; for inflate this is the caller's parent, not a view
   * created here, and no getter exposes it.
   */
  private final View rootView;

  public final LinearLayout btnUseBalance;

  /**
   * chartBudgetLimit and chartExpenses share the BalanceLimitPieChart type, so swapping their ids
   * in the layout would still bind without any error.
   */
  public final BalanceLimitPieChart chartBudgetLimit;

  public final BalanceLimitPieChart chartExpenses;

  public final TextView tvBudgetLimit;

  public final TextView tvBudgetLimitLabel;

  public final TextView tvTotalExpenses;

  public final TextView tvTotalExpensesLabel;

  public final LinearLayout viewBudgetLimit;

  public final LinearLayout viewDetails;

  public final TitleView viewTitle;

  public final LinearLayout viewTotalExpenses;

  private BudgetLimitBinding(@NonNull View rootView, @NonNull LinearLayout btnUseBalance,
      @NonNull BalanceLimitPieChart chartBudgetLimit, @NonNull BalanceLimitPieChart chartExpenses,
      @NonNull TextView tvBudgetLimit, @NonNull TextView tvBudgetLimitLabel,
      @NonNull TextView tvTotalExpenses, @NonNull TextView tvTotalExpensesLabel,
      @NonNull LinearLayout viewBudgetLimit, @NonNull LinearLayout viewDetails,
      @NonNull TitleView viewTitle, @NonNull LinearLayout viewTotalExpenses) {
    this.rootView = rootView;
    this.btnUseBalance = btnUseBalance;
    this.chartBudgetLimit = chartBudgetLimit;
    this.chartExpenses = chartExpenses;
    this.tvBudgetLimit = tvBudgetLimit;
    this.tvBudgetLimitLabel = tvBudgetLimitLabel;
    this.tvTotalExpenses = tvTotalExpenses;
    this.tvTotalExpensesLabel = tvTotalExpensesLabel;
    this.viewBudgetLimit = viewBudgetLimit;
    this.viewDetails = viewDetails;
    this.viewTitle = viewTitle;
    this.viewTotalExpenses = viewTotalExpenses;
  }

  @NonNull
  public static BudgetLimitBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked by hand because the two-argument inflate only attaches when a parent is given; with
    // null the inflated views would be detached and bind would have nothing to search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to parent and ignores the returned view, so the lookups below
    // run against parent.
    inflater.inflate(R.layout.view_smartbudget_budgetlimit, parent);
    return bind(parent);
  }

  @NonNull
  public static BudgetLimitBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // The labeled block lets every failed lookup jump to the shared error path with id still
    // holding the id that failed, for example R.id.chartExpenses if the third lookup returns null.
    missingId: {
      id = R.id.btnUseBalance;
      // findChildViewById searches only below rootView, so rootView's own id never matches; the
      // cast throws ClassCastException if a view with this id has another type.
      LinearLayout btnUseBalance = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnUseBalance == null) {
        break missingId;
      }

      id = R.id.chartBudgetLimit;
      BalanceLimitPieChart chartBudgetLimit = (BalanceLimitPieChart) ViewBindings.findChildViewById(rootView, id);
      if (chartBudgetLimit == null) {
        break missingId;
      }

      id = R.id.chartExpenses;
      BalanceLimitPieChart chartExpenses = (BalanceLimitPieChart) ViewBindings.findChildViewById(rootView, id);
      if (chartExpenses == null) {
        break missingId;
      }

      id = R.id.tvBudgetLimit;
      TextView tvBudgetLimit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBudgetLimit == null) {
        break missingId;
      }

      id = R.id.tvBudgetLimitLabel;
      TextView tvBudgetLimitLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBudgetLimitLabel == null) {
        break missingId;
      }

      id = R.id.tvTotalExpenses;
      TextView tvTotalExpenses = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTotalExpenses == null) {
        break missingId;
      }

      id = R.id.tvTotalExpensesLabel;
      TextView tvTotalExpensesLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTotalExpensesLabel == null) {
        break missingId;
      }

      id = R.id.viewBudgetLimit;
      LinearLayout viewBudgetLimit = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewBudgetLimit == null) {
        break missingId;
      }

      id = R.id.viewDetails;
      LinearLayout viewDetails = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewDetails == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      TitleView viewTitle = (TitleView) ViewBindings.findChildViewById(rootView, id);
      if (viewTitle == null) {
        break missingId;
      }

      id = R.id.viewTotalExpenses;
      LinearLayout viewTotalExpenses = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewTotalExpenses == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found a view.
      return new BudgetLimitBinding(rootView, btnUseBalance, chartBudgetLimit, chartExpenses,
          tvBudgetLimit, tvBudgetLimitLabel, tvTotalExpenses, tvTotalExpensesLabel, viewBudgetLimit,
          viewDetails, viewTitle, viewTotalExpenses);
    }
    // getResourceName yields the package:type/entry form, e.g. a name ending in id/viewTitle, so
    // the message names the layout id that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
