/*
 * Binds fifteen views of view_smartbudget_currentbalance: three BalanceLimitPieChart charts, their
 * value and label TextViews, five LinearLayouts and a TitleView. Unlike bindings that inflate a
 * detached root, inflate here adds the layout's content straight into the given parent and binds
 * against parent itself, so the caller's container acts as the root. bind looks up all fifteen ids
 * in order and throws, naming the first one it cannot find.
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

public final class SmartBudgetCurrentBalanceBinding {
  /**
   * The view passed to bind; after inflate this is the caller's parent, not a view created by this
   * class.
   */
  @NonNull
  private final View rootView;

  /**
   * The field name differs from its id, btnSetBudgetLimit; the view found there must be a
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout setBudgetLimitLayout;

  @NonNull
  public final BalanceLimitPieChart balanceChart;

  @NonNull
  public final BalanceLimitPieChart incomesChart;

  @NonNull
  public final BalanceLimitPieChart limitChart;

  @NonNull
  public final TextView balanceValue;

  @NonNull
  public final TextView balanceLabel;

  @NonNull
  public final TextView incomesValue;

  @NonNull
  public final TextView incomesLabel;

  @NonNull
  public final TextView limitValue;

  @NonNull
  public final TextView limitLabel;

  @NonNull
  public final LinearLayout balanceLayout;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final LinearLayout incomesLayout;

  @NonNull
  public final LinearLayout limitLayout;

  @NonNull
  public final TitleView titleView;

  private SmartBudgetCurrentBalanceBinding(@NonNull View rootView,
      @NonNull LinearLayout setBudgetLimitLayout, @NonNull BalanceLimitPieChart balanceChart,
      @NonNull BalanceLimitPieChart incomesChart, @NonNull BalanceLimitPieChart limitChart,
      @NonNull TextView balanceValue, @NonNull TextView balanceLabel,
      @NonNull TextView incomesValue, @NonNull TextView incomesLabel, @NonNull TextView limitValue,
      @NonNull TextView limitLabel, @NonNull LinearLayout balanceLayout,
      @NonNull LinearLayout detailsLayout, @NonNull LinearLayout incomesLayout,
      @NonNull LinearLayout limitLayout, @NonNull TitleView titleView) {
    this.rootView = rootView;
    this.setBudgetLimitLayout = setBudgetLimitLayout;
    this.balanceChart = balanceChart;
    this.incomesChart = incomesChart;
    this.limitChart = limitChart;
    this.balanceValue = balanceValue;
    this.balanceLabel = balanceLabel;
    this.incomesValue = incomesValue;
    this.incomesLabel = incomesLabel;
    this.limitValue = limitValue;
    this.limitLabel = limitLabel;
    this.balanceLayout = balanceLayout;
    this.detailsLayout = detailsLayout;
    this.incomesLayout = incomesLayout;
    this.limitLayout = limitLayout;
    this.titleView = titleView;
  }

  @NonNull
  public static SmartBudgetCurrentBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check runs despite the annotation, which is not enforced at run time, so a null
    // parent fails here with the message "parent" before any inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, so this method has no
    // attachToParent flag and no detached root to return.
    inflater.inflate(R.layout.view_smartbudget_currentbalance, parent);
    // bind receives parent, so its lookups run over parent's descendants, which now include the
    // inflated views.
    return bind(parent);
  }

  @NonNull
  public static SmartBudgetCurrentBalanceBinding bind(@NonNull View rootView) {
    int id;
    // Fifteen lookups run in a row, and each assigns id first so the error path knows which one
    // broke; e.g. a missing chartLimit is reported after the first three lookups have passed.
    missingId: {
      id = R.id.btnSetBudgetLimit;
      LinearLayout setBudgetLimitLayout = ViewBindings.findChildViewById(rootView, id);
      if (setBudgetLimitLayout == null) {
        break missingId;
      }

      id = R.id.chartBalance;
      BalanceLimitPieChart balanceChart = ViewBindings.findChildViewById(rootView, id);
      if (balanceChart == null) {
        break missingId;
      }

      id = R.id.chartIncomes;
      BalanceLimitPieChart incomesChart = ViewBindings.findChildViewById(rootView, id);
      if (incomesChart == null) {
        break missingId;
      }

      id = R.id.chartLimit;
      BalanceLimitPieChart limitChart = ViewBindings.findChildViewById(rootView, id);
      if (limitChart == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView balanceValue = ViewBindings.findChildViewById(rootView, id);
      if (balanceValue == null) {
        break missingId;
      }

      id = R.id.tvBalanceLabel;
      TextView balanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (balanceLabel == null) {
        break missingId;
      }

      id = R.id.tvIncomes;
      TextView incomesValue = ViewBindings.findChildViewById(rootView, id);
      if (incomesValue == null) {
        break missingId;
      }

      id = R.id.tvIncomesLabel;
      TextView incomesLabel = ViewBindings.findChildViewById(rootView, id);
      if (incomesLabel == null) {
        break missingId;
      }

      id = R.id.tvLimit;
      TextView limitValue = ViewBindings.findChildViewById(rootView, id);
      if (limitValue == null) {
        break missingId;
      }

      id = R.id.tvLimitLabel;
      TextView limitLabel = ViewBindings.findChildViewById(rootView, id);
      if (limitLabel == null) {
        break missingId;
      }

      id = R.id.viewBalance;
      LinearLayout balanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (balanceLayout == null) {
        break missingId;
      }

      // R.id.viewDetails must be a LinearLayout in this layout, while SmartBudgetExpensesBinding
      // expects a ConstraintLayout under the same id; each binding's cast checks only its own
      // layout.
      id = R.id.viewDetails;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.viewIncomes;
      LinearLayout incomesLayout = ViewBindings.findChildViewById(rootView, id);
      if (incomesLayout == null) {
        break missingId;
      }

      id = R.id.viewLimit;
      LinearLayout limitLayout = ViewBindings.findChildViewById(rootView, id);
      if (limitLayout == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // rootView is passed through uncast, so any View type works as the root here.
      return new SmartBudgetCurrentBalanceBinding(rootView, setBudgetLimitLayout, balanceChart,
          incomesChart, limitChart, balanceValue, balanceLabel, incomesValue, incomesLabel,
          limitValue, limitLabel, balanceLayout, detailsLayout, incomesLayout, limitLayout,
          titleView);
    }
    // The message carries the resource name of whichever id caused the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
