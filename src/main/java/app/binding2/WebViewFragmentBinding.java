/*
 * Binds the web view screen, rooted in a CoordinatorLayout, to its content frame, progress wheel,
 * toolbar, URL text and WebView. inflate builds the tree from R.layout.web_view_fragment, attaches
 * it to the parent only when asked, and passes the root to bind. bind resolves five ids in a fixed
 * order and either constructs the binding or throws a NullPointerException that names the first id
 * it could not find.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pnikosis.materialishprogress.ProgressWheel;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

public final class WebViewFragmentBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout fragmentContentFrame;

    /**
     * A ProgressWheel from the materialish progress library, looked up like any other view.
     */
    @NonNull
    public final ProgressWheel progressBar;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Uses the widget package's TextView class, not android.widget.TextView.
     */
    @NonNull
    public final TextView tvUrl;

    @NonNull
    public final WebView webView;

    private WebViewFragmentBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FrameLayout fragmentContentFrame, @NonNull ProgressWheel progressBar,
            @NonNull Toolbar toolbar, @NonNull TextView tvUrl, @NonNull WebView webView) {
        this.rootView = rootView;
        this.fragmentContentFrame = fragmentContentFrame;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.tvUrl = tvUrl;
        this.webView = webView;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WebViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false returns the new root instead of parent, while a given parent still shapes
        // its layout params. attachToParent set to true requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.web_view_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebViewFragmentBinding bind(@NonNull View rootView) {
        int id;
        // id is overwritten before each lookup, so after a break it holds the id that was missing.
        missingId: {
            // The resource ids fragment_content_frame and web_view are underscored, while the
            // fields use camel case; this lookup is where the two are tied together.
            id = R.id.fragment_content_frame;
            FrameLayout fragmentContentFrame = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContentFrame == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressWheel progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvUrl;
            TextView tvUrl = ViewBindings.findChildViewById(rootView, id);
            if (tvUrl == null) {
                break missingId;
            }

            id = R.id.web_view;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root must be a CoordinatorLayout; any other type throws ClassCastException even
            // though every child was found.
            return new WebViewFragmentBinding((CoordinatorLayout) rootView, fragmentContentFrame,
                    progressBar, toolbar, tvUrl, webView);
        }
        // For example, if both tvUrl and web_view are absent, the break at tvUrl leaves id equal
        // to R.id.tvUrl, and only that name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
