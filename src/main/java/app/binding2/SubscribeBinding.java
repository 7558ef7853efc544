/*
 * Binds the subscription screen, rooted in a CoordinatorLayout, to its toolbar, tab layout, plans
 * pager and progress lock overlay. inflate builds the tree from R.layout.activity_subscribe,
 * optionally attaches it to a parent, and then calls bind. bind finds four ids in order and builds
 * the instance through the private constructor, or throws a NullPointerException that names the
 * first id not found.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.tabs.TabLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.ViewPager;

public final class SubscribeBinding {
    /**
     * The layout's top view, returned by getRoot.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout progressLockView;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Typed with the widget package's ViewPager, so the view at this id must be that class.
     */
    @NonNull
    public final ViewPager vpPlans;

    private SubscribeBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FrameLayout progressLockView, @NonNull TabLayout tabLayout,
            @NonNull Toolbar toolbar, @NonNull ViewPager vpPlans) {
        this.rootView = rootView;
        this.progressLockView = progressLockView;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.vpPlans = vpPlans;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, leaving the root detached and without container layout params.
     */
    @NonNull
    public static SubscribeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SubscribeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here, so the returned view is the new root; attaching happens
        // only through addView below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_subscribe, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SubscribeBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first writes its id, so a break leaves the failing id behind for the
        // message.
        missingId: {
            id = R.id.progressLockView;
            FrameLayout progressLockView = ViewBindings.findChildViewById(rootView, id);
            if (progressLockView == null) {
                break missingId;
            }

            id = R.id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.vpPlans;
            ViewPager vpPlans = ViewBindings.findChildViewById(rootView, id);
            if (vpPlans == null) {
                break missingId;
            }

            // Reached only when all four views were found; the root must be a CoordinatorLayout or
            // the cast throws ClassCastException.
            return new SubscribeBinding((CoordinatorLayout) rootView, progressLockView, tabLayout,
                    toolbar, vpPlans);
        }
        // For example, if tabLayout is absent, id equals R.id.tabLayout at the break, and its
        // resource name ends the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
