/*
 * Chart bubble that also carries its source report and its palette color.
 */
package ru.dalretra.android.suggest.report;

import ru.dalretra.android.widget.BubbleChart;

public class BubbleChartItem extends BubbleChart.Bubble {
    public Report report;
    public int color;
}
