/*
 * Binds the money flow layout: income and outcome flow charts, a month view, left and right arrow
 * images, and a no-data text. inflate attaches the layout to a required parent and passes that
 * parent to bind, so the binding's root is the caller's group rather than a new view. bind
 * resolves all six views in a fixed order and throws NullPointerException naming the first absent
 * ID. Nothing here sets data or listeners; callers do that through the public fields.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.charts.RiverFlowChart;
import ru.dalretra.android.presentation.view.moneyflow.MoneyFlowMonthView;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public final class MoneyFlowBinding {
    private final View rootView;

    public final RiverFlowChart incomeChart;

    public final ImageView moveLeftImage;

    public final ImageView moveRightImage;

    public final RiverFlowChart outcomeChart;

    public final TextView noDataText;

    public final MoneyFlowMonthView monthView;

    private MoneyFlowBinding(View rootView, RiverFlowChart incomeChart, ImageView moveLeftImage,
            ImageView moveRightImage, RiverFlowChart outcomeChart, TextView noDataText,
            MoneyFlowMonthView monthView) {
        this.rootView = rootView;
        this.incomeChart = incomeChart;
        this.moveLeftImage = moveLeftImage;
        this.moveRightImage = moveRightImage;
        this.outcomeChart = outcomeChart;
        this.noDataText = noDataText;
        this.monthView = monthView;
    }

    /**
     * Each lookup is nested inside the previous success, so id ends up holding exactly the first
     * missing ID. For example, if incomeChart and ivMoveToLeft are found but ivMoveToRight is not,
     * the else at that level sets id to R.id.ivMoveToRight, and outcomeChart, tvNoData and
     * viewMonth are never searched.
     */
    public static MoneyFlowBinding bind(View rootView) {
        int id;
        RiverFlowChart incomeChart = (RiverFlowChart) ViewBindings.findChildViewById(rootView, R.id.incomeChart);
        if (incomeChart != null) {
            ImageView moveLeftImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivMoveToLeft);
            if (moveLeftImage != null) {
                ImageView moveRightImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivMoveToRight);
                if (moveRightImage != null) {
                    RiverFlowChart outcomeChart = (RiverFlowChart) ViewBindings.findChildViewById(rootView, R.id.outcomeChart);
                    if (outcomeChart != null) {
                        TextView noDataText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvNoData);
                        if (noDataText != null) {
                            MoneyFlowMonthView monthView = (MoneyFlowMonthView) ViewBindings.findChildViewById(rootView, R.id.viewMonth);
                            if (monthView != null) {
                                return new MoneyFlowBinding(rootView, incomeChart, moveLeftImage, moveRightImage,
                                    outcomeChart, noDataText, monthView);
                            }
                            id = R.id.viewMonth;
                        } else {
                            id = R.id.tvNoData;
                        }
                    } else {
                        id = R.id.outcomeChart;
                    }
                } else {
                    id = R.id.ivMoveToRight;
                }
            } else {
                id = R.id.ivMoveToLeft;
            }
        } else {
            id = R.id.incomeChart;
        }
        // getResourceName turns the numeric ID into its full resource name for the message. The
        // throw is reached only after exactly one else branch has assigned id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * root must be non-null because the layout is inflated into it. A null root fails at once with
     * the message "parent", before any inflation.
     */
    public static MoneyFlowBinding inflate(LayoutInflater inflater, ViewGroup root) {
        if (root == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.view_money_flow, root);
        return bind(root);
    }
}
