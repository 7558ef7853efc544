/*
 * Lays out one child view per bubble in a circle packing sized by each bubble's value. onToggled
 * fetches bubbles from the adapter; packing two or more runs on a shared worker thread through
 * LayoutTask, which calls computeBubbles. That method renders a small d3 page in an off-screen
 * WebView and blocks until the page sends the circles back through JsBridge; they are then rotated
 * and scaled to the area. LayoutCallback hands them to relayoutViews, which binds, measures and
 * positions pooled child views.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

import app.viewholder.BaseViewHolder2;
import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.ValueConsumer;
import ru.dalretra.android.support.ValueHolder;
import ru.dalretra.android.support.ZenUtils;

public class BubbleChart extends ViewGroup implements OnToggleListener {

	/**
	 * Adapter bubbles carry viewType, id and value. Laid-out copies also point to their adapter
	 * bubble through source and hold a center and radius relative to the padded area.
	 */
	public static class Bubble {
		public int viewType;
		public Object id;
		public double value;
		private Bubble source;
		private double x, y, radius;
	}

	private class JsBridge {
		@JavascriptInterface
		public void onData(String data) {
			if (pendingCallbacks.size() > 0) {
				ValueConsumer<String> consumer = (ValueConsumer<String>) pendingCallbacks.remove(0);
				consumer.accept(data);
			}
		}
	}

	public static abstract class ViewHolder extends BaseViewHolder2 {
		private int viewType;
	}

	public interface BubbleAdapter {
		Bubble[] getBubbles(BubbleChart view);
		ViewHolder createViewHolder(BubbleChart view, int viewType);
		void bindViewHolder(BubbleChart view, ViewHolder holder, int position, Bubble data);
	}

	private SparseArray recycledViews = new SparseArray();
	private int itemsMargin;
	Bubble[] bubbles;
    Bubble[] laidOutBubbles;
    BubbleAdapter adapter;
	private WebView webView;
	/**
	 * Filled by the worker thread and drained by the bridge thread, hence the synchronized list.
	 */
	private final List pendingCallbacks = Collections.synchronizedList(new ArrayList());
	private final JsBridge jsBridge = new JsBridge();

	private static HandlerThread workerThread;
	private static Handler workerHandler;

	/**
	 * One lazily started thread serves every chart; synchronized so concurrent first calls create
	 * it once.
	 */
	private static synchronized Handler getWorkerHandler() {
		if (workerThread == null) {
			workerThread = new HandlerThread("ru.dalretra.android.bubbleChartThread"); //$NON-NLS-1$
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper());
		}
		return workerHandler;
	}

	public BubbleChart(Context context) {
		super(context);
		itemsMargin = ZenUtils.dpToPx(0.0f);
		init(null, 0);
	}

	// Rotates the packed bubbles to the angle that fits the area best, then scales and centers them
	private void rotateToFit(Bubble[] bubbles, int width, int height) {
		double angle = 0;
		double delta = 0;
		double aspect = (double) height / width;
		for (int k = 0; k < 90; k++) {
			double a = Math.toRadians(k);
			double minX = Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			for (Bubble bubble : bubbles) {
				double px = bubble.x * Math.cos(a) - bubble.y * Math.sin(a);
				double py = bubble.x * Math.sin(a) + bubble.y * Math.cos(a);
				minX = Math.min(minX, px - bubble.radius);
				maxX = Math.max(maxX, px + bubble.radius);
				minY = Math.min(minY, py - bubble.radius);
				maxY = Math.max(maxY, py + bubble.radius);
			}
			// ya is the box's height-to-width ratio; a ratio above the area's aspect is folded to
			// aspect^2 / ya, so the score peaks at aspect. With aspect 0.5, ratios 0.4 and 0.625
			// both score 0.4, while 0.5 scores 0.5.
			double ya = (maxY - minY) / (maxX - minX);
			if (ya > aspect) {
				ya = aspect * aspect / ya;
			}
			if (delta < ya) {
				delta = ya;
				angle = a;
			}
			// The swapped ratio scores the same packing turned a further 90 degrees, so the search
			// covers 0 to 179 degrees.
			ya = (maxX - minX) / (maxY - minY);
			if (ya > aspect) {
				ya = aspect * aspect / ya;
			}
			if (delta < ya) {
				delta = ya;
				angle = a + Math.PI / 2;
			}
		}
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (Bubble bubble : bubbles) {
			double px = bubble.x * Math.cos(angle) - bubble.y * Math.sin(angle);
			double py = bubble.x * Math.sin(angle) + bubble.y * Math.cos(angle);
			minX = Math.min(minX, px - bubble.radius);
			maxX = Math.max(maxX, px + bubble.radius);
			minY = Math.min(minY, py - bubble.radius);
			maxY = Math.max(maxY, py + bubble.radius);
			bubble.x = px;
			bubble.y = py;
		}
		double ya = (maxY - minY) / (maxX - minX);
		// A box relatively taller than the area is scaled to the area's height, otherwise to its
		// width, so the whole packing fits; the box center then moves to the area center.
		boolean fitByHeight = ya > aspect;
		double scale = fitByHeight ? ((double) height / (maxY - minY)) : ((double) width / (maxX - minX));
		for (Bubble bubble : bubbles) {
			bubble.x = width / 2.0 + (bubble.x - (maxX + minX) / 2) * scale;
			bubble.y = height / 2.0 + (bubble.y - (maxY + minY) / 2) * scale;
			bubble.radius = bubble.radius * scale;
		}
	}

	private Bubble[] singleBubble(Bubble[] data, int width, int height) {
		Bubble bubble = new Bubble();
		bubble.source = data[0].source != null ? data[0].source : data[0];
		bubble.viewType = bubble.source.viewType;
		// Integer division: a 301 x 200 area gives center (150, 100) and radius 100.
		bubble.x = width / 2;
		bubble.y = height / 2;
		bubble.radius =  Math.min(width, height) / 2;
		return new Bubble[] { bubble };
	}

	final void relayoutViews() {
		SparseArray reusableViews = new SparseArray();
		// Children are detached from last to first so the remaining indices stay valid; their
		// holders go into a pool used only for this pass.
		for (int k = getChildCount() - 1; k >= 0; k--) {
			View child = getChildAt(k);
			ViewHolder holder = (ViewHolder) child.getTag(R.string.view_holder);
			detachViewFromParent(k);
			recycleView(reusableViews, holder);
		}
		if (laidOutBubbles != null) {
			for (int i = 0; i < laidOutBubbles.length; i++) {
				Bubble bubble = laidOutBubbles[i];
                boolean viewReused = true;
				// A holder detached in this pass is reattached. One from the long-lived pool was
				// fully removed earlier, so it is added again. A new holder is created only when
				// both pools lack the type.
				ViewHolder holder = takeRecycled(reusableViews, bubble.viewType);
				if (holder == null) {
                    viewReused = false;
					holder = takeRecycled(recycledViews, bubble.viewType);
				}
				if (holder == null) {
					holder = adapter.createViewHolder(this, bubble.viewType);
					holder.viewType = bubble.viewType;
				}
				adapter.bindViewHolder(this, holder, i, bubble.source);
				if (!viewReused) {
					addView(holder.getView());
				} else {
					// Each earlier bubble put exactly one view back, so index i is the end of the
					// child list.
					attachViewToParent(holder.getView(), i, holder.getView().getLayoutParams());
				}
				// A bubble at (150, 100) with radius 50 and 10 px padding is laid out from (110,
				// 60) to (210, 160).
				int x = (int) (bubble.x - bubble.radius) + getPaddingLeft();
				int y = (int) (bubble.y - bubble.radius) + getPaddingTop();
				holder.getView().measure(MeasureSpec.makeMeasureSpec((int) bubble.radius * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) bubble.radius * 2, MeasureSpec.EXACTLY));
				holder.getView().layout(x, y, x + (int) bubble.radius * 2, y + (int) bubble.radius * 2);
			}
		}
		// Holders not reused in this pass are removed for good and kept in the long-lived pool for
		// later passes.
		for (int i = 0; i < reusableViews.size(); i++) {
			ArrayList recycled = (ArrayList) reusableViews.get(reusableViews.keyAt(i));
			for (Iterator iter = recycled.iterator(); iter.hasNext(); ) {
				ViewHolder holder = (ViewHolder) iter.next();
				removeDetachedView(holder.getView(), false);
				recycleView(recycledViews, holder);
			}
		}
		invalidate();
	}

	private void layoutBubbles(int width, int height) {
		// Zero size, no bubbles or no adapter clears the views, and one bubble is placed
		// synchronously. Otherwise size, margin, bubbles and adapter are captured so
		// LayoutCallback can tell whether the result is still wanted.
		if (width == 0 || height == 0 || bubbles == null || adapter == null) {
			laidOutBubbles = null;
			relayoutViews();
		} else if (bubbles.length == 1) {
			laidOutBubbles = singleBubble(bubbles, width, height);
			relayoutViews();
		} else {
			final int w = width;
			final int h = height;
			final int margin = itemsMargin;
			final Bubble[] theBubbles = bubbles;
			final BubbleAdapter theAdapter = adapter;
			getWorkerHandler().post(new LayoutTask(this, theBubbles, w, h, margin, theAdapter));
		}
	}

	private static ViewHolder takeRecycled(SparseArray recycledViews, int viewType) {
		ArrayList reusables = recycledViews != null ? (ArrayList) recycledViews.get(viewType) : null;
		if (reusables == null || reusables.size() == 0) {
			return null;
		}
		// Takes from the end of the list, so the most recently recycled holder is reused first.
		return (ViewHolder) reusables.remove(reusables.size() - 1);
	}

	private static void recycleView(SparseArray recycledViews, ViewHolder holder) {
		ArrayList reusables = (ArrayList) recycledViews.get(holder.viewType);
		if (reusables == null) {
			reusables = new ArrayList();
			recycledViews.put(holder.viewType, reusables);
		}
		reusables.add(holder);
	}

	@Override
	public void onToggled(boolean isChecked) {
		// Bubbles are fetched anew from the adapter on each toggle; setAdapter alone loads
		// nothing.
		this.bubbles = adapter != null ? adapter.getBubbles(this) : null;
		if (bubbles != null && bubbles.length > 0) {
			if (bubbles[0].source != null) {
				// bubbles that already carry a layout are shown as they are
				laidOutBubbles = bubbles;
				relayoutViews();
			} else {
				int width = getWidth() - getPaddingLeft() - getPaddingRight();
				int height = getHeight() - getPaddingTop() - getPaddingBottom();
				layoutBubbles(width, height);
			}
		} else {
			laidOutBubbles = null;
			bubbles = null;
			relayoutViews();
		}
	}

	public BubbleAdapter getAdapter() {
		return adapter;
	}

	public Bubble[] computeBubbles(Bubble[] data, int width, int height, int margin) {
		if (data.length == 1) {
			return singleBubble(data, width, height);
		}
		// Blocks the calling thread until the page answers, which is why LayoutTask runs it on the
		// worker thread. The consumer is queued before the page loads, so it is already waiting
		// when the script calls back.
		final CountDownLatch latch = new CountDownLatch(1);
		final ValueHolder sync = new ValueHolder();
		final ValueConsumer<String> consumer = new ValueConsumer<String>() {
			@Override
			public void accept(String result) {
				sync.value = result;
				latch.countDown();
			}
		};
		pendingCallbacks.add(consumer);
		try {
			JSONArray bubbles = new JSONArray();
			for (Bubble currentBubble : data) {
				// Uses the adapter bubble, so already laid-out input is packed by its original id
				// and value.
				Bubble source = currentBubble.source != null ? currentBubble.source : currentBubble;
				JSONObject obj = new JSONObject();
				obj.put("id", source.id.toString()); //$NON-NLS-1$
				obj.put("value", source.value); //$NON-NLS-1$
				bubbles.put(obj);
			}
			// The pack layout with sort(null) keeps input order, so the k-th circle returned
			// matches data[k]. It packs into a square of the smaller side, and rotateToFit fits
			// that to the real area.
			final String html = String.format(Locale.US, "<!DOCTYPE html>\n" + //$NON-NLS-1$
					"<meta charset=\"utf-8\">\n" + //$NON-NLS-1$
					"<body>\n" + //$NON-NLS-1$
					"<script src=\"d3.v3.min.js\"></script>\n" + //$NON-NLS-1$
					"<script>\n" + //$NON-NLS-1$
					"   var bubble = d3.layout.pack()" + //$NON-NLS-1$
					"       .sort(null)" + //$NON-NLS-1$
					"       .size([%d, %d])" + //$NON-NLS-1$
					"       .padding(%d);\n" + //$NON-NLS-1$
					"   var data = bubble" + //$NON-NLS-1$
					"       .nodes({\"children\": %s})" + //$NON-NLS-1$
					"       .filter(function(d) { return !d.children; });\n" + //$NON-NLS-1$
					"   var items = [];\n" + //$NON-NLS-1$
					"   for (var i = 0; i < data.length; i++) {" + //$NON-NLS-1$
					"       items.push({" + //$NON-NLS-1$
					"           x: data[i].x," + //$NON-NLS-1$
					"           y: data[i].y," + //$NON-NLS-1$
					"           r: data[i].r" + //$NON-NLS-1$
					"       });" + //$NON-NLS-1$
					"   }\n" + //$NON-NLS-1$
					"   android.onData(JSON.stringify(items));\n" + //$NON-NLS-1$
					"</script>\n" + //$NON-NLS-1$
					"</body>", Math.min(width, height), Math.min(width, height), margin, bubbles.toString()); //$NON-NLS-1$
			DalreTra.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView == null) {
						webView = new WebView(getContext());
						webView.getSettings().setJavaScriptEnabled(true);
						webView.addJavascriptInterface(jsBridge, "android"); //$NON-NLS-1$
					}
					// The asset base URL lets the page load d3.v3.min.js from the app's html
					// assets folder.
					webView.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "utf-8", null); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
			latch.await();
			Bubble[] result = new Bubble[data.length];
			JSONArray array = new JSONArray((String) sync.value);
			for (int k = 0; k < array.length(); k++) {
				JSONObject bubbleObj = (JSONObject) array.get(k);
				Bubble bubble = new Bubble();
				bubble.source = data[k].source != null ? data[k].source : data[k];
				bubble.viewType = bubble.source.viewType;
				bubble.x = bubbleObj.getDouble("x"); //$NON-NLS-1$
				bubble.y = bubbleObj.getDouble("y"); //$NON-NLS-1$
				bubble.radius = bubbleObj.getDouble("r"); //$NON-NLS-1$
				result[k] = bubble;
			}
			rotateToFit(result, width, height);
			return result;
		} catch (Exception ex) {
			DalreTra.reportError(ex);
			pendingCallbacks.remove(consumer);
			return null;
		}
	}

	protected void init(AttributeSet attrs, int defStyle) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches inside a child's circle, widened by half the margin, are left to the child.
		// Anywhere else, including a child's corners outside its circle, the chart intercepts.
		if (getChildCount() > 0) {
			float x = ev.getX();
			float y = ev.getY();
			for (int k = 0; k < getChildCount(); k++) {
				View child = getChildAt(k);
				ViewHolder holder = (ViewHolder) child.getTag(R.string.view_holder);
				if (holder.getView().getLeft() <= x && x <= holder.getView().getRight() && holder.getView().getTop() <= y && y <= holder.getView().getBottom()) {
					float radius = Math.min(holder.getView().getWidth(), holder.getView().getHeight()) / 2.0f + itemsMargin / 2.0f;
					float centerX = holder.getView().getLeft() + holder.getView().getWidth() / 2.0f;
					float centerY = holder.getView().getTop() + holder.getView().getHeight() / 2.0f;
					float distX = x - centerX;
					float distY = y - centerY;
					if (distX * distX + distY * distY < radius * radius) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only a change of size or position repacks; children are positioned by relayoutViews, not
		// here.
		if (changed) {
			int width = r - l - getPaddingLeft() - getPaddingRight();
			int height = b - t - getPaddingTop() - getPaddingBottom();
			layoutBubbles(width, height);
		}
	}

	public void setAdapter(BubbleAdapter adapter) {
		this.adapter = adapter;
	}

	public void setItemsMargin(int itemsMargin) {
		if (this.itemsMargin != itemsMargin) {
			this.itemsMargin = itemsMargin;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			layoutBubbles(width, height);
		}
	}

}
