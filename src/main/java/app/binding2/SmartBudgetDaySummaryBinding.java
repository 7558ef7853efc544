/*
 * Binds five views of view_smartbudget_daysummary: a PieView, an ImageView, two TextViews and a
 * LinearLayout. inflate adds the layout's content directly to parent and then binds parent, so the
 * binding's root is the caller's container. bind fails with a NullPointerException naming the
 * first id it cannot find.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.PieView;
import ru.dalretra.android.widget.TextView;

public final class SmartBudgetDaySummaryBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final PieView dayPie;

  /**
   * The platform ImageView, imported from android.widget in this file, unlike the app widget
   * TextView.
   */
  @NonNull
  public final ImageView expandAccumulatedIcon;

  @NonNull
  public final TextView accumulatedText;

  @NonNull
  public final TextView warningText;

  @NonNull
  public final LinearLayout accumulatedLayout;

  private SmartBudgetDaySummaryBinding(@NonNull View rootView, @NonNull PieView dayPie,
      @NonNull ImageView expandAccumulatedIcon, @NonNull TextView accumulatedText,
      @NonNull TextView warningText, @NonNull LinearLayout accumulatedLayout) {
    this.rootView = rootView;
    this.dayPie = dayPie;
    this.expandAccumulatedIcon = expandAccumulatedIcon;
    this.accumulatedText = accumulatedText;
    this.warningText = warningText;
    this.accumulatedLayout = accumulatedLayout;
  }

  @NonNull
  public static SmartBudgetDaySummaryBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects null before inflating, because the annotation alone does not stop a null at run
    // time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With no false attach flag, this inflate places the content inside parent, which is why bind
    // is given parent instead of a returned root.
    inflater.inflate(R.layout.view_smartbudget_daysummary, parent);
    return bind(parent);
  }

  @NonNull
  public static SmartBudgetDaySummaryBinding bind(@NonNull View rootView) {
    int id;
    // Ids are checked in declaration order; e.g. if tvWarning is absent, the first three lookups
    // succeed and the message names tvWarning.
    missingId: {
      id = R.id.dayPieView;
      PieView dayPie = ViewBindings.findChildViewById(rootView, id);
      if (dayPie == null) {
        break missingId;
      }

      id = R.id.ivExpandAccumulated;
      ImageView expandAccumulatedIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandAccumulatedIcon == null) {
        break missingId;
      }

      id = R.id.tvAccumulated;
      TextView accumulatedText = ViewBindings.findChildViewById(rootView, id);
      if (accumulatedText == null) {
        break missingId;
      }

      id = R.id.tvWarning;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      id = R.id.viewAccumulated;
      LinearLayout accumulatedLayout = ViewBindings.findChildViewById(rootView, id);
      if (accumulatedLayout == null) {
        break missingId;
      }

      // The root view is stored as given, without any cast.
      return new SmartBudgetDaySummaryBinding(rootView, dayPie, expandAccumulatedIcon,
          accumulatedText, warningText, accumulatedLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
