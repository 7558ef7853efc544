/*
 * Binds the fragment_tag_picker layout: a ConstraintLayout root holding a back icon, a done
 * button, a floating select button, two RecyclerViews, a title and an inner ConstraintLayout. bind
 * checks seven ids in order and throws a NullPointerException naming the first one missing.
 * inflate builds the tree and hands it to bind. The root is stored twice, as root and as
 * container.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;


public final class TagPickerBinding {
    private final ConstraintLayout root;

    public final ImageView backIcon;

    /**
     * This is the platform android.widget.Button, not an app widget class.
     */
    public final Button doneButton;

    public final FloatingActionButton selectButton;

    public final ConstraintLayout container;

    public final RecyclerView selectedList;

    public final RecyclerView tagsList;

    public final TextView titleText;

    public final ConstraintLayout selectedLayout;

    private TagPickerBinding(ConstraintLayout root, ImageView backIcon, Button doneButton,
            FloatingActionButton selectButton, ConstraintLayout container, RecyclerView selectedList,
            RecyclerView tagsList, TextView titleText, ConstraintLayout selectedLayout) {
        this.root = root;
        this.backIcon = backIcon;
        this.doneButton = doneButton;
        this.selectButton = selectButton;
        this.container = container;
        this.selectedList = selectedList;
        this.tagsList = tagsList;
        this.titleText = titleText;
        this.selectedLayout = selectedLayout;
    }

    public static TagPickerBinding bind(View rootView) {
        int id;
        id = R.id.btnBack;
        ImageView backIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (backIcon != null) {
            id = R.id.btnDone;
            Button doneButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (doneButton != null) {
                id = R.id.btnSelect;
                FloatingActionButton selectButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
                if (selectButton != null) {
                    // The root cast comes after the first three lookups, so a root of the wrong
                    // type is detected only once btnBack, btnDone and btnSelect have all been
                    // found; a missing one of those is reported first.
                    ConstraintLayout container = (ConstraintLayout) rootView;
                    id = R.id.listSelected;
                    RecyclerView selectedList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                    if (selectedList != null) {
                        id = R.id.listTags;
                        RecyclerView tagsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                        if (tagsList != null) {
                            id = R.id.tvTitle;
                            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (titleText != null) {
                                id = R.id.viewSelected;
                                ConstraintLayout selectedLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                if (selectedLayout != null) {
                                    // container is passed as both root and container, so getRoot
                                    // and the container field return the same object.
                                    return new TagPickerBinding(container, backIcon, doneButton, selectButton, container, selectedList, tagsList, titleText, selectedLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the last id tried; for example, it is listTags if btnBack through listSelected
        // were found but listTags was not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * attachToParent true needs a non-null parent, because the view is inflated detached and then
     * added with addView.
     */
    public static TagPickerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_tag_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root ConstraintLayout, which is also exposed as container.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
