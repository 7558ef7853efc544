/*
 * Binds the six views of the view_transfer_details_header layout, which is inflated straight into
 * an existing parent instead of being returned as a separate root. inflate attaches the layout to
 * parent and then binds parent itself, so the stored root is the parent view. bind looks up each
 * id in field order and throws on the first one not found.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;


public final class TransferDetailsHeaderBinding {
  /**
   * Kept as a plain View with no cast, so bind accepts any view that holds the six ids.
   */
  private final View rootView;

  public final ImageView ivArrow;

  public final TextView tvDate;

  public final TextView tvIncome;

  public final TextView tvOutcome;

  public final TextView tvTagTitle;

  public final ImageView viewIcon;

  private TransferDetailsHeaderBinding(View rootView, ImageView ivArrow, TextView tvDate,
      TextView tvIncome, TextView tvOutcome, TextView tvTagTitle, ImageView viewIcon) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.tvDate = tvDate;
    this.tvIncome = tvIncome;
    this.tvOutcome = tvOutcome;
    this.tvTagTitle = tvTagTitle;
    this.viewIcon = viewIcon;
  }

  public static TransferDetailsHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // The two-argument inflate attaches only to a non-null parent, and parent is bound afterwards,
    // so a null is rejected here with the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_transfer_details_header, parent);
    // Lookups cover all of parent's children, not just the inflated ones, and each returns the
    // first match for its id.
    return bind(parent);
  }

  public static TransferDetailsHeaderBinding bind(View rootView) {
    int id;
    // Any missing view leaves the block with its id still in "id".
    missingId: {
      id = R.id.ivArrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvIncome;
      TextView tvIncome = ViewBindings.findChildViewById(rootView, id);
      if (tvIncome == null) {
        break missingId;
      }

      id = R.id.tvOutcome;
      TextView tvOutcome = ViewBindings.findChildViewById(rootView, id);
      if (tvOutcome == null) {
        break missingId;
      }

      id = R.id.tvTagTitle;
      TextView tvTagTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTagTitle == null) {
        break missingId;
      }

      id = R.id.viewIcon;
      ImageView viewIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewIcon == null) {
        break missingId;
      }

      return new TransferDetailsHeaderBinding(rootView, ivArrow, tvDate, tvIncome, tvOutcome,
          tvTagTitle, viewIcon);
    }
    // id is the one whose lookup failed, such as R.id.tvIncome when that view is absent but
    // ivArrow and tvDate were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
