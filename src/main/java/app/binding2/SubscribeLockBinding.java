/*
 * Binds the fragment_subscribe_lock layout: a ConstraintLayout root with a buy button, a close
 * icon and a hint text. inflate builds the tree, optionally adds it to a parent and passes it to
 * bind. bind checks btnBuy, ivClose and tvHint in that order and throws a NullPointerException
 * naming the first one missing.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.ImageView;


public final class SubscribeLockBinding {
    private final ConstraintLayout root;

    public final Button buyButton;

    public final ImageView closeIcon;

    /**
     * Typed as the platform android.widget.TextView, while the button and the icon use the app's
     * own widget classes.
     */
    public final TextView hintText;

    private SubscribeLockBinding(ConstraintLayout root, Button buyButton, ImageView closeIcon,
            TextView hintText) {
        this.root = root;
        this.buyButton = buyButton;
        this.closeIcon = closeIcon;
        this.hintText = hintText;
    }

    public static SubscribeLockBinding bind(View rootView) {
        int id;
        id = R.id.btnBuy;
        Button buyButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (buyButton != null) {
            id = R.id.ivClose;
            ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (closeIcon != null) {
                id = R.id.tvHint;
                TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (hintText != null) {
                    return new SubscribeLockBinding((ConstraintLayout) rootView, buyButton, closeIcon, hintText);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with attachToRoot false, then calls addView itself when attachToParent is true,
     * which needs a non-null parent.
     */
    public static SubscribeLockBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_subscribe_lock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the ConstraintLayout that bind received.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
