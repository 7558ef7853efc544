/*
 * Gives the wizard screen's CoordinatorLayout root and four child views as one object. The
 * one-argument inflate delegates to the three-argument form, which builds R.layout.wizard_activity
 * and passes the root to bind. bind looks up the app bar, modal frame, progress lock frame and
 * toolbar in that order and either returns a binding with all four set or throws, naming the first
 * view it could not find.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import ru.dalretra.android.R;

public final class WizardActivityBinding {
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBar;

  public final RelativeLayout modalFrame;

  public final FrameLayout progressLockView;

  public final Toolbar toolbar;

  private WizardActivityBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull RelativeLayout modalFrame, @NonNull FrameLayout progressLockView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.modalFrame = modalFrame;
    this.progressLockView = progressLockView;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout parameters from a container and is attached
    // nowhere, so attachToParent must stay false here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed to the inflater as false so it returns the layout root rather than
    // parent; attaching is done separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.wizard_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardActivityBinding bind(@NonNull View rootView) {
    // A lookup that finds no view leaves the block with that view's id.
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // The id is modal_frame while the field is modalFrame, so searching the layout for the field
      // name will not find it.
      id = R.id.modal_frame;
      RelativeLayout modalFrame = ViewBindings.findChildViewById(rootView, id);
      if (modalFrame == null) {
        break missingId;
      }

      id = R.id.progressLockView;
      FrameLayout progressLockView = ViewBindings.findChildViewById(rootView, id);
      if (progressLockView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a CoordinatorLayout.
      return new WizardActivityBinding((CoordinatorLayout) rootView, appBar, modalFrame,
          progressLockView, toolbar);
    }
    // Reached only through a break, with id holding the first id that was not found, in the order
    // appBar, modal_frame, progressLockView, toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
