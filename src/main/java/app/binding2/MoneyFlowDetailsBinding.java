/*
 * Binds the money flow details fragment layout: a CoordinatorLayout root containing a content
 * frame, a report pager and a toolbar. inflate builds the layout with the parent used only for
 * layout parameters, attaches it on request, and binds the new root. bind casts that root to
 * CoordinatorLayout and resolves the three children, throwing NullPointerException that names the
 * first missing ID.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.ViewPager;

public final class MoneyFlowDetailsBinding {
    private final CoordinatorLayout rootView;

    public final FrameLayout contentFrame;

    public final ViewPager reportPager;

    public final Toolbar toolbar;

    private MoneyFlowDetailsBinding(CoordinatorLayout rootView, FrameLayout contentFrame, ViewPager reportPager,
            Toolbar toolbar) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.reportPager = reportPager;
        this.toolbar = toolbar;
    }

    public static MoneyFlowDetailsBinding bind(View rootView) {
        int id;
        // The content frame is checked first. When several views are absent, the message names
        // fragment_content_frame before reportPager or toolbar.
        FrameLayout contentFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fragment_content_frame);
        if (contentFrame != null) {
            ViewPager reportPager = (ViewPager) ViewBindings.findChildViewById(rootView, R.id.reportPager);
            if (reportPager != null) {
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                if (toolbar != null) {
                    return new MoneyFlowDetailsBinding((CoordinatorLayout) rootView, contentFrame, reportPager, toolbar);
                }
                id = R.id.toolbar;
            } else {
                id = R.id.reportPager;
            }
        } else {
            id = R.id.fragment_content_frame;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static MoneyFlowDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching is done separately through addView so that bind always receives the inflated
        // root. Inflating with attach set to true would return parent instead.
        View root = inflater.inflate(R.layout.fragment_money_flow_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root as the CoordinatorLayout type that bind cast it to.
     */
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }
}
