/*
 * Binds a title layout with a title text, a sum text and an expand image inside a
 * ConstraintLayout, inflated into a required parent. inflate attaches the content to that parent,
 * and bind searches it for the four views, throwing NullPointerException naming the first ID not
 * found.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public final class TitleBinding {
    private final View rootView;

    public final ImageView expandImage;

    public final TextView sumText;

    public final TextView titleText;

    /**
     * This field maps to R.id.vTitle, so a missing title container is reported under vTitle, not
     * titleLayout.
     */
    public final ConstraintLayout titleLayout;

    private TitleBinding(View rootView, ImageView expandImage, TextView sumText, TextView titleText, ConstraintLayout titleLayout) {
        this.rootView = rootView;
        this.expandImage = expandImage;
        this.sumText = sumText;
        this.titleText = titleText;
        this.titleLayout = titleLayout;
    }

    /**
     * The order is ivExpand, tvSum, tvTitle, vTitle. With only vTitle absent, the three outer
     * checks pass, the innermost if fails, and id is set to R.id.vTitle.
     */
    public static TitleBinding bind(View rootView) {
        int id;
        ImageView expandImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivExpand);
        if (expandImage != null) {
            TextView sumText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvSum);
            if (sumText != null) {
                TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTitle);
                if (titleText != null) {
                    ConstraintLayout titleLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.vTitle);
                    if (titleLayout != null) {
                        return new TitleBinding(rootView, expandImage, sumText, titleText, titleLayout);
                    }
                    id = R.id.vTitle;
                } else {
                    id = R.id.tvTitle;
                }
            } else {
                id = R.id.tvSum;
            }
        } else {
            id = R.id.ivExpand;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static TitleBinding inflate(LayoutInflater inflater, ViewGroup root) {
        if (root == null) {
            throw new NullPointerException("parent");
        }
        // The returned view is root itself and is ignored. bind(root) finds the views because they
        // are now among root's descendants.
        inflater.inflate(R.layout.view_title, root);
        return bind(root);
    }
}
