/*
 * Holds typed references to the eight views of the fragment_plugin_connection_success layout,
 * whose root must be a ConstraintLayout. inflate creates the layout unattached, optionally adds it
 * to parent and passes the root to bind, which looks up each child by id in field order and either
 * builds the holder or throws naming the first missing id. ImageView and LinearLayout come from
 * android.widget here, while Button and TextView are the app's own widget classes, so each lookup
 * is typed to match.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;


public final class PluginConnectionSuccessBinding {
  private final ConstraintLayout rootView;

  public final Button btnConnectMore;

  public final Button btnOk;

  public final LinearLayout containerHeader;

  public final ImageView ivLogo;

  public final TextView tvAutoSync;

  public final TextView tvAutoSyncHint;

  public final TextView tvSynchronized;

  public final TextView tvTitle;

  /**
   * Called only from bind once all eight lookups returned non-null, so no field is null.
   */
  private PluginConnectionSuccessBinding(ConstraintLayout rootView, Button btnConnectMore,
      Button btnOk, LinearLayout containerHeader, ImageView ivLogo, TextView tvAutoSync,
      TextView tvAutoSyncHint, TextView tvSynchronized, TextView tvTitle) {
    this.rootView = rootView;
    this.btnConnectMore = btnConnectMore;
    this.btnOk = btnOk;
    this.containerHeader = containerHeader;
    this.ivLogo = ivLogo;
    this.tvAutoSync = tvAutoSync;
    this.tvAutoSyncHint = tvAutoSyncHint;
    this.tvSynchronized = tvSynchronized;
    this.tvTitle = tvTitle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PluginConnectionSuccessBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root; with attachToParent true, parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.fragment_plugin_connection_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PluginConnectionSuccessBinding bind(View rootView) {
    int id;
    // Any missing view leaves the block with its id still in "id".
    missingId: {
      // Order matters only for the error: when several views are missing, the first in this
      // sequence, starting with R.id.btnConnectMore, is reported.
      id = R.id.btnConnectMore;
      Button btnConnectMore = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectMore == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.containerHeader;
      LinearLayout containerHeader = ViewBindings.findChildViewById(rootView, id);
      if (containerHeader == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tvAutoSync;
      TextView tvAutoSync = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSync == null) {
        break missingId;
      }

      id = R.id.tvAutoSyncHint;
      TextView tvAutoSyncHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSyncHint == null) {
        break missingId;
      }

      id = R.id.tvSynchronized;
      TextView tvSynchronized = ViewBindings.findChildViewById(rootView, id);
      if (tvSynchronized == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException for a root of any other type, after all lookups
      // have already passed.
      return new PluginConnectionSuccessBinding((ConstraintLayout) rootView, btnConnectMore, btnOk,
          containerHeader, ivLogo, tvAutoSync, tvAutoSyncHint, tvSynchronized, tvTitle);
    }
    // id still holds the failed lookup's id, for example R.id.tvTitle if only that view is absent,
    // and getResourceName turns it into the readable name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
