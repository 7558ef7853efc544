/*
 * Binds three child views of a money flow month layout into one holder, so callers reach them
 * without repeated lookups. inflate adds the layout's views into a caller-supplied parent and then
 * calls bind on that same parent, so the parent becomes the binding's root rather than a newly
 * created view. bind can also be used alone on any view that already contains these children. It
 * returns a fully filled binding or throws naming the first id it could not find.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

public final class MoneyFlowMonthBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ru.dalretra.android.widget.ImageView ivDiffIcon;

  @NonNull
  public final TextView tvDiffAmount;

  @NonNull
  public final TextView tvDiffDescription;

  private MoneyFlowMonthBinding(@NonNull View rootView,
      @NonNull ru.dalretra.android.widget.ImageView ivDiffIcon, @NonNull TextView tvDiffAmount,
      @NonNull TextView tvDiffDescription) {
    this.rootView = rootView;
    this.ivDiffIcon = ivDiffIcon;
    this.tvDiffAmount = tvDiffAmount;
    this.tvDiffDescription = tvDiffDescription;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MoneyFlowMonthBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at runtime, so this explicit check fails fast with a message
    // naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, LayoutInflater attaches the inflated views to
    // parent, which is why the return value is ignored and parent is searched next.
    inflater.inflate(R.layout.view_money_flow_month, parent);
    return bind(parent);
  }

  @NonNull
  public static MoneyFlowMonthBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // id is declared outside the labeled block so its last value survives a break and tells the
    // error path which lookup failed.
    missingId: {
      id = R.id.ivDiffIcon;
      ru.dalretra.android.widget.ImageView ivDiffIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDiffIcon == null) {
        break missingId;
      }

      id = R.id.tvDiffAmount;
      TextView tvDiffAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiffAmount == null) {
        break missingId;
      }

      id = R.id.tvDiffDescription;
      TextView tvDiffDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDiffDescription == null) {
        break missingId;
      }

      return new MoneyFlowMonthBinding(rootView, ivDiffIcon, tvDiffAmount, tvDiffDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
