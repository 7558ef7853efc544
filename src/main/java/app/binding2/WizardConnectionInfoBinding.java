/*
 * Binds the seven views of fragment_wizard_connection_info: two Buttons and five TextViews.
 * inflate builds a detached tree, optionally adds it to parent, and binds its root. That root must
 * be a ConstraintLayout, because bind casts it once all lookups succeed. A missing id ends bind
 * with a NullPointerException naming that id.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;

public final class WizardConnectionInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final Button startSyncButton;

  /**
   * Bound from R.id.tvReason1, with Title added to the field name; the matching description comes
   * from tvReason1Description.
   */
  @NonNull
  public final TextView reason1Title;

  @NonNull
  public final TextView reason1Description;

  @NonNull
  public final TextView reason2Title;

  @NonNull
  public final TextView reason2Description;

  @NonNull
  public final TextView title;

  /**
   * Private: bind is the only path in, and it calls this only after every view has been found.
   */
  private WizardConnectionInfoBinding(@NonNull ConstraintLayout rootView, @NonNull Button skipButton,
      @NonNull Button startSyncButton, @NonNull TextView reason1Title,
      @NonNull TextView reason1Description, @NonNull TextView reason2Title,
      @NonNull TextView reason2Description, @NonNull TextView title) {
    this.rootView = rootView;
    this.skipButton = skipButton;
    this.startSyncButton = startSyncButton;
    this.reason1Title = reason1Title;
    this.reason1Description = reason1Description;
    this.reason2Title = reason2Title;
    this.reason2Description = reason2Description;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardConnectionInfoBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given, while attachToRoot false keeps the
    // returned view the layout's root.
    View root = inflater.inflate(R.layout.fragment_wizard_connection_info, parent, false);
    // addView needs a non-null parent, so passing true with a null parent fails here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardConnectionInfoBinding bind(@NonNull View rootView) {
    int id;
    // The id variable is overwritten before each lookup so the error path below reports the one
    // that failed; e.g. with btnStartSync missing, id still holds R.id.btnStartSync at the break.
    missingId: {
      id = R.id.btnSkip;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.btnStartSync;
      Button startSyncButton = ViewBindings.findChildViewById(rootView, id);
      if (startSyncButton == null) {
        break missingId;
      }

      id = R.id.tvReason1;
      TextView reason1Title = ViewBindings.findChildViewById(rootView, id);
      if (reason1Title == null) {
        break missingId;
      }

      id = R.id.tvReason1Description;
      TextView reason1Description = ViewBindings.findChildViewById(rootView, id);
      if (reason1Description == null) {
        break missingId;
      }

      id = R.id.tvReason2;
      TextView reason2Title = ViewBindings.findChildViewById(rootView, id);
      if (reason2Title == null) {
        break missingId;
      }

      id = R.id.tvReason2Description;
      TextView reason2Description = ViewBindings.findChildViewById(rootView, id);
      if (reason2Description == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, and only after all
      // seven views were found.
      return new WizardConnectionInfoBinding((ConstraintLayout) rootView, skipButton,
          startSyncButton, reason1Title, reason1Description, reason2Title, reason2Description,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
