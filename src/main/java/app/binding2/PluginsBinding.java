/*
 * Binds a view whose root is a LinearLayout holding the RecyclerView with id listPlugins; there is
 * no inflate, so the caller supplies the view, as RateSyncDialogBinding does for its included
 * plugins block.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.dalretra.android.R;


/**
 * View binding for the plugin list.
 */
public final class PluginsBinding {
  private final LinearLayout rootView;

  public final RecyclerView listPlugins;

  public final LinearLayout contentView;

  private PluginsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView listPlugins,
      @NonNull LinearLayout contentView) {
    this.rootView = rootView;
    this.listPlugins = listPlugins;
    this.contentView = contentView;
  }

  @NonNull
  public static PluginsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.listPlugins;
      RecyclerView listPlugins = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listPlugins == null) {
        break missingId;
      }

      // The root doubles as contentView, so both fields point at the same object; a root that is
      // not a LinearLayout throws ClassCastException here.
      LinearLayout linearLayout = (LinearLayout) rootView;

      return new PluginsBinding((LinearLayout) rootView, listPlugins, linearLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
