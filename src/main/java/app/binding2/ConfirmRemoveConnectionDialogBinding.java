/*
 * Binds the confirm-remove-connection dialog layout to typed fields. inflate builds the view tree
 * from the layout resource and hands its root to bind. bind finds the cancel button, the delete
 * button and the title by id, and throws if any of them is absent. Callers that already hold an
 * inflated view can call bind directly. The root must be a LinearLayout, because bind casts it to
 * that type.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;

public final class ConfirmRemoveConnectionDialogBinding {
    private final LinearLayout rootView;

    public final Button btnCancel;

    public final Button btnDelete;

    public final TextView tvTitle;

    private ConfirmRemoveConnectionDialogBinding(LinearLayout rootView,
            Button btnCancel, Button btnDelete, TextView tvTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnDelete = btnDelete;
        this.tvTitle = tvTitle;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent. The root gets no layout params from a container and is not attached
     * anywhere.
     */
    public static ConfirmRemoveConnectionDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ConfirmRemoveConnectionDialogBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // false is passed here even when attaching, so the parent only supplies layout params
        // during inflation and addView below does the attaching. When attachToParent is true,
        // parent must be non-null.
        View root = inflater.inflate(R.layout.dialog_confirm_remove_connection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookups run in a fixed order, so when several ids are missing the exception names the
     * first one. For example, if btnDelete and tvTitle are both absent, id still holds btnDelete's
     * id when the block is left.
     */
    public static ConfirmRemoveConnectionDialogBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.btnCancel;
            Button btnCancel = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnDelete;
            Button btnDelete = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new ConfirmRemoveConnectionDialogBinding((LinearLayout) rootView, btnCancel,
                    btnDelete, tvTitle);
        }
        // Reached only through a break, so id is always the id that was just found missing.
        throw new NullPointerException("Missing required view with ID: "
              .concat(rootView.getResources().getResourceName(id)));
    }
}
