/*
 * Collects the date, sum, original sum, tag title and icon container views of a transaction
 * details header layout into one holder. inflate places the layout's views inside a required
 * parent and binds against that parent, so the parent serves as the root. bind alone can wrap any
 * view that already contains these five ids. Lookups run in a fixed order, and the first absent id
 * aborts binding with an exception naming it.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

public final class TransactionDetailsHeaderBinding {
  /**
   * No getter for the root exists in this class; only the five child views are exposed.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvOriginalSum;

  @NonNull
  public final TextView tvSum;

  @NonNull
  public final TextView tvTagTitle;

  @NonNull
  public final FrameLayout viewIcon;

  private TransactionDetailsHeaderBinding(@NonNull View rootView, @NonNull TextView tvDate,
      @NonNull TextView tvOriginalSum, @NonNull TextView tvSum, @NonNull TextView tvTagTitle,
      @NonNull FrameLayout viewIcon) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvOriginalSum = tvOriginalSum;
    this.tvSum = tvSum;
    this.tvTagTitle = tvTagTitle;
    this.viewIcon = viewIcon;
  }

  @NonNull
  public static TransactionDetailsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The NonNull annotation is not checked at runtime, so this test gives a clear failure before
    // inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Two-argument inflate with a non-null parent attaches the new views to parent, so the
    // returned view is not needed and bind searches under parent.
    inflater.inflate(R.layout.view_transaction_details_header, parent);
    return bind(parent);
  }

  @NonNull
  public static TransactionDetailsHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvOriginalSum;
      TextView tvOriginalSum = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalSum == null) {
        break missingId;
      }

      id = R.id.tvSum;
      TextView tvSum = ViewBindings.findChildViewById(rootView, id);
      if (tvSum == null) {
        break missingId;
      }

      id = R.id.tvTagTitle;
      TextView tvTagTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTagTitle == null) {
        break missingId;
      }

      id = R.id.viewIcon;
      // viewIcon is the only lookup here typed as FrameLayout; if the view with this id has
      // another class, the implicit cast at this assignment throws ClassCastException before the
      // null check is reached.
      FrameLayout viewIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewIcon == null) {
        break missingId;
      }

      return new TransactionDetailsHeaderBinding(rootView, tvDate, tvOriginalSum, tvSum, tvTagTitle,
          viewIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
