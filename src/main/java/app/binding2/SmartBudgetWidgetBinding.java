/*
 * Wraps a smart budget widget layout rooted in a ConstraintLayout and gives direct handles to its
 * pie chart, category list, text fields, and its content, placeholder and "more" containers.
 * inflate builds the tree from R.layout.widget_notification_smart_budget, uses the parent only for
 * layout params, adds the tree to the parent when asked, and delegates to bind. bind resolves
 * twelve ids one after another. The first that resolves to nothing stops the run and is named in a
 * NullPointerException, so an existing binding has every field non-null.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.PieView;
import ru.dalretra.android.widget.TextView;

public final class SmartBudgetWidgetBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final PieView chart;

    /**
     * Uses android.widget.ImageView, while the text fields use the widget package's own TextView
     * class.
     */
    @NonNull
    public final ImageView ivBoat;

    @NonNull
    public final RecyclerView listCategories;

    /**
     * This TextView comes from the widget package rather than android.widget, so the layout must
     * hold that class at this id.
     */
    @NonNull
    public final TextView tvFree;

    @NonNull
    public final TextView tvMoreCount;

    @NonNull
    public final TextView tvMoreText;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvTotalFree;

    @NonNull
    public final LinearLayout viewCategories;

    /**
     * Both viewContent and viewPlaceholder must exist in the layout. bind only finds them and sets
     * no visibility on either.
     */
    @NonNull
    public final ConstraintLayout viewContent;

    @NonNull
    public final LinearLayout viewMore;

    @NonNull
    public final ConstraintLayout viewPlaceholder;

    private SmartBudgetWidgetBinding(@NonNull ConstraintLayout rootView, @NonNull PieView chart,
            @NonNull ImageView ivBoat, @NonNull RecyclerView listCategories,
            @NonNull TextView tvFree, @NonNull TextView tvMoreCount, @NonNull TextView tvMoreText,
            @NonNull TextView tvTitle, @NonNull TextView tvTotalFree,
            @NonNull LinearLayout viewCategories, @NonNull ConstraintLayout viewContent,
            @NonNull LinearLayout viewMore, @NonNull ConstraintLayout viewPlaceholder) {
        this.rootView = rootView;
        this.chart = chart;
        this.ivBoat = ivBoat;
        this.listCategories = listCategories;
        this.tvFree = tvFree;
        this.tvMoreCount = tvMoreCount;
        this.tvMoreText = tvMoreText;
        this.tvTitle = tvTitle;
        this.tvTotalFree = tvTotalFree;
        this.viewCategories = viewCategories;
        this.viewContent = viewContent;
        this.viewMore = viewMore;
        this.viewPlaceholder = viewPlaceholder;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SmartBudgetWidgetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attach set to false, so the call returns the new root and any
        // parent only provides layout params.
        View root = inflater.inflate(R.layout.widget_notification_smart_budget, parent, false);
        // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SmartBudgetWidgetBinding bind(@NonNull View rootView) {
        // id is updated before every lookup, so when the block is left early it names the view
        // that was not found.
        int id;
        missingId: {
            id = R.id.chart;
            // The lookup result is cast to the variable's type. A view of a different class at
            // this id throws ClassCastException instead of taking the missing-view path.
            PieView chart = ViewBindings.findChildViewById(rootView, id);
            if (chart == null) {
                break missingId;
            }

            id = R.id.ivBoat;
            ImageView ivBoat = ViewBindings.findChildViewById(rootView, id);
            if (ivBoat == null) {
                break missingId;
            }

            id = R.id.listCategories;
            RecyclerView listCategories = ViewBindings.findChildViewById(rootView, id);
            if (listCategories == null) {
                break missingId;
            }

            id = R.id.tvFree;
            TextView tvFree = ViewBindings.findChildViewById(rootView, id);
            if (tvFree == null) {
                break missingId;
            }

            id = R.id.tvMoreCount;
            TextView tvMoreCount = ViewBindings.findChildViewById(rootView, id);
            if (tvMoreCount == null) {
                break missingId;
            }

            id = R.id.tvMoreText;
            TextView tvMoreText = ViewBindings.findChildViewById(rootView, id);
            if (tvMoreText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tvTotalFree;
            TextView tvTotalFree = ViewBindings.findChildViewById(rootView, id);
            if (tvTotalFree == null) {
                break missingId;
            }

            id = R.id.viewCategories;
            LinearLayout viewCategories = ViewBindings.findChildViewById(rootView, id);
            if (viewCategories == null) {
                break missingId;
            }

            id = R.id.viewContent;
            ConstraintLayout viewContent = ViewBindings.findChildViewById(rootView, id);
            if (viewContent == null) {
                break missingId;
            }

            id = R.id.viewMore;
            LinearLayout viewMore = ViewBindings.findChildViewById(rootView, id);
            if (viewMore == null) {
                break missingId;
            }

            id = R.id.viewPlaceholder;
            ConstraintLayout viewPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (viewPlaceholder == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all twelve lookups succeed; a root
            // of another type throws ClassCastException here.
            return new SmartBudgetWidgetBinding((ConstraintLayout) rootView, chart, ivBoat,
                    listCategories, tvFree, tvMoreCount, tvMoreText, tvTitle, tvTotalFree,
                    viewCategories, viewContent, viewMore, viewPlaceholder);
        }
        // Only the first gap is reported. For example, if tvTitle and viewMore are both missing,
        // the break happens at tvTitle, and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
