/*
 * Binds the icon and title views of the view_more_navigation_item layout, which inflate adds
 * straight into a required non-null parent before binding that parent. bind throws, naming the id,
 * if either view is missing.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;


public final class ViewMoreNavigationItemBinding {
  private final View rootView;

  public final ImageView ivIcon;

  public final TextView tvTitle;

  private ViewMoreNavigationItemBinding(View rootView, ImageView ivIcon, TextView tvTitle) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvTitle = tvTitle;
  }

  public static ViewMoreNavigationItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to parent, so the binding's root is parent rather than a new
    // view.
    inflater.inflate(R.layout.view_more_navigation_item, parent);
    return bind(parent);
  }

  public static ViewMoreNavigationItemBinding bind(View rootView) {
    int id;
    // Any missing view leaves the block with its id still in "id".
    missingId: {
      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // Reached only when ivIcon was found, so a missing icon is reported even if the title is
      // also missing.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ViewMoreNavigationItemBinding(rootView, ivIcon, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
