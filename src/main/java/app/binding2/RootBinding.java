/*
 * Wraps any non-null view with no child lookups or casts; bind rejects null and otherwise keeps
 * the given view as is.
 */
package app.binding2;

import android.view.View;

public final class RootBinding {

    private final View rootView;

    private RootBinding(final View rootView) {
        this.rootView = rootView;
    }

    public static RootBinding bind(final View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new RootBinding(rootView);
    }
}
