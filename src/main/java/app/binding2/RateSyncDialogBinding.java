/*
 * Binds the rate-sync dialog layout, whose root is a ScrollView, to a send button, a container and
 * three nested bindings. Each nested block is found by its include id and then handed to that
 * block's own bind, which checks its own children and throws its own missing-view error. inflate
 * creates the tree and passes it to bind, so a caller needs only one of the two entry points.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;


/**
 * View binding for {@link R.layout#dialog_rate_sync dialog_rate_sync.xml}.
 */
public final class RateSyncDialogBinding {
  private final ScrollView rootView;

  public final Button btnSend;

  public final DescriptionInputBinding rateDescription;

  public final ListOptionsScrollBinding rateOption;

  public final PluginsBinding ratePlugins;

  public final LinearLayout viewContainer;

  private RateSyncDialogBinding(@NonNull ScrollView rootView, @NonNull Button btnSend,
      @NonNull DescriptionInputBinding rateDescription, @NonNull ListOptionsScrollBinding rateOption,
      @NonNull PluginsBinding ratePlugins, @NonNull LinearLayout viewContainer) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.rateDescription = rateDescription;
    this.rateOption = rateOption;
    this.ratePlugins = ratePlugins;
    this.viewContainer = viewContainer;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RateSyncDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflating with attachToRoot false still lets root supply layout params for the new view;
    // attaching is done by hand below, so root must be non-null when attachToRoot is true.
    View view = inflater.inflate(R.layout.dialog_rate_sync, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static RateSyncDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnSend;
      Button btnSend = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.rateDescription;
      View rateDescription = ViewBindings.findChildViewById(rootView, id);
      if (rateDescription == null) {
        break missingId;
      }
      // A missing child inside this block is reported by DescriptionInputBinding.bind, not by the
      // error path here, since id is only updated for this method's own lookups.
      DescriptionInputBinding binding_rateDescription = DescriptionInputBinding.bind(rateDescription);

      id = R.id.rateOption;
      View rateOption = ViewBindings.findChildViewById(rootView, id);
      if (rateOption == null) {
        break missingId;
      }
      ListOptionsScrollBinding binding_rateOption = ListOptionsScrollBinding.bind(rateOption);

      id = R.id.ratePlugins;
      View ratePlugins = ViewBindings.findChildViewById(rootView, id);
      if (ratePlugins == null) {
        break missingId;
      }
      // PluginsBinding.bind casts this view to LinearLayout, so the included block's root must be
      // one.
      PluginsBinding binding_ratePlugins = PluginsBinding.bind(ratePlugins);

      id = R.id.viewContainer;
      LinearLayout viewContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewContainer == null) {
        break missingId;
      }

      // The ScrollView cast comes last, after all lookups have succeeded.
      return new RateSyncDialogBinding((ScrollView) rootView, btnSend, binding_rateDescription,
          binding_rateOption, binding_ratePlugins, viewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
