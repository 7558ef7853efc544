/*
 * Binds the view_prediction_widget_bar_chart layout, whose views are inflated directly into a
 * caller-supplied parent rather than under a root of their own. inflate fills the parent and then
 * calls bind on that parent. bind searches it for five bar views, three Guidelines, four legend
 * items and two text views, fourteen ids in all, checked in a fixed order. It throws a
 * NullPointerException naming the first one missing. The stored root is the parent itself, kept as
 * a plain View.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Guideline;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.prediction.PredictionBarChartLegendItem;
import ru.dalretra.android.widget.TextView;


public final class PredictionWidgetBarChartBinding {
    /**
     * Holds whatever view bind received, with no cast; when the binding is created through
     * inflate, this is the parent passed in.
     */
    private final View root;

    /**
     * The five bar views are bound as plain Views, so any view type with these ids is accepted.
     */
    public final View bar0;

    public final View bar1;

    public final View bar2;

    public final View bar3;

    public final View bar4;

    /**
     * The Guidelines are fetched and kept like the other views, and bind fails if any of the three
     * is absent.
     */
    public final Guideline guideline1;

    public final Guideline guideline2;

    public final Guideline guideline3;

    /**
     * The legend items are PredictionBarChartLegendItem views; the cast throws ClassCastException
     * if a view with one of these ids has another type.
     */
    public final PredictionBarChartLegendItem legendItem1;

    public final PredictionBarChartLegendItem legendItem2;

    public final PredictionBarChartLegendItem legendItem3;

    public final PredictionBarChartLegendItem legendItem4;

    public final TextView chartTitle;

    public final TextView hint;

    private PredictionWidgetBarChartBinding(View root, View bar0, View bar1, View bar2, View bar3,
            View bar4, Guideline guideline1, Guideline guideline2, Guideline guideline3,
            PredictionBarChartLegendItem legendItem1, PredictionBarChartLegendItem legendItem2,
            PredictionBarChartLegendItem legendItem3, PredictionBarChartLegendItem legendItem4,
            TextView chartTitle, TextView hint) {
        this.root = root;
        this.bar0 = bar0;
        this.bar1 = bar1;
        this.bar2 = bar2;
        this.bar3 = bar3;
        this.bar4 = bar4;
        this.guideline1 = guideline1;
        this.guideline2 = guideline2;
        this.guideline3 = guideline3;
        this.legendItem1 = legendItem1;
        this.legendItem2 = legendItem2;
        this.legendItem3 = legendItem3;
        this.legendItem4 = legendItem4;
        this.chartTitle = chartTitle;
        this.hint = hint;
    }

    /**
     * Checks the ids in this order: bar0 to bar4, guideline1 to guideline3, legendItem1 to
     * legendItem4, tvChartTitle, tvHint. Each lookup sits inside the success branch of the one
     * before; for example, if bar3 and tvHint are both missing, the lookups stop at bar3 and the
     * message names bar3.
     */
    public static PredictionWidgetBarChartBinding bind(View rootView) {
        int id;
        id = R.id.bar0;
        View bar0 = ViewBindings.findChildViewById(rootView, id);
        if (bar0 != null) {
            id = R.id.bar1;
            View bar1 = ViewBindings.findChildViewById(rootView, id);
            if (bar1 != null) {
                id = R.id.bar2;
                View bar2 = ViewBindings.findChildViewById(rootView, id);
                if (bar2 != null) {
                    id = R.id.bar3;
                    View bar3 = ViewBindings.findChildViewById(rootView, id);
                    if (bar3 != null) {
                        id = R.id.bar4;
                        View bar4 = ViewBindings.findChildViewById(rootView, id);
                        if (bar4 != null) {
                            id = R.id.guideline1;
                            Guideline guideline1 = (Guideline) ViewBindings.findChildViewById(rootView, id);
                            if (guideline1 != null) {
                                id = R.id.guideline2;
                                Guideline guideline2 = (Guideline) ViewBindings.findChildViewById(rootView, id);
                                if (guideline2 != null) {
                                    id = R.id.guideline3;
                                    Guideline guideline3 = (Guideline) ViewBindings.findChildViewById(rootView, id);
                                    if (guideline3 != null) {
                                        id = R.id.legendItem1;
                                        PredictionBarChartLegendItem legendItem1 = (PredictionBarChartLegendItem) ViewBindings.findChildViewById(rootView, id);
                                        if (legendItem1 != null) {
                                            id = R.id.legendItem2;
                                            PredictionBarChartLegendItem legendItem2 = (PredictionBarChartLegendItem) ViewBindings.findChildViewById(rootView, id);
                                            if (legendItem2 != null) {
                                                id = R.id.legendItem3;
                                                PredictionBarChartLegendItem legendItem3 = (PredictionBarChartLegendItem) ViewBindings.findChildViewById(rootView, id);
                                                if (legendItem3 != null) {
                                                    id = R.id.legendItem4;
                                                    PredictionBarChartLegendItem legendItem4 = (PredictionBarChartLegendItem) ViewBindings.findChildViewById(rootView, id);
                                                    if (legendItem4 != null) {
                                                        id = R.id.tvChartTitle;
                                                        TextView chartTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (chartTitle != null) {
                                                            id = R.id.tvHint;
                                                            TextView hint = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                            if (hint != null) {
                                                                return new PredictionWidgetBarChartBinding(rootView, bar0, bar1, bar2, bar3, bar4, guideline1, guideline2, guideline3, legendItem1, legendItem2, legendItem3, legendItem4, chartTitle, hint);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the failed lookup's id here, since it is reassigned only just before each
        // lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Two-argument LayoutInflater.inflate attaches the inflated content to root, so the children
     * end up inside root. bind is then run on root, and the return value of inflate is ignored. A
     * null root is rejected up front with a NullPointerException carrying the message parent.
     */
    public static PredictionWidgetBarChartBinding inflate(LayoutInflater inflater, ViewGroup root) {
        if (root == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.view_prediction_widget_bar_chart, root);
        return bind(root);
    }
}
