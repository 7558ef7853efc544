/*
 * Binds a layout whose root is a LinearLayout holding a required EditText, and keeps that root in
 * two fields. Instances come only from bind, which throws a NullPointerException naming the
 * resource when the EditText is absent.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.dalretra.android.R;


public final class DescriptionInputBinding {
    private final LinearLayout root;

    public final EditText descriptionEdit;

    public final LinearLayout container;

    private DescriptionInputBinding(LinearLayout root, EditText descriptionEdit,
            LinearLayout container) {
        this.root = root;
        this.descriptionEdit = descriptionEdit;
        this.container = container;
    }

    public static DescriptionInputBinding bind(View rootView) {
        int id;
        id = R.id.etDescription;
        EditText descriptionEdit = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (descriptionEdit != null) {
            // rootView is stored as both root and container, and the cast throws
            // ClassCastException if rootView is not a LinearLayout.
            return new DescriptionInputBinding((LinearLayout) rootView, descriptionEdit, (LinearLayout) rootView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
