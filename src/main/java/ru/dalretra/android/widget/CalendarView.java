/*
 * Calendar grid that shades each day cell by its outcome relative to the period maximum, outlines
 * today, and passes taps to the tapped cell's listener. Callers fill a Data object with the
 * ordered items, the maximum outcome and the filter whose dates form the header subtitle. They
 * then pass it to setData, or call reloadData after changing it in place. onMeasure derives the
 * cell sizes; onDraw paints the header and rows of seven items, then snapshots the result through
 * CachedView; onTouchEvent maps a tap back to an item index using the same cell sizes.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.TransactionFilter;

public class CalendarView extends CachedView {

    /**
     * Alpha for days with no outcome, and the base from which getIntensityLevel steps up its
     * shading levels.
     */
    public static final int MINIMAL_INTENSITY = 20;
    /**
     * Row count used only when the parent does not fix the height. drawItems itself draws as many
     * rows as the items need.
     */
    public static final int WEEK_NUMBER = 5;
    private TextPaint mHeaderTitleTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private TextPaint mHeaderSubtitleTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private TextPaint mItemTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Data mData;
    /**
     * Height of the title text plus spacing, computed once in init from the title string alone.
     * Cells start below it, and taps above it are ignored.
     */
    private int mHeaderHeight;
    // Drawing sizes
    private int mCalendarWidth;
    private int mCalendarHeight;
    private int mItemWidth;
    private int mItemHeight;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mHeaderTitleTextPaint.setTextSize(getResources().getDimension(
                R.dimen.text_size));
        mHeaderTitleTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.red));
        mHeaderSubtitleTextPaint.setTextSize(getResources().getDimension(
                R.dimen.text_size_secondary));
        mHeaderSubtitleTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.black_transparent));
        mItemTextPaint.setTextSize(getResources().getDimension(R.dimen.text_size));
        mItemTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.black_transparent));
        mHeaderHeight = 0;
        Rect bounds = new Rect();
        String text = getResources().getString(R.string.calendar_title);
        mHeaderTitleTextPaint.getTextBounds(text, 0, text.length(), bounds);
        mHeaderHeight += bounds.height() + ZenUtils.applyDimension(16);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int calendarWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int calendarHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // Cache is cleared if either size changed.
        if (mCalendarWidth != calendarWidth || mCalendarHeight != calendarHeight)
            clearCache(); // Clear cache if either dimension was changed
        mCalendarWidth = calendarWidth;
        // Seven columns of equal integer width; the remainder is left empty on the right, so width
        // 703 gives 100 px cells.
        mItemWidth = mCalendarWidth / 7;
        // With an exact height, the space under the header is divided by seven to get the row
        // height. Otherwise cells are square and the view asks for WEEK_NUMBER rows: width 700 and
        // a 40 px header give 100 px cells and a 540 px calendar.
        if (heightMode == MeasureSpec.EXACTLY) {
            mItemHeight = (calendarHeight - mHeaderHeight) / 7;
            mCalendarHeight = calendarHeight;
        } else {
            mItemHeight = mItemWidth;
            mCalendarHeight = mHeaderHeight + mItemHeight * WEEK_NUMBER;
        }
        setMeasuredDimension(getPaddingLeft() + mCalendarWidth + getPaddingRight(), mCalendarHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A cached bitmap, when present, replaces the whole draw. setData or reloadData must clear
        // it before new content can show.
        if (!drawCache(canvas)) {
            if (mData != null) {
                canvas.save();
                canvas.translate(getPaddingLeft(), getPaddingTop());
                drawHeader(canvas, 0);
                drawItems(canvas, 0, mHeaderHeight);
                canvas.restore();
            }
            createCache();
        }
    }

    private void drawItems(Canvas canvas, int left, int top) {
        if (mData != null) {
            int x = left, y = top;
            for (int i = 0; i < mData.items.size(); i++) {
                // Start a new row after every 7 days
                if (i % 7 == 0 && i != 0) {
                    y += mItemHeight;
                    x = left;
                }
                Item item = mData.items.get(i);
                item.draw(canvas, x, y, mItemWidth, mItemHeight, mData.maxOutcome, mItemTextPaint);
                x += mItemWidth;
            }
        }
    }

    private void drawHeader(Canvas canvas, int top) {
        // Title and date range are drawn as one line at the top, both with the title paint.
        String text = getResources().getString(R.string.calendar_title) + ": " + getCalendarSubtitle();
        Rect bounds = new Rect();
        mHeaderTitleTextPaint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, 0, top + bounds.height(), mHeaderTitleTextPaint);
    }

    private String getCalendarSubtitle() {
        // The end date shown is the day before filter.toDate.
        String result =
                ZenDate.format("_d_ _Mj_", mData.filter.fromDate.getTime()) +
                        " - " +
                        ZenDate.format("_d_ _Mj_", ZenDate.getDayWithOffset(mData.filter.toDate, -1).getTime());
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            float y = event.getY() - getPaddingTop();
            // Taps on the header, on the left edge or beyond the grid are consumed without effect.
            if (x > mCalendarWidth || x <= 0 || y > mCalendarHeight || y <= mHeaderHeight)
                return true;
            y -= mHeaderHeight;
            // Column divides by the cell width and row by the cell height. Example: width 700,
            // x 150 gives column 2.
            int column = (int) Math.ceil(x / mItemWidth);
            // Continuing the example with a 40 px header and 100 px rows: a tap at y 250 becomes
            // 210 after the header is subtracted and falls in row 3. That gives position (3 - 1) *
            // 7 + 2 = 16, which is item index 15.
            int row = (int) Math.ceil(y / mItemHeight);
            int position = (row - 1) * 7 + column;
            // Position is 1-based; taps on cells without an item are ignored.
            if (mData != null && mData.items != null && position >= 1 && position <= mData.items.size())
                mData.items.get(position - 1).onClick();
        }
        // Returning true for every event, including ACTION_DOWN, keeps the gesture coming to this
        // view so that ACTION_UP arrives.
        return true;
    }

    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        // Only a different object clears the cache, and no redraw is requested here. After
        // changing the same Data in place, call reloadData, which also invalidates.
        if (mData != data) {
            mData = data;
            clearCache();
        }
    }

    public void reloadData() {
        clearCache();
        invalidate();
    }

    public interface OnItemClickListener {

        void onItemClick(final CalendarView.Item item);
    }

    public static class Data {

        /**
         * Top of the shading scale: Item.getIntensity measures each item's outcome against this
         * value.
         */
        public BigDecimal maxOutcome = BigDecimal.ZERO;
        public BigDecimal minOutcome = BigDecimal.ZERO;
        /**
         * Items in grid order, seven per row. drawItems and onTouchEvent both index into this
         * list.
         */
        public ArrayList<CalendarView.Item> items;
        public TransactionFilter filter;
    }

    public static class Item {

        private static final int MAX_INTENSITY = 255;
        /**
         * Called from onClick, which the calendar invokes for the item under an ACTION_UP. Until a
         * listener is set, taps on the item do nothing.
         */
        private OnItemClickListener mListener;
        public BigDecimal outcome = BigDecimal.ZERO;
        public Date date;

        public Item(Date date) {
            this.date = date;
        }

        public void onClick() {
            if (mListener != null)
                mListener.onItemClick(this);
        }

        public void draw(Canvas canvas, int left, int top, float width, float height, BigDecimal maxOutcome,
                         TextPaint textPaint) {
            // Gap kept on every side so neighbouring cell backgrounds do not touch.
            int padding = ZenUtils.applyDimension(0.7f);
            // Draw item background
            Calendar item = Calendar.getInstance();
            item.setTime(date);
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(DalreTra.getAppContext(), R.color.light_red));
            paint.setStyle(Paint.Style.FILL);
            // Days with no outcome get a faint MINIMAL_INTENSITY fill; larger outcomes get a
            // stronger one.
            paint.setAlpha(getIntensity(maxOutcome));
            canvas.drawRect(left + padding, top + padding, left + width - padding, top + height - padding, paint);
            // Draw rectangle for today
            if (now.get(Calendar.YEAR) == item.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == item.get(Calendar.DAY_OF_YEAR)) {
                paint.setColor(ContextCompat.getColor(DalreTra.getAppContext(), R.color.red));
                paint.setStrokeWidth(ZenUtils.applyDimension(1.5f));
                paint.setAlpha(MAX_INTENSITY);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(padding + left + ZenUtils.applyDimension(0.7f),
                        top + padding + ZenUtils.applyDimension(0.7f),
                        left + width - (padding + ZenUtils.applyDimension(0.7f)),
                        top + height - (padding + ZenUtils.applyDimension(0.7f)),
                        paint);
                paint.setColor(ContextCompat.getColor(DalreTra.getAppContext(), R.color.white));
                canvas.drawRect(padding + left + ZenUtils.applyDimension(2.1f),
                        top + padding + ZenUtils.applyDimension(2.1f),
                        left + width - (padding + ZenUtils.applyDimension(2.1f)),
                        top + height - (padding + ZenUtils.applyDimension(2.1f)),
                        paint);
            }
            // Draw day
            float numberWidth = textPaint.measureText("99");
            float dayWidth = textPaint.measureText(String.valueOf(item.get(Calendar.DAY_OF_MONTH)));
            float dayHeight = textPaint.getFontMetrics().bottom;
            canvas.drawText(String.valueOf(item.get(Calendar.DAY_OF_MONTH)),
                    left + (width - numberWidth) / 2 + numberWidth - dayWidth,
                    top + height / 2 + dayHeight,
                    textPaint);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mListener = listener;
        }

        public int getIntensity(BigDecimal outcomeSum) {
            int result = MINIMAL_INTENSITY;
            // A null or zero maximum leaves every day at MINIMAL_INTENSITY.
            if (outcomeSum != null && !outcomeSum.equals(BigDecimal.ZERO)) {
                // The ratio compares log(outcome + 1) with log(max + 1), giving 1 for the day with
                // the maximum; subtracting log(2 - ratio) then pushes smaller ratios further down.
                // Example: outcome 9 with max 99 gives 0.5, then 0.5 - log(1.5) ≈ 0.095, and times
                // 255 that is about 24.
                double linearProportion = (Math.log(outcome.doubleValue() + 1)) /
                        (Math.log(outcomeSum.doubleValue() + 1));
                double logarithmicProportion = linearProportion - Math.log((2 - linearProportion));
                int intensity = new BigDecimal(logarithmicProportion).multiply(new BigDecimal(MAX_INTENSITY)).intValue();
                // Days with zero outcome keep MINIMAL_INTENSITY. Any other day is raised by
                // MINIMAL_INTENSITY if at or below it and then snapped to a level, so in the
                // example 24 becomes 78.
                if (outcome.doubleValue() != 0) {
                    if (intensity <= MINIMAL_INTENSITY)
                        intensity += MINIMAL_INTENSITY;
                    result = getIntensityLevel(intensity);
                }
            }
            return result;
        }

        private int getIntensityLevel(int intensity) {
            int level = MINIMAL_INTENSITY;
            // Steps up from MINIMAL_INTENSITY in quarters of the remaining range (58 with integer
            // division), giving 78, 136, 194 or 252; a step to 310 is capped at 255.
            while (level < intensity) {
                level += (MAX_INTENSITY - MINIMAL_INTENSITY) / 4;
            }
            if (level > MAX_INTENSITY)
                level = MAX_INTENSITY;
            // Reached only when level is still 20, meaning the loop never ran. Such inputs are
            // lifted to the first step, 78, so non-zero days never share the empty-day shade.
            if (level < ((MAX_INTENSITY - MINIMAL_INTENSITY) / 4))
                level = MINIMAL_INTENSITY + ((MAX_INTENSITY - MINIMAL_INTENSITY) / 4);
            return level;
        }
    }
}
