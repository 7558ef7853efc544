/*
 * Plain bubble data read by BubbleChartItemViewHolder: tag id, fill color, name and subtitle.
 */
package ru.dalretra.android.presentation.view.tagreport;

import ru.dalretra.android.widget.BubbleChart;

public class TagReportItem extends BubbleChart.Bubble {
	public String tagId;
	public int color;
	public String name;
	public String subtitle;
}
