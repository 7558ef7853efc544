/*
 * Worker-thread job that packs a snapshot of a chart's bubbles for a fixed size and margin. It
 * then posts the result through LayoutCallback, which uses the snapshot to detect stale results.
 */
package ru.dalretra.android.widget;

import ru.dalretra.android.DalreTra;

class LayoutTask implements Runnable {
	final BubbleChart chart;
	final BubbleChart.Bubble[] bubbles;
	final int width;
	final int height;
	final int margin;
	final BubbleChart.BubbleAdapter adapter;

	LayoutTask(
			BubbleChart chart,
			BubbleChart.Bubble[] bubbles,
			int width,
			int height,
			int margin,
			BubbleChart.BubbleAdapter adapter) {
		this.chart = chart;
		this.bubbles = bubbles;
		this.width = width;
		this.height = height;
		this.margin = margin;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		final BubbleChart.Bubble[] bubbles = chart.computeBubbles(this.bubbles, width, height, margin);
		DalreTra.runOnUiThread(new LayoutCallback(this, bubbles));
	}
}
