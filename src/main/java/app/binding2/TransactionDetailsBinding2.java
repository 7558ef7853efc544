/*
 * Binds the transaction details layout: icons for the account, comment and payee, texts for the
 * account name and payee, and a CommentView. inflate inflates it into a required parent, and bind
 * searches that parent for the six views in a fixed order. bind returns a binding with every field
 * set, or throws NullPointerException naming the first missing ID.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.transaction.CommentView;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public final class TransactionDetailsBinding2 {
    /**
     * After inflate this is the parent passed by the caller, because the two-argument inflate
     * attaches the content to it and bind is then called on that parent.
     */
    private final View rootView;

    public final ImageView accountIcon;

    public final ImageView commentIcon;

    public final ImageView payeeIcon;

    public final TextView accountNameText;

    public final TextView payeeText;

    public final CommentView commentView;

    private TransactionDetailsBinding2(View rootView, ImageView accountIcon, ImageView commentIcon,
            ImageView payeeIcon, TextView accountNameText, TextView payeeText, CommentView commentView) {
        this.rootView = rootView;
        this.accountIcon = accountIcon;
        this.commentIcon = commentIcon;
        this.payeeIcon = payeeIcon;
        this.accountNameText = accountNameText;
        this.payeeText = payeeText;
        this.commentView = commentView;
    }

    /**
     * Icons are checked before texts. If ivPayeeIcon and tvPayee are both missing, the third check
     * fails first, the message names ivPayeeIcon, and tvPayee is never looked up.
     */
    public static TransactionDetailsBinding2 bind(View rootView) {
        int id;
        ImageView accountIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivAccountIcon);
        if (accountIcon != null) {
            ImageView commentIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivCommentIcon);
            if (commentIcon != null) {
                ImageView payeeIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivPayeeIcon);
                if (payeeIcon != null) {
                    TextView accountNameText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvAccountName);
                    if (accountNameText != null) {
                        TextView payeeText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvPayee);
                        if (payeeText != null) {
                            // viewComment must resolve to a CommentView. A view of another type
                            // under that ID makes this cast throw ClassCastException instead of
                            // reaching the missing-view message.
                            CommentView commentView = (CommentView) ViewBindings.findChildViewById(rootView, R.id.viewComment);
                            if (commentView != null) {
                                return new TransactionDetailsBinding2(rootView, accountIcon, commentIcon, payeeIcon,
                                    accountNameText, payeeText, commentView);
                            }
                            id = R.id.viewComment;
                        } else {
                            id = R.id.tvPayee;
                        }
                    } else {
                        id = R.id.tvAccountName;
                    }
                } else {
                    id = R.id.ivPayeeIcon;
                }
            } else {
                id = R.id.ivCommentIcon;
            }
        } else {
            id = R.id.ivAccountIcon;
        }
        // id is assigned by exactly one else branch before this throw. getResourceName then turns
        // it into the full resource name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * A null root throws at once with the message "parent", before the layout is inflated. A
     * non-null root receives the content and is returned by the inflater.
     */
    public static TransactionDetailsBinding2 inflate(LayoutInflater inflater, ViewGroup root) {
        if (root == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.view_transaction_details, root);
        return bind(root);
    }
}
