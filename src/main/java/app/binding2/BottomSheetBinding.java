/*
 * Wraps the bottom-sheet screen layout in one object that holds direct references to its required
 * views, with a KeyboardDetectorRelativeLayout as the root. inflate builds the view tree from
 * R.layout.activity_bottomsheet, adds it to a parent only on request, and then hands the root to
 * bind. bind looks up each view by id and builds the instance through the private constructor. A
 * missing view stops bind with a NullPointerException that names the first absent id, so any
 * binding that gets constructed has every field set.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.KeyboardDetectorRelativeLayout;

public final class BottomSheetBinding {
    /**
     * Root of the layout, returned by getRoot; it is the same object as keyboardLayout.
     */
    @NonNull
    private final KeyboardDetectorRelativeLayout rootView;

    @NonNull
    public final ConstraintLayout bottomSheet;

    @NonNull
    public final CoordinatorLayout bottomSheetContainer;

    @NonNull
    public final FrameLayout bottomSheetFragmentContainer;

    @NonNull
    public final LinearLayout fullScreen;

    @NonNull
    public final FrameLayout fullScreenFragmentContainer;

    /**
     * Not looked up by id: bind fills it by casting the root itself.
     */
    @NonNull
    public final KeyboardDetectorRelativeLayout keyboardLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final View viewWhiteBackground;

    private BottomSheetBinding(@NonNull KeyboardDetectorRelativeLayout rootView,
            @NonNull ConstraintLayout bottomSheet, @NonNull CoordinatorLayout bottomSheetContainer,
            @NonNull FrameLayout bottomSheetFragmentContainer, @NonNull LinearLayout fullScreen,
            @NonNull FrameLayout fullScreenFragmentContainer,
            @NonNull KeyboardDetectorRelativeLayout keyboardLayout, @NonNull Toolbar toolbar,
            @NonNull View viewWhiteBackground) {
        this.rootView = rootView;
        this.bottomSheet = bottomSheet;
        this.bottomSheetContainer = bottomSheetContainer;
        this.bottomSheetFragmentContainer = bottomSheetFragmentContainer;
        this.fullScreen = fullScreen;
        this.fullScreenFragmentContainer = fullScreenFragmentContainer;
        this.keyboardLayout = keyboardLayout;
        this.toolbar = toolbar;
        this.viewWhiteBackground = viewWhiteBackground;
    }

    @NonNull
    public KeyboardDetectorRelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the root gets no layout params from a container and stays detached.
     */
    @NonNull
    public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so it returns the new root instead of the
        // parent. A non-null parent still lets it create layout params for the root, and attaching
        // is done separately below.
        View root = inflater.inflate(R.layout.activity_bottomsheet, parent, false);
        // When attachToParent is true, parent must be non-null, otherwise addView is called on
        // null and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomSheetBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break it still holds the id that failed, and
        // the error message is built from it.
        int id;
        // The block ends in a return, so code after it runs only when a break leaves the block
        // early.
        missingId: {
            id = R.id.bottomSheet;
            ConstraintLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
            if (bottomSheet == null) {
                break missingId;
            }

            id = R.id.bottomSheetContainer;
            CoordinatorLayout bottomSheetContainer = ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetContainer == null) {
                break missingId;
            }

            id = R.id.bottomSheetFragmentContainer;
            FrameLayout bottomSheetFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetFragmentContainer == null) {
                break missingId;
            }

            id = R.id.fullScreen;
            LinearLayout fullScreen = ViewBindings.findChildViewById(rootView, id);
            if (fullScreen == null) {
                break missingId;
            }

            id = R.id.fullScreenFragmentContainer;
            FrameLayout fullScreenFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fullScreenFragmentContainer == null) {
                break missingId;
            }

            // The root itself serves as keyboardLayout. If the root is not a
            // KeyboardDetectorRelativeLayout, this cast throws ClassCastException after the first
            // five lookups have already succeeded.
            KeyboardDetectorRelativeLayout keyboardLayout = (KeyboardDetectorRelativeLayout) rootView;

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.viewWhiteBackground;
            View viewWhiteBackground = ViewBindings.findChildViewById(rootView, id);
            if (viewWhiteBackground == null) {
                break missingId;
            }

            return new BottomSheetBinding((KeyboardDetectorRelativeLayout) rootView, bottomSheet,
                    bottomSheetContainer, bottomSheetFragmentContainer, fullScreen,
                    fullScreenFragmentContainer, keyboardLayout, toolbar, viewWhiteBackground);
        }
        // Only the first missing view in lookup order is reported. For example, if both toolbar
        // and viewWhiteBackground are absent, the break at toolbar leaves id equal to
        // R.id.toolbar, and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
