/*
 * Wraps the fragment_container layout, whose root is itself the FrameLayout exposed as container,
 * so getRoot and container return the same view and bind performs no child lookups.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.dalretra.android.R;

/**
 * Обертка для механизма viewBinding
 */
public final class FragmentContainerBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    private FragmentContainerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentContainerBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentContainerBinding bind(@NonNull View rootView) {
        // Explicit check, because no lookup follows that would fail on null, and the cast below
        // lets null through.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // container is the root view itself; a root of another type throws ClassCastException at
        // this cast.
        FrameLayout container = (FrameLayout) rootView;

        return new FragmentContainerBinding((FrameLayout) rootView, container);
    }
}
