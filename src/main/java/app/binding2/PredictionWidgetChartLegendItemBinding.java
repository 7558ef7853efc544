/*
 * Binds the view_prediction_widget_chart_legend_item layout, which is inflated straight into a
 * required parent that then serves as root. bind checks tagSum and then tagTitle and throws a
 * NullPointerException naming the first one missing.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;


public final class PredictionWidgetChartLegendItemBinding {
    /**
     * The parent given to inflate, or whatever view was passed to bind, kept uncast.
     */
    private final View root;

    public final TextView tagSum;

    public final TextView tagTitle;

    private PredictionWidgetChartLegendItemBinding(View root, TextView tagSum, TextView tagTitle) {
        this.root = root;
        this.tagSum = tagSum;
        this.tagTitle = tagTitle;
    }

    public static PredictionWidgetChartLegendItemBinding bind(View rootView) {
        int id;
        id = R.id.tagSum;
        TextView tagSum = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tagSum != null) {
            id = R.id.tagTitle;
            TextView tagTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tagTitle != null) {
                return new PredictionWidgetChartLegendItemBinding(rootView, tagSum, tagTitle);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * A null root is refused with a NullPointerException before inflating; otherwise the layout is
     * added to root, and bind searches root for the two text views.
     */
    public static PredictionWidgetChartLegendItemBinding inflate(LayoutInflater inflater,
            ViewGroup root) {
        if (root == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.view_prediction_widget_chart_legend_item, root);
        return bind(root);
    }
}
