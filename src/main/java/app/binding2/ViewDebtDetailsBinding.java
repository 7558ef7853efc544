/*
 * Binds the debt details block: icons and text for the account and payee, a comment icon, and an
 * embedded CommentView. inflate merges the layout into a required parent and binds the parent.
 * bind resolves six IDs in order and throws on the first missing one. The result only keeps
 * references and sets no text or listeners.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.transaction.CommentView;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public final class ViewDebtDetailsBinding {

    /**
     * Holds the parent given to inflate, or whatever view was passed to bind.
     */
    private final View rootView;

    public final ImageView accountIcon;

    public final ImageView commentIcon;

    public final ImageView payeeIcon;

    public final TextView accountNameText;

    public final TextView payeeText;

    /**
     * Found by ID like the other views rather than through a nested binding; the view's class must
     * be CommentView or a subclass.
     */
    public final CommentView commentView;

    private ViewDebtDetailsBinding(
        final View rootView,
        final ImageView accountIcon,
        final ImageView commentIcon,
        final ImageView payeeIcon,
        final TextView accountNameText,
        final TextView payeeText,
        final CommentView commentView
    ) {
        this.rootView = rootView;
        this.accountIcon = accountIcon;
        this.commentIcon = commentIcon;
        this.payeeIcon = payeeIcon;
        this.accountNameText = accountNameText;
        this.payeeText = payeeText;
        this.commentView = commentView;
    }

    public static ViewDebtDetailsBinding bind(final View rootView) {
        int id;

        missingId:
        {
            // Order is ivAccountIcon, ivCommentIcon, ivPayeeIcon, tvAccountName, tvPayee,
            // viewComment. Example: if only tvPayee is missing, the first four lookups succeed and
            // the exception names tvPayee.
            id = R.id.ivAccountIcon;
            final ImageView accountIcon = ViewBindings.findChildViewById(rootView, id);
            if (accountIcon == null) {
                break missingId;
            }

            id = R.id.ivCommentIcon;
            final ImageView commentIcon = ViewBindings.findChildViewById(rootView, id);
            if (commentIcon == null) {
                break missingId;
            }

            id = R.id.ivPayeeIcon;
            final ImageView payeeIcon = ViewBindings.findChildViewById(rootView, id);
            if (payeeIcon == null) {
                break missingId;
            }

            id = R.id.tvAccountName;
            final TextView accountNameText = ViewBindings.findChildViewById(rootView, id);
            if (accountNameText == null) {
                break missingId;
            }

            id = R.id.tvPayee;
            final TextView payeeText = ViewBindings.findChildViewById(rootView, id);
            if (payeeText == null) {
                break missingId;
            }

            id = R.id.viewComment;
            final CommentView commentView = ViewBindings.findChildViewById(rootView, id);
            if (commentView == null) {
                break missingId;
            }

            // No cast of the root is made, so any View serves as root as long as all six IDs exist
            // within it.
            return new ViewDebtDetailsBinding(
                rootView,
                accountIcon,
                commentIcon,
                payeeIcon,
                accountNameText,
                payeeText,
                commentView
            );
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static ViewDebtDetailsBinding inflate(
        final LayoutInflater inflater,
        final ViewGroup parent
    ) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        final int layoutId = R.layout.view_debt_details;
        // The two-argument inflate attaches to parent, which is why parent must be non-null and
        // why bind receives parent.
        inflater.inflate(layoutId, parent);

        return bind(parent);
    }
}
