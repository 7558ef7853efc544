/*
 * Holds direct references to the twelve views of dialog_smartbudget_calculationmethod. inflate
 * creates the tree detached, optionally adds it to parent, and passes its root to bind. bind
 * resolves every id in a fixed order and constructs the binding only once all twelve are found;
 * otherwise it throws with the name of the first absent id. The root must be a ConstraintLayout,
 * because bind casts it.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public final class SmartBudgetCalculationMethodBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so a widget of any class carrying R.id.divider satisfies the lookup.
   */
  @NonNull
  public final View divider;

  /**
   * The app's own ImageView widget, imported under the short name; cumulativeChartIcon below uses
   * the platform class instead.
   */
  @NonNull
  public final ImageView calculatedCheckIcon;

  /**
   * Written fully qualified because the simple name ImageView already refers to the imported app
   * widget; the view under R.id.ivCumulativeChart must be an android.widget.ImageView or a
   * subclass of it.
   */
  @NonNull
  public final android.widget.ImageView cumulativeChartIcon;

  @NonNull
  public final ImageView cumulativeCheckIcon;

  @NonNull
  public final ConstraintLayout calculatedOption;

  @NonNull
  public final ConstraintLayout cumulativeOption;

  @NonNull
  public final TextView calculatedText;

  @NonNull
  public final TextView calculatedTitle;

  @NonNull
  public final TextView cumulativeSum;

  @NonNull
  public final TextView cumulativeText;

  @NonNull
  public final TextView cumulativeTitle;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, which passes a found view for every argument.
   */
  private SmartBudgetCalculationMethodBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider, @NonNull ImageView calculatedCheckIcon,
      @NonNull android.widget.ImageView cumulativeChartIcon, @NonNull ImageView cumulativeCheckIcon,
      @NonNull ConstraintLayout calculatedOption, @NonNull ConstraintLayout cumulativeOption,
      @NonNull TextView calculatedText, @NonNull TextView calculatedTitle,
      @NonNull TextView cumulativeSum, @NonNull TextView cumulativeText,
      @NonNull TextView cumulativeTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.divider = divider;
    this.calculatedCheckIcon = calculatedCheckIcon;
    this.cumulativeChartIcon = cumulativeChartIcon;
    this.cumulativeCheckIcon = cumulativeCheckIcon;
    this.calculatedOption = calculatedOption;
    this.cumulativeOption = cumulativeOption;
    this.calculatedText = calculatedText;
    this.calculatedTitle = calculatedTitle;
    this.cumulativeSum = cumulativeSum;
    this.cumulativeText = cumulativeText;
    this.cumulativeTitle = cumulativeTitle;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartBudgetCalculationMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the attachToParent flag is honoured by the explicit
    // addView below, which needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.dialog_smartbudget_calculationmethod, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartBudgetCalculationMethodBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order decides which id is reported when several are missing, and only the first
    // failure is named; e.g. with both tvCumulativeSum and tvTitle absent, the message names
    // tvCumulativeSum.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivCalculatedCheck;
      ImageView calculatedCheckIcon = ViewBindings.findChildViewById(rootView, id);
      if (calculatedCheckIcon == null) {
        break missingId;
      }

      id = R.id.ivCumulativeChart;
      // The generic lookup takes its type from the declared variable, so a view of another class
      // under this id fails with ClassCastException instead of breaking out.
      android.widget.ImageView cumulativeChartIcon =
          ViewBindings.findChildViewById(rootView, id);
      if (cumulativeChartIcon == null) {
        break missingId;
      }

      id = R.id.ivCumulativeCheck;
      ImageView cumulativeCheckIcon = ViewBindings.findChildViewById(rootView, id);
      if (cumulativeCheckIcon == null) {
        break missingId;
      }

      id = R.id.optionCalculated;
      ConstraintLayout calculatedOption = ViewBindings.findChildViewById(rootView, id);
      if (calculatedOption == null) {
        break missingId;
      }

      id = R.id.optionCumulative;
      ConstraintLayout cumulativeOption = ViewBindings.findChildViewById(rootView, id);
      if (cumulativeOption == null) {
        break missingId;
      }

      id = R.id.tvCalculatedText;
      TextView calculatedText = ViewBindings.findChildViewById(rootView, id);
      if (calculatedText == null) {
        break missingId;
      }

      id = R.id.tvCalculatedTitle;
      TextView calculatedTitle = ViewBindings.findChildViewById(rootView, id);
      if (calculatedTitle == null) {
        break missingId;
      }

      id = R.id.tvCumulativeSum;
      TextView cumulativeSum = ViewBindings.findChildViewById(rootView, id);
      if (cumulativeSum == null) {
        break missingId;
      }

      id = R.id.tvCumulativeText;
      TextView cumulativeText = ViewBindings.findChildViewById(rootView, id);
      if (cumulativeText == null) {
        break missingId;
      }

      id = R.id.tvCumulativeTitle;
      TextView cumulativeTitle = ViewBindings.findChildViewById(rootView, id);
      if (cumulativeTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a missing id is reported before a
      // wrong root type.
      return new SmartBudgetCalculationMethodBinding((ConstraintLayout) rootView, divider,
          calculatedCheckIcon, cumulativeChartIcon, cumulativeCheckIcon, calculatedOption,
          cumulativeOption, calculatedText, calculatedTitle, cumulativeSum, cumulativeText,
          cumulativeTitle, title);
    }
    // Builds the message from the resource name of the id left in id by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
