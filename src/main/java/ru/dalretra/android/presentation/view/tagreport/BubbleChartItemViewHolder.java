/*
 * Draws one tag as a filled circle in a BubbleChart, with an icon, a subtitle and the name fitted
 * inside it. bind copies the model into holder fields and raises needsLayout. The anonymous View
 * from createView reads those same fields, computes label positions in onLayout (and in onDraw
 * when the flag is set), then paints. The layout first tries to fit icon, name and subtitle
 * together, then drops elements, measuring the circle's horizontal chord at each text band. A
 * missing model or name draws only a no-data label, with no circle.
 */
package ru.dalretra.android.presentation.view.tagreport;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.widget.BubbleChart;

public class BubbleChartItemViewHolder extends BubbleChart.ViewHolder {
	/**
	 * These sizes are computed once, at class load. Stored label positions are top edges, and
	 * drawing adds these text sizes to reach the baseline.
	 */
	private static final int primaryTextSize = ZenUtils.dpToPx(14.0F);
	private static final int iconGap = ZenUtils.dpToPx(4.0F);
	private static final int secondaryTextSize = ZenUtils.dpToPx(14.0F);
	private static final int lineGap = ZenUtils.dpToPx(3.0F);
	private static final int labelColor = ZenUtils.getResourceColor(R.color.white);
	private static final int defaultIconColor = ZenUtils.getResourceColor(R.color.icon_primary);

	private String name;
	private String subtitle;
	private Drawable icon;
	private int iconWidth;
	private int iconHeight;

	private TagReportItem item;
	private boolean needsLayout;

