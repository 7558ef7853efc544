/*
 * Binds six views of view_smartbudget_expenses: two RecyclerViews, three container layouts and a
 * TitleView. inflate places the layout's content inside parent and binds parent, so the caller's
 * container serves as the root. bind stops at the first missing id and throws, naming it.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.utils.TitleView;

public final class SmartBudgetExpensesBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout addExpenseLayout;

  /**
   * bind only fetches the RecyclerView; it sets no adapter on it.
   */
  @NonNull
  public final RecyclerView expensesList;

  @NonNull
  public final RecyclerView predictedList;

  /**
   * Must be a ConstraintLayout under R.id.viewDetails here, while SmartBudgetCurrentBalanceBinding
   * binds the same id as a LinearLayout; each binding's cast applies only to its own layout.
   */
  @NonNull
  public final ConstraintLayout detailsLayout;

  @NonNull
  public final LinearLayout predictedLayout;

  @NonNull
  public final TitleView titleView;

  private SmartBudgetExpensesBinding(@NonNull View rootView,
      @NonNull LinearLayout addExpenseLayout, @NonNull RecyclerView expensesList,
      @NonNull RecyclerView predictedList, @NonNull ConstraintLayout detailsLayout,
      @NonNull LinearLayout predictedLayout, @NonNull TitleView titleView) {
    this.rootView = rootView;
    this.addExpenseLayout = addExpenseLayout;
    this.expensesList = expensesList;
    this.predictedList = predictedList;
    this.detailsLayout = detailsLayout;
    this.predictedLayout = predictedLayout;
    this.titleView = titleView;
  }

  @NonNull
  public static SmartBudgetExpensesBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent, so nothing detached is returned to
    // add by hand.
    inflater.inflate(R.layout.view_smartbudget_expenses, parent);
    return bind(parent);
  }

  @NonNull
  public static SmartBudgetExpensesBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first failure ends the block; e.g. a missing
    // listPredicted reports listPredicted even if viewTitle is also absent.
    missingId: {
      id = R.id.btnAddExpense;
      LinearLayout addExpenseLayout = ViewBindings.findChildViewById(rootView, id);
      if (addExpenseLayout == null) {
        break missingId;
      }

      id = R.id.listExpenses;
      RecyclerView expensesList = ViewBindings.findChildViewById(rootView, id);
      if (expensesList == null) {
        break missingId;
      }

      id = R.id.listPredicted;
      RecyclerView predictedList = ViewBindings.findChildViewById(rootView, id);
      if (predictedList == null) {
        break missingId;
      }

      id = R.id.viewDetails;
      ConstraintLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.viewPredicted;
      LinearLayout predictedLayout = ViewBindings.findChildViewById(rootView, id);
      if (predictedLayout == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new SmartBudgetExpensesBinding(rootView, addExpenseLayout, expensesList, predictedList,
          detailsLayout, predictedLayout, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
