/*
 * Wraps a view that is itself the shimmer layout: bind does no child lookup, no inflate method
 * exists, and the caller passes an already built ShimmerFrameLayout.
 */
package app.binding2;

import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class ShimmerFrameBinding {
  private final ShimmerFrameLayout rootView;

  public final ShimmerFrameLayout shimmerView;

  private ShimmerFrameBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull ShimmerFrameLayout shimmerView) {
    this.rootView = rootView;
    this.shimmerView = shimmerView;
  }

  @NonNull
  public static ShimmerFrameBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootView and shimmerView end up as the same object; a root of any other class throws
    // ClassCastException here.
    ShimmerFrameLayout shimmerView = (ShimmerFrameLayout) rootView;

    return new ShimmerFrameBinding((ShimmerFrameLayout) rootView, shimmerView);
  }
}
