/*
 * Binds the debt details header layout, which is inflated into a parent the caller supplies rather
 * than created as a root of its own. inflate attaches the layout to that parent and then hands the
 * same parent to bind. bind finds the date, sum, tag title and icon views among the parent's
 * descendants and throws NullPointerException on the first one it cannot find.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public final class DebtDetailsHeaderBinding {
    /**
     * This is the view passed to bind. After inflate it is the caller's parent group, not the
     * layout's top view.
     */
    private final View rootView;

    public final TextView dateText;

    public final TextView sumText;

    public final TextView tagTitleText;

    public final ImageView iconImage;

    private DebtDetailsHeaderBinding(View rootView, TextView dateText, TextView sumText, TextView tagTitleText,
            ImageView iconImage) {
        this.rootView = rootView;
        this.dateText = dateText;
        this.sumText = sumText;
        this.tagTitleText = tagTitleText;
        this.iconImage = iconImage;
    }

    /**
     * The lookups run in a fixed order, and the first missing view decides the error. With tvDate
     * and tvSum both absent, the outer check fails, id becomes R.id.tvDate, and only that name is
     * reported.
     */
    public static DebtDetailsHeaderBinding bind(View rootView) {
        int id;
        TextView dateText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvDate);
        if (dateText != null) {
            TextView sumText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvSum);
            if (sumText != null) {
                TextView tagTitleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTagTitle);
                if (tagTitleText != null) {
                    ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.viewIcon);
                    if (iconImage != null) {
                        return new DebtDetailsHeaderBinding(rootView, dateText, sumText, tagTitleText, iconImage);
                    }
                    id = R.id.viewIcon;
                } else {
                    id = R.id.tvTagTitle;
                }
            } else {
                id = R.id.tvSum;
            }
        } else {
            id = R.id.tvDate;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static DebtDetailsHeaderBinding inflate(LayoutInflater inflater, ViewGroup root) {
        if (root == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null root, this two-argument inflate attaches the content to root and returns
        // root. That is why bind is called on root.
        inflater.inflate(R.layout.view_debt_details_header, root);
        return bind(root);
    }
}
