/*
 * Binds a layout rooted at a LinearLayout that holds one required privacy text view. The class has
 * only bind, so callers inflate the layout themselves and pass in its root.
 */
package app.binding2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

public final class PrivacyBinding {

    private final LinearLayout rootView;

    public final TextView privacyText;

    private PrivacyBinding(
        final LinearLayout rootView,
        final TextView privacyText
    ) {
        this.rootView = rootView;
        this.privacyText = privacyText;
    }

    public static PrivacyBinding bind(final View rootView) {
        int id;

        missingId:
        {
            // If R.id.privacy is absent, the break reaches the throw with this ID; the
            // LinearLayout cast runs only once the text view is found.
            id = R.id.privacy;
            final TextView privacyText = ViewBindings.findChildViewById(rootView, id);
            if (privacyText == null) {
                break missingId;
            }

            return new PrivacyBinding(
                (LinearLayout) rootView,
                privacyText
            );
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
