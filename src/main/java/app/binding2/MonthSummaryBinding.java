/*
 * Binds the month summary's pie view and warning text by inflating view_smartbudget_monthsummary
 * straight into a caller's parent and then binding that parent as the root.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.PieView;
import ru.dalretra.android.widget.TextView;

public final class MonthSummaryBinding {
  private final View rootView;

  public final PieView pieView;

  public final TextView warningText;

  private MonthSummaryBinding(View rootView, PieView pieView, TextView warningText) {
    this.rootView = rootView;
    this.pieView = pieView;
    this.warningText = warningText;
  }

  public static MonthSummaryBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // Checked up front because the two-argument inflate attaches only when given a parent, and
    // bind needs parent as its root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_smartbudget_monthsummary, parent);
    // bind searches all of parent, not just the newly inflated views, and the binding keeps parent
    // as its rootView.
    return bind(parent);
  }

  public static MonthSummaryBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.monthPieView;
      PieView pieView = ViewBindings.findChildViewById(rootView, id);
      if (pieView == null) {
        break missingId;
      }

      id = R.id.tvWarning;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      return new MonthSummaryBinding(rootView, pieView, warningText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
