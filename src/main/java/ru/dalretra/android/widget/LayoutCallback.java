/*
 * Applies a background packing on the UI thread only if the chart keeps the same adapter and
 * either the same bubble array or no shown layout.
 */
package ru.dalretra.android.widget;

class LayoutCallback implements Runnable {

	final LayoutTask task;
	final BubbleChart.Bubble[] bubbles;

	LayoutCallback(LayoutTask task, BubbleChart.Bubble[] bubbles) {
		this.task = task;
		this.bubbles = bubbles;
	}

	@Override
	public void run() {
		if (task.chart.adapter == task.adapter && (task.chart.bubbles == task.bubbles || task.chart.laidOutBubbles == null)) {
			task.chart.laidOutBubbles = bubbles;
			task.chart.relayoutViews();
		}
	}

}
