/*
 * Binds the fragment_family_users layout, rooted at a CoordinatorLayout, to typed fields. inflate
 * creates the tree detached, attaches it to the parent when asked, and hands the root to bind.
 * bind finds each required child by id in order, building a nested AddEmailBinding from the form
 * view along the way. If any lookup returns null it throws with that id's name.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

/**
 * Обертка для механизма viewBinding
 */
public final class FragmentFamilyUsersBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Found under R.id.actionBar, not an id named after this field, so renaming that id in the
     * layout requires changing the lookup in bind too.
     */
    @NonNull
    public final AppBarLayout appBar;

    /**
     * A nested binding over the form view rather than a view itself; the form's children are
     * reached through its own fields.
     */
    @NonNull
    public final AddEmailBinding form;

    /**
     * Unlike the TextView fields, which use the app's widget class, this is
     * android.widget.ImageView, and the lookup requires that type.
     */
    @NonNull
    public final ImageView ivDescriptionIcon;

    @NonNull
    public final RecyclerView listUsers;

    @NonNull
    public final FrameLayout progressView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvDescriptionLink;

    @NonNull
    public final TextView tvDescriptionText;

    @NonNull
    public final TextView tvPlaceholder;

    private FragmentFamilyUsersBinding(@NonNull CoordinatorLayout rootView,
                                       @NonNull AppBarLayout appBar, @NonNull AddEmailBinding form,
                                       @NonNull ImageView ivDescriptionIcon,
                                       @NonNull RecyclerView listUsers,
                                       @NonNull FrameLayout progressView, @NonNull Toolbar toolbar,
                                       @NonNull TextView tvDescriptionLink,
                                       @NonNull TextView tvDescriptionText,
                                       @NonNull TextView tvPlaceholder) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.form = form;
        this.ivDescriptionIcon = ivDescriptionIcon;
        this.listUsers = listUsers;
        this.progressView = progressView;
        this.toolbar = toolbar;
        this.tvDescriptionLink = tvDescriptionLink;
        this.tvDescriptionText = tvDescriptionText;
        this.tvPlaceholder = tvPlaceholder;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFamilyUsersBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // false keeps the returned view the layout root; a true attachToParent with a null parent
        // throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.fragment_family_users, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFamilyUsersBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // If the app bar is missing, the message names actionBar, the id actually searched.
            id = R.id.actionBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = R.id.form;
            // Looked up as a plain View because it is only the root handed to
            // AddEmailBinding.bind.
            View formView = ViewBindings.findChildViewById(rootView, id);
            if (formView == null) {
                break missingId;
            }

            // Runs before the remaining lookups. Any exception from it propagates directly instead
            // of through the missingId throw, so its message is whatever AddEmailBinding produces.
            AddEmailBinding form = AddEmailBinding.bind(formView);

            id = R.id.ivDescriptionIcon;
            ImageView ivDescriptionIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivDescriptionIcon == null) {
                break missingId;
            }

            id = R.id.listUsers;
            RecyclerView listUsers = ViewBindings.findChildViewById(rootView, id);
            if (listUsers == null) {
                break missingId;
            }

            id = R.id.progressView;
            FrameLayout progressView = ViewBindings.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvDescriptionLink;
            TextView tvDescriptionLink = ViewBindings.findChildViewById(rootView, id);
            if (tvDescriptionLink == null) {
                break missingId;
            }

            id = R.id.tvDescriptionText;
            TextView tvDescriptionText = ViewBindings.findChildViewById(rootView, id);
            if (tvDescriptionText == null) {
                break missingId;
            }

            id = R.id.tvPlaceholder;
            TextView tvPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (tvPlaceholder == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeeded; the cast makes a root other than
            // CoordinatorLayout fail with ClassCastException.
            return new FragmentFamilyUsersBinding((CoordinatorLayout) rootView, appBar,
                    form, ivDescriptionIcon,
                    listUsers, progressView, toolbar, tvDescriptionLink,
                    tvDescriptionText,
                    tvPlaceholder);
        }
        // id holds the last id tried, so the message names the first view not found in the order
        // above.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
