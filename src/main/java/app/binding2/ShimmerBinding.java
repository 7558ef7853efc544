/*
 * Wraps a view whose root is itself the ShimmerFrameLayout and exposes it as shimmerView. bind
 * does no child lookups.
 */
package app.binding2;

import android.view.View;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class ShimmerBinding {
    private final ShimmerFrameLayout rootView;

    public final ShimmerFrameLayout shimmerView;

    private ShimmerBinding(ShimmerFrameLayout rootView,
            ShimmerFrameLayout shimmerView) {
        this.rootView = rootView;
        this.shimmerView = shimmerView;
    }

    public static ShimmerBinding bind(View rootView) {
        // A null root is rejected by name. A non-null root of another type fails the cast below
        // with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) rootView;

        return new ShimmerBinding(shimmerFrameLayout, shimmerFrameLayout);
    }
}
