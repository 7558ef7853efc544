/*
 * Wraps a ScrollView root and its required RecyclerView. Instances come only from bind, which
 * looks the list up by id under the root and throws a NullPointerException with the resource name
 * when it is not found.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import ru.dalretra.android.R;


public final class ListOptionsScrollBinding {
    private final ScrollView root;

    public final RecyclerView optionsList;

    public final ScrollView container;

    private ListOptionsScrollBinding(ScrollView root, RecyclerView optionsList,
            ScrollView container) {
        this.root = root;
        this.optionsList = optionsList;
        this.container = container;
    }

    public static ListOptionsScrollBinding bind(View rootView) {
        int id;
        id = R.id.listOptions;
        RecyclerView optionsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (optionsList != null) {
            return new ListOptionsScrollBinding((ScrollView) rootView, optionsList, (ScrollView) rootView);
        }
        // Reached only when the lookup returned null; getResourceName turns the numeric id into a
        // readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