	public void bind(TagReportItem model) {
		// A null model, or a model without a name, shows the no-data string as the name, with no
		// icon or subtitle.
		if (model == null || model.name == null) {
			icon = null;
			subtitle = null;
			name = ZenUtils.getString2(R.string.report_noData);
		} else {
			Integer iconResId = Tag.getIconResId(model.tagId);
			// When no drawable is found, iconWidth and iconHeight keep their earlier values; they
			// are read only while icon is non-null.
			Drawable result = iconResId == null ? null : ContextCompat.getDrawable(context, iconResId);
			if (result == null) {
				icon = null;
			} else {
				icon = result;
				iconWidth = result.getIntrinsicWidth();
				iconHeight = result.getIntrinsicHeight();
			}
			subtitle = model.subtitle;
			name = model.name;
		}
		// Raised only when a different object arrives; binding the same instance again leaves it
		// false, though onLayout still recomputes on every layout pass.
		needsLayout = item != model;
		item = model;
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	public View createView(ViewGroup parent) {
		return new View(parent != null ? parent.getContext() : ZenUtils.getAppContext()) {
			private Rect textBounds = new Rect();
			private Paint paint;
			private TextPaint textPaint;
			private String primaryText;
			private String secondaryText;
			private float[] iconPosition = new float[2];
			private float[] primaryPosition = new float[2];
			private float[] secondaryPosition = new float[2];

			// Lazily built paint for the name, sized primaryTextSize; onDraw also fills the circle
			// with it before switching it to labelColor.
			private TextPaint textPaint() {
				if (textPaint == null) {
					textPaint = new TextPaint();
					textPaint.setStyle(Paint.Style.FILL);
					textPaint.setAntiAlias(true);
					textPaint.setDither(true);
					textPaint.setTextSize(primaryTextSize);
					textPaint.setTextAlign(Paint.Align.LEFT);
				}
				return textPaint;
			}

			/**
			 * Find max width of horizontal chord (in the circle with radius 'radius') between y1 and y2
			 */
			private float chordLength(float radius, float y1, float y2) {
				// A band edge beyond the radius lies outside the circle, so nothing fits.
				// Otherwise the narrowest chord is at the edge farther from center: radius 50, y1
				// -20 and y2 -30 give 2 * min(45.8, 40) = 80.
				if (radius < Math.abs(y1) || radius < Math.abs(y2)) {
					return 0;
				}
				return 2 * (float) Math.min(
						Math.sqrt(radius * radius - y1 * y1),
						Math.sqrt(radius * radius - y2 * y2));
			}

			// Lazily built paint for the subtitle: sized secondaryTextSize, colored labelColor,
			// with the roboto_medium typeface.
			private Paint paint() {
				if (paint == null) {
					paint = new Paint();
					paint.setStyle(Paint.Style.FILL);
					paint.setAntiAlias(true);
					paint.setDither(true);
					paint.setColor(labelColor);
					paint.setTextSize(secondaryTextSize);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setTypeface(ZenUtils.loadTypeface("roboto_medium"));
				}
				return paint;
			}

			// Positions are measured from the view's top-left, with the circle's center taken as
			// (radius, radius); the y values passed to chordLength are offsets from that center.
			private void layoutLabels(float radius) {
				needsLayout = false;
				primaryText = subtitle;
				secondaryText = name;
				if (primaryText != null) {
					paint().getTextBounds(primaryText, 0, primaryText.length(), textBounds);
				}
				// In the full layout the icon sits above a centered name and the subtitle sits
				// below it; the name line itself is placed by the final block after this chain.
				if (icon != null) {
					// if the icon or the subtitle doesn't fit, drop the name
					if (chordLength(radius, -primaryTextSize / 2.0F - iconHeight, -primaryTextSize / 2.0F) < iconWidth
						|| chordLength(radius, primaryTextSize / 2.0F + iconGap, primaryTextSize / 2.0F + iconGap + secondaryTextSize) < textBounds.width()) {
						secondaryText = null;
						// if the subtitle doesn't fit below the icon either, show only the icon
						float yBase = (secondaryTextSize + iconHeight) / 2.0F;
						// yBase is half the icon-plus-subtitle height, so the pair, with the icon
						// directly above the subtitle, is centered and then shifted up by lineGap.
						if (chordLength(radius, yBase - secondaryTextSize - lineGap, yBase - lineGap) < textBounds.width()) {
							primaryText = null;
							iconPosition[0] = radius - iconWidth / 2f;
							iconPosition[1] = radius - iconHeight / 2f;
						} else {
							iconPosition[0] = radius - iconWidth / 2f;
							iconPosition[1] = radius - yBase - lineGap;
							primaryPosition[0] = radius - textBounds.width() / 2f;
							primaryPosition[1] = radius + yBase - secondaryTextSize - lineGap;
						}
					} else {
						iconPosition[0] = radius - iconWidth / 2f;
						iconPosition[1] = radius - primaryTextSize / 2.0F - iconHeight;
						primaryPosition[0] = radius - textBounds.width() / 2f;
						primaryPosition[1] = radius + primaryTextSize / 2.0F + iconGap;
					}
				} else if (primaryText != null) {
					// if the subtitle and the name fit on two lines
					float yBase = (secondaryTextSize + primaryTextSize + iconGap) / 2.0F;
					// With both text sizes 42 and iconGap 12, yBase is 48, so the subtitle band
					// runs 6 to 48 below center and the name band runs -48 to -6 above it.
					if (!(chordLength(radius, yBase - secondaryTextSize, yBase) < textBounds.width())) {
						primaryPosition[0] = radius - textBounds.width() / 2f;
						primaryPosition[1] = radius + yBase - secondaryTextSize;
						// ellipsize name
						float w = chordLength(radius, -yBase, -yBase + primaryTextSize);
						// The name is shortened with an ellipsis to the chord width of its band,
						// then remeasured with the same paint so it is centered on its new width;
						// the return below keeps the one-line block from overwriting this.
						secondaryText = String.valueOf(TextUtils.ellipsize(secondaryText, textPaint(), w, TextUtils.TruncateAt.END));
						textPaint().getTextBounds(secondaryText, 0, secondaryText.length(), textBounds);
						secondaryPosition[0] = radius - textBounds.width() / 2.0F;
						secondaryPosition[1] = radius - yBase;
						return;
					}
					// The subtitle does not fit alongside the name, so only the name is shown,
					// falling through to the one-line layout.
					primaryText = null;
				}
				if (secondaryText != null) {
					float w = chordLength(radius, -primaryTextSize / 2.0F, primaryTextSize / 2.0F);
					secondaryText = String.valueOf(TextUtils.ellipsize(secondaryText, textPaint(), w, TextUtils.TruncateAt.END));
					textPaint().getTextBounds(secondaryText, 0, secondaryText.length(), textBounds);
					secondaryPosition[0] = radius - textBounds.width() / 2.0F;
					secondaryPosition[1] = radius - primaryTextSize / 2.0F;
				}
			}

			@Override
			protected void onDraw(Canvas canvas) {
				// A bind with a new model sets the flag, so positions are recomputed from half the
				// smaller side before painting.
				if (needsLayout) {
					layoutLabels(Math.min(getRight() - getLeft(), getBottom() - getTop()) / 2f);
				}
				// No data: the circle, icon and subtitle are skipped, and only the name is drawn,
				// in defaultIconColor.
				if (item == null || item.name == null) {
					textPaint().setColor(defaultIconColor);
				} else {
					textPaint().setColor(item.color);
					canvas.drawCircle(
							getWidth() / 2f,
							getHeight() / 2f,
							Math.min(getWidth(), getHeight()) / 2f,
							textPaint());
					textPaint().setColor(labelColor);
					// draw icon
					if (icon != null) {
						icon.setTint(labelColor);
						icon.setBounds((int) iconPosition[0], (int) iconPosition[1], (int) iconPosition[0] + iconWidth, (int) iconPosition[1] + iconHeight);
						icon.draw(canvas);
					}
					// draw subtitle
					if (primaryText != null) {
						canvas.drawText(primaryText, primaryPosition[0], primaryPosition[1] + secondaryTextSize, paint());
					}
				}
				if (secondaryText != null) {
					canvas.drawText(secondaryText, secondaryPosition[0], secondaryPosition[1] + primaryTextSize, textPaint());
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				layoutLabels(Math.min(right - left, bottom - top) / 2f);
			}
		};
	}

}
