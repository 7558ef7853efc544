/*
 * Binds a subcategory detail row that holds a title view and a subcategory list. inflate merges
 * the layout into the given parent and binds that parent. bind requires listSubcategories and then
 * viewTitle, and throws with the first missing ID's resource name.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.utils.TitleView;

public final class SubcategoriesRowDetailBinding {

    private final View rootView;

    public final RecyclerView subcategories;

    /**
     * TitleView is an app view class; a view under viewTitle of another class makes bind fail with
     * ClassCastException.
     */
    public final TitleView title;

    private SubcategoriesRowDetailBinding(
        final View rootView,
        final RecyclerView subcategories,
        final TitleView title
    ) {
        this.rootView = rootView;
        this.subcategories = subcategories;
        this.title = title;
    }

    public static SubcategoriesRowDetailBinding bind(final View rootView) {
        int id;

        missingId:
        {
            id = R.id.listSubcategories;
            final RecyclerView subcategories = ViewBindings.findChildViewById(rootView, id);
            if (subcategories == null) {
                break missingId;
            }

            id = R.id.viewTitle;
            final TitleView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new SubcategoriesRowDetailBinding(
                rootView,
                subcategories,
                title
            );
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static SubcategoriesRowDetailBinding inflate(
        final LayoutInflater inflater,
        final ViewGroup parent
    ) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        final int layoutId = R.layout.view_smartbudget_rowdetail_subcategories;
        // The null check above is needed because this attaching inflate requires a root, and bind
        // then searches that parent rather than a new view.
        inflater.inflate(layoutId, parent);

        return bind(parent);
    }
}
