/*
 * Binds the comment view's editable field and its text label. inflate merges the layout into a
 * required parent and binds the parent. bind throws naming etComment or tvComment, whichever is
 * checked first and missing.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

public final class ViewCommentBinding {

    private final View rootView;

    /**
     * The field is named etComment, while the constructor parameter and the local in bind are
     * commentEdit; all refer to the view with ID etComment.
     */
    public final EditText etComment;

    public final TextView commentText;

    private ViewCommentBinding(
        final View rootView,
        final EditText commentEdit,
        final TextView commentText
    ) {
        this.rootView = rootView;
        this.etComment = commentEdit;
        this.commentText = commentText;
    }

    public static ViewCommentBinding bind(final View rootView) {
        int id;

        missingId:
        {
            // etComment is checked before tvComment, so when both are absent only etComment is
            // reported.
            id = R.id.etComment;
            final EditText commentEdit = ViewBindings.findChildViewById(rootView, id);
            if (commentEdit == null) {
                break missingId;
            }

            id = R.id.tvComment;
            final TextView commentText = ViewBindings.findChildViewById(rootView, id);
            if (commentText == null) {
                break missingId;
            }

            return new ViewCommentBinding(
                rootView,
                commentEdit,
                commentText
            );
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static ViewCommentBinding inflate(
        final LayoutInflater inflater,
        final ViewGroup parent
    ) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        final int layoutId = R.layout.view_comment;
        // Attaching here means the comment views become children of parent, and bind then looks
        // them up there.
        inflater.inflate(layoutId, parent);

        return bind(parent);
    }
}
