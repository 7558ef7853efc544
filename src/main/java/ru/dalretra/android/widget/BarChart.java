/*
 * Draws a row of vertical bars and reports taps on single bars. Each bar is a background track,
 * filled from the bottom in proportion to its value, with a label below it. refreshData marks the
 * data stale and drops the cache. The next onDraw without a usable cached bitmap calls the
 * DataSource's load once, reads each bar's label, magnitude and sign, draws them and stores the
 * frame with buildCache. The bar count is fixed from the screen width, and onMeasure forces a
 * matching height.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;

public class BarChart extends CacheableView {

    private static final int barGap = ZenUtils.dpToPx(8.0f);
    private static final int barWidth = ZenUtils.dpToPx(32.0f);
    private static final int textSize = ZenUtils.dpToPx(12.0f);
    private static final int bottomGap = ZenUtils.dpToPx(2.0f);
    /**
     * Fits as many bar-plus-gap slots as the screen allows after 16dp margins on each side, adding
     * one gap because the last bar needs none. With 24 px gaps, 96 px bars and 96 px of margins, a
     * 1080 px screen gives floor(1008 / 120) = 8.
     */
    public static final int barCount = (int) Math.floor((float) (ZenUtils.getAppContext().getResources().getDisplayMetrics().widthPixels - ZenUtils.dpToPx(16.0f) * 2 + barGap) / (barWidth + barGap));

    private DataSource dataSource;
    private OnBarClickListener eventListener;
    private boolean needsReload = true;

    private Paint backgroundPaint;
    private Paint positivePaint;
    private Paint negativePaint;
    private Paint labelPaint;
    private Paint negativeLabelPaint;

    private int pressedBar = -1;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getItemWidth() {
        // Solves n * (w + gap) - gap = usable width for w; 984 px over 8 bars gives 1008 / 8 - 24
        // = 102 px.
        return (getWidth() - getPaddingLeft() - getPaddingRight() + barGap) / barCount - barGap;
    }

    private Paint getPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTypeface(ZenUtils.loadTypeface("roboto_regular"));
        paint.setTextSize(textSize);
        return paint;
    }

    public void refreshData(boolean reloadImmediately) {
        needsReload = true;
        invalidateCache();
        invalidate();
    }

    @Override
    protected void initCache(AttributeSet attrs, int defStyle) {
        super.initCache(attrs, defStyle);
        backgroundPaint = getPaint();
        backgroundPaint.setColor(getResources().getColor(R.color.secondary_background));
        positivePaint = getPaint();
        positivePaint.setColor(getResources().getColor(R.color.turquoise));
        negativePaint = getPaint();
        negativePaint.setColor(getResources().getColor(R.color.red));
        labelPaint = getPaint();
        labelPaint.setColor(getResources().getColor(R.color.text_primary));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        negativeLabelPaint = getPaint();
        negativeLabelPaint.setColor(getResources().getColor(R.color.red));
        negativeLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataSource != null && !drawCachedBitmap(canvas)) {
            float height = getHeight() - getPaddingTop() - getPaddingBottom();
            float width = getItemWidth();
            float top = getPaddingTop();

            if (needsReload) {
                needsReload = false;
                dataSource.load();
            }

            for (int i = 0; i < barCount; i++) {
                boolean isNegative = dataSource.isNegative(i);
                Paint fillPaint = isNegative ? negativePaint : positivePaint;
                Paint tPaint = isNegative ? negativeLabelPaint : labelPaint;
                String label = dataSource.getLabel(i);
                float value = Math.abs(dataSource.getValue2(i));
                // Magnitude is a fraction of the track height. Tiny nonzero values are raised to
                // 0.03 so a sliver still shows, while exactly 0 draws no fill.
                if (value > 0 && value < 0.03f) {
                    value = 0.03f;
                }

                float left = getPaddingLeft() + (width + barGap) * i;
                if (label != null && label.length() > 0) {
                    canvas.drawText(label, left + width / 2, top + height, tPaint);
                }

                // The track ends textSize + bottomGap above the bottom, leaving room for the label
                // row. The fill starts (1 - value) of the way down the track, so 0.25 fills its
                // lowest quarter.
                canvas.drawRect(left, top, left + width, top + height - textSize - bottomGap, backgroundPaint);
                canvas.drawRect(left, top + (height - textSize - bottomGap) * (1 - value), left + width, top + height - textSize - bottomGap, fillPaint);
            }
            buildCache();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getContext().getResources().getDisplayMetrics().widthPixels - ZenUtils.dpToPx(16.0f) * 2;
        // Height is forced to exactly 1.5 times a bar width taken from the screen width, plus the
        // label row and vertical padding. A 984 px usable width with 8 bars gives 102 * 1.5 = 153
        // px plus those extras.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (((width + barGap) / barCount - barGap) * 1.5) + textSize + bottomGap + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                int p = -1;
                float delta = ZenUtils.dpToPx(10.0f);

                // Touches up to 10dp outside the padded area still count: just left maps to bar 0,
                // just right to the last bar.
                if (y > getPaddingTop() - delta && y < getHeight() - getPaddingBottom() + delta) {
                    if (x < getPaddingLeft()) {
                        if (x > getPaddingLeft() - delta) {
                            p = 0;
                        }
                    } else if (x > getWidth() - getPaddingRight()) {
                        if (x < getWidth() - getPaddingRight() + delta) {
                            p = barCount - 1;
                        }
                    } else {
                        // Adding half a gap moves each boundary to the middle of a gap. With 102
                        // px bars and 24 px gaps, x = 115 past the padding gives (115 + 12) / 126
                        // = 1, the second bar.
                        p = (int) ((x - getPaddingLeft() + barGap / 2) / (getItemWidth() + barGap));
                    }
                }

                // A click needs DOWN and UP on the same bar; returning true for every event keeps
                // the rest of the gesture coming to this view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressedBar = p;
                } else if (pressedBar == p && p != -1) {
                    if (eventListener != null) {
                        eventListener.onBarClick(p);
                    }
                    pressedBar = -1;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedBar = -1;
                break;
        }
        return true;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setEventListener(OnBarClickListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface DataSource {
        void load();

        String getLabel(int index);
        boolean isNegative(int index);
        float getValue2(int index);
    }

    public interface OnBarClickListener {
        void onBarClick(int index);
    }

}
