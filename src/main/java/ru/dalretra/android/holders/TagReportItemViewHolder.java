/*
 * Binds a report row: title, detail, sum, percentage, the rate views from RateViewHolder, and a
 * pie drawn over a fixed gray background ring.
 */
package ru.dalretra.android.holders;

import android.graphics.Color;
import android.view.View;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.PieView;
import ru.dalretra.android.widget.TextView;

public class TagReportItemViewHolder extends RateViewHolder
{
    public TextView percentLabel;
    public TextView titleLabel;
    public TextView detailTextLabel;
    public TextView valueLabel;
    public View percentContainer;
    public PieView pieView;

    @Override
    protected void fillFields()
    {
        percentLabel = (TextView)view.findViewById(R.id.percent_label);
        titleLabel = (TextView)view.findViewById(R.id.text_label);
        detailTextLabel = (TextView)view.findViewById(R.id.detail_text_label);
        valueLabel = (TextView)view.findViewById(R.id.sum_label);
        rateView = view.findViewById(R.id.rate);
        overView = view.findViewById(R.id.over_rate);
        progressView = view.findViewById(R.id.progress_line);
        percentContainer = view.findViewById(R.id.percent_container);
        pieView = (PieView)view.findViewById(R.id.pie_view);
        // The background pie is set up once here and not kept in a field; after this only pieView
        // changes.
        PieView mBackPieView = (PieView)view.findViewById(R.id.back_pie_view);
        mBackPieView.setStartAngle(0d);
        mBackPieView.setEndAngle(6.282185307179586);
        mBackPieView.setOuterRadius(1f, false);
        mBackPieView.setInnerRadius(ZenUtils.applyDimension(3), true, true);
        mBackPieView.setColor(Color.rgb(224, 224, 224));
    }

    @Override
    protected int getLayout()
    {
        return R.layout.report_list_item;
    }

    public void setPercent(double percent)
    {
        // values up to 1% keep one decimal digit, but never show less than 0.1
        double rounded = (percent > 1? Math.round(percent):
            Math.max(Math.round(10 * percent) / 10d, .1));
        // Worked values: 37.6 rounds to 38 and shows "38". 0.56 becomes 0.6, so f = 6 and the
        // label is "0" plus the separator plus "6". 0.04, zero and negative values are raised to
        // 0.1 and show "0" plus the separator plus "1". Both 1 and 0.96 become 1.0 and show as "1"
        // with no decimal.
        int percentInt = (int)rounded;
        String buffer = String.valueOf(percentInt);
        if (rounded < 1)
        {
            int f = (int)(Math.round(rounded * 10) -
                Math.floor(rounded) * 10);
            buffer += (ZenUtils.DECIMAL_SEPARATOR + String.valueOf(f));
        }
        percentLabel.setText(buffer);
    }
}
