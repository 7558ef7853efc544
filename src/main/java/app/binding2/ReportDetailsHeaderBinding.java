/*
 * Binds the report details header, a pie chart and three text views, by inflating
 * view_smartbudget_reportdetails_fullheader into a required parent and then looking the views up
 * from that parent. Lookups stop at the first missing ID, which a NullPointerException reports by
 * resource name.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.PieChart;
import ru.dalretra.android.widget.TextView;

public final class ReportDetailsHeaderBinding {
  /**
   * Holds the parent given to inflate, or any view passed to bind; no cast is applied, so any View
   * type serves as root.
   */
  private final View rootView;

  public final PieChart pieChart;

  public final TextView hintText;

  public final TextView residueLabel;

  public final TextView tagNameText;

  private ReportDetailsHeaderBinding(View rootView, PieChart pieChart, TextView hintText,
      TextView residueLabel, TextView tagNameText) {
    this.rootView = rootView;
    this.pieChart = pieChart;
    this.hintText = hintText;
    this.residueLabel = residueLabel;
    this.tagNameText = tagNameText;
  }

  public static ReportDetailsHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, this two-argument inflate attaches the layout's views to it, which
    // is why parent itself is then bound.
    inflater.inflate(R.layout.view_smartbudget_reportdetails_fullheader, parent);
    return bind(parent);
  }

  public static ReportDetailsHeaderBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.pieChart;
      PieChart pieChart = ViewBindings.findChildViewById(rootView, id);
      if (pieChart == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.tvResidueLabel;
      TextView residueLabel = ViewBindings.findChildViewById(rootView, id);
      if (residueLabel == null) {
        break missingId;
      }

      id = R.id.tvTagName;
      TextView tagNameText = ViewBindings.findChildViewById(rootView, id);
      if (tagNameText == null) {
        break missingId;
      }

      return new ReportDetailsHeaderBinding(rootView, pieChart, hintText, residueLabel, tagNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
