/*
 * Binds one row of a tag list. inflate builds list_item_tag_row_item and optionally adds it to
 * parent. bind resolves the border, icon, parent-arrow, child-count and title views under a root
 * that must be a ConstraintLayout. The first missing ID stops binding with a NullPointerException
 * naming it, so an existing binding has all five views non-null.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

/**
 * R.layout.list_item_tag_row_item
 */
public final class TagRowItemBinding {
  private final ConstraintLayout rootView;

  /**
   * Plain View type, so any view class under R.id.borders is accepted.
   */
  public final View borders;

  public final ImageView icon;

  public final ImageView parentArrow;

  public final TextView selectedChildCountText;

  public final TextView titleText;

  private TagRowItemBinding(ConstraintLayout rootView, View borders, ImageView icon,
      ImageView parentArrow, TextView selectedChildCountText, TextView titleText) {
    this.rootView = rootView;
    this.borders = borders;
    this.icon = icon;
    this.parentArrow = parentArrow;
    this.selectedChildCountText = selectedChildCountText;
    this.titleText = titleText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TagRowItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater does not add the row; parent only shapes its layout
    // params, and may be null when attachToParent is false.
    View root = inflater.inflate(R.layout.list_item_tag_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TagRowItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.borders;
      View borders = ViewBindings.findChildViewById(rootView, id);
      if (borders == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.ivParentArrow;
      ImageView parentArrow = ViewBindings.findChildViewById(rootView, id);
      if (parentArrow == null) {
        break missingId;
      }

      id = R.id.tvSelectedChildCount;
      TextView selectedChildCountText = ViewBindings.findChildViewById(rootView, id);
      if (selectedChildCountText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a row whose root is not a ConstraintLayout fails
      // with ClassCastException only once every ID is found.
      return new TagRowItemBinding((ConstraintLayout) rootView, borders, icon, parentArrow,
          selectedChildCountText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
