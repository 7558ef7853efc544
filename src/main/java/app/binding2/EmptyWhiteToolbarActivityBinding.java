/*
 * Binds the views of empty_white_toolbar_activity into final fields so callers can reach them
 * without repeated lookups. inflate builds the view tree and hands its root to bind. bind looks up
 * each required id in a fixed order and either constructs the binding or throws, naming the first
 * id it could not find. The root must be a KeyboardDetectorRelativeLayout, because it serves both
 * as the root and as detectorLayout.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.pnikosis.materialishprogress.ProgressWheel;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.KeyboardDetectorRelativeLayout;
import ru.dalretra.android.widget.TextView;

public final class EmptyWhiteToolbarActivityBinding {
  /**
   * Same object as detectorLayout: bind stores the one root view in both fields.
   */
  @NonNull
  private final KeyboardDetectorRelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final KeyboardDetectorRelativeLayout detectorLayout;

  @NonNull
  public final ProgressWheel progressWheel;

  @NonNull
  public final ConstraintLayout progressLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView progressText;

  private EmptyWhiteToolbarActivityBinding(@NonNull KeyboardDetectorRelativeLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull FrameLayout contentFrame,
      @NonNull KeyboardDetectorRelativeLayout detectorLayout,
      @NonNull ProgressWheel progressWheel, @NonNull ConstraintLayout progressLayout,
      @NonNull Toolbar toolbar, @NonNull TextView progressText) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.contentFrame = contentFrame;
    this.detectorLayout = detectorLayout;
    this.progressWheel = progressWheel;
    this.progressLayout = progressLayout;
    this.toolbar = toolbar;
    this.progressText = progressText;
  }

  @NonNull
  public KeyboardDetectorRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyWhiteToolbarActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent and false leaves the returned root detached, so the caller must attach
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyWhiteToolbarActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned View is the layout's own root rather than parent;
    // parent, when given, still supplies the layout params.
    View root = inflater.inflate(R.layout.empty_white_toolbar_activity, parent, false);
    // A true flag requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyWhiteToolbarActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so a break leaves id on the first missing view;
    // e.g. without R.id.toolbar, the four earlier lookups pass and id equals R.id.toolbar at the
    // break.
    missingId: {
      id = R.id.actionBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // This view is not looked up: the root itself is cast, which throws ClassCastException if
      // the layout root has another type.
      KeyboardDetectorRelativeLayout detectorLayout = (KeyboardDetectorRelativeLayout) rootView;

      id = R.id.progressBar;
      ProgressWheel progressWheel = ViewBindings.findChildViewById(rootView, id);
      if (progressWheel == null) {
        break missingId;
      }

      id = R.id.progressView;
      ConstraintLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvProgressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      return new EmptyWhiteToolbarActivityBinding((KeyboardDetectorRelativeLayout) rootView,
          appBar, contentFrame, detectorLayout, progressWheel, progressLayout, toolbar,
          progressText);
    }
    // Converts the stored numeric id to its resource name so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
