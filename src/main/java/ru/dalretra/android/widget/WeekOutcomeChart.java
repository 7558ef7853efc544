/*
 * Draws a seven-day chart with one column per day: a two-part bar, a round day-of-month marker,
 * and a dot for days with transactions. setData wraps up to seven DayData entries in DayColumn
 * objects and asks for a redraw. onMeasure fixes the column width at a seventh of the content
 * width, and onDraw shifts the canvas by the padding and lets each column draw itself. A lift
 * inside the content reports the tapped column index, and drawing a selected day reports its
 * on-screen centre to the position listener. While no day has a positive outcome, bars are hidden
 * and placeholder text is shown.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.support.DateHelper;

public class WeekOutcomeChart extends View {
    private TextPaint textPaint;
    private Paint barPaint, backgroundPaint, dotPaint;

    private OnItemClickListener itemClickListener;
    private OnPositionChangedListener positionListener;

    private int contentHeight, contentWidth;
    private float columnWidth;

    /**
     * Stays true until setData sees a day with a positive outcome; while it is true, bars are
     * skipped and the placeholder is drawn.
     */
    private boolean isEmpty = true;
    /**
     * Slot i holds the column drawn at i times columnWidth; null slots are skipped when drawing.
     */
    private final DayColumn[] days = new DayColumn[7];

    public WeekOutcomeChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void drawPlaceholder(final Canvas canvas, int viewWidth, int viewHeight) {
        String text = ZenUtils.getString(R.string.chart_calendar_placeholder);

        textPaint.setColor(ZenUtils.getResourceColor(R.color.text_secondary));
        textPaint.setTextSize(ZenUtils.dpToPx(12f));

        // Subtracting half of descent plus ascent moves the baseline down by half the text height,
        // which centres the glyphs on the midpoint; the text then drops 4 dp more.
        float y = viewHeight / 2
                - (textPaint.descent() + textPaint.ascent()) / 2
                + ZenUtils.dpToPx(4f);

        canvas.drawText(text, viewWidth / 2, y, textPaint);
    }

    /**
     * Вычисляет смещение графика, в данный момент, относительно экрана, .
     * Узнаем как далеко от левого края экрана. Прибавляем половину ширины столбца графика, получаем смещение
     * трелочки касательно левого края экрана.
     *
     * @param columnIndex - индекс дня в неделе
     * @return - координата трелочки
     */
    private float getColumnCenterX(final int columnIndex) {
        int[] location = new int[2];
        // Метод возвращает положение view на экране в точках.
        // Каждая точка это (LocationX, LocationY), где LocationX, LocationY, является положением
        // левого верхнего угла view на экране относительно левого верхнего угла экрана
        getLocationOnScreen(location);
        // Adds the left padding and half a column to the view's left edge on screen; for example
        // with the view at x=20, no padding and 40 px columns, column 2 gives 20 + 2.5*40 = 120.
        return (float) (location[0] + getPaddingLeft() + (columnIndex + 0.5) * columnWidth);
    }

    private void initPaints() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(ZenUtils.getDimensionPixelSize(R.dimen.calendar_text_size));
        textPaint.setTextAlign(Paint.Align.CENTER);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ZenUtils.getResourceColor(R.color.text_secondary));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(ZenUtils.getResourceColor(R.color.green));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (int i = 0; i < days.length; i++) {
            final DayColumn column = days[i];
            if (column != null) {
                column.draw(canvas, (int) (i * columnWidth), (int) columnWidth, contentHeight);
            }
        }
        canvas.restore();

        if (isEmpty) {
            // The placeholder is centred in the area above the day markers, which start one and a
            // half column widths above the bottom of the content.
            drawPlaceholder(canvas, contentWidth, (int) (contentHeight - columnWidth * 1.5));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // доступная ширина без учёта отступов
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        contentWidth = maxWidth;
        // This is integer division, so a 300 px content width gives 42 px columns and leaves 6 px
        // unused at the right.
        columnWidth = maxWidth / 7;

        // An exact height is used as given; otherwise the height is 70% of the width, for example
        // 210 px for a 300 px width.
        if (heightMode == MeasureSpec.EXACTLY){
            contentHeight = maxHeight;
        } else {
            contentHeight = (int) (maxWidth * 0.70);
        }
        setMeasuredDimension(contentWidth + getPaddingLeft() + getPaddingRight(),
                contentHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is handled. Returning true for every action keeps the down event claimed,
        // so the lift arrives here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            float y = event.getY() - getPaddingTop();

            if (x > contentWidth || x <= 0 || y > contentHeight || y <= 0) {
                return true;
            }

            // Example: a lift 100 px right of the padding with 42 px columns selects column 2.
            final int index = (int) (x / columnWidth);
            if (index >= 0 && index < 7) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(WeekOutcomeChart.this, index);
                }
            }

        }
        return true;
    }

    public void setData(final List<DayData> data) {
        // Entries beyond seven are ignored, and slots past the end of the list keep their earlier
        // columns.
        for (int i = 0; i < data.size() && i < days.length; i++) {
            final DayData day = data.get(i);
            days[i] = new DayColumn(i, day);
            // Days are checked only while isEmpty is true; the first day with a positive outcome
            // clears it.
            if (isEmpty) {
                isEmpty = !(day.outcome > 0.0f);
            }
        }
        invalidate();
    }

    public void setOnAbsolutePositionChangedListener(OnPositionChangedListener positionChangedListener) {
        positionListener = positionChangedListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(float absolutePosition);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    public static class DayData {
        /**
         * setDate copies a time into this final Calendar rather than replacing it.
         */
        public final Calendar date = Calendar.getInstance();
        /**
         * Bar height as a fraction of the space above the marker; drawBar multiplies the two.
         */
        public float outcome = 0f;
        /**
         * Share of the bar drawn in pink above the accent part; the accent part gets 1 -
         * fillRatio.
         */
        public float fillRatio = 0f;
        public int transactionCount = 0;
        public boolean isSelected = false;

        String getDayOfMonthText() {
            return String.valueOf(date.get(Calendar.DATE));
        }

        public void setDate(Calendar calendar) {
            date.setTime(calendar.getTime());
        }
    }

    /**
     * Marker background kinds, chosen by getDateType from the day's distance to today and its
     * weekday index.
     */
    enum DateType {
        NORMAL,
        TODAY,
        IN_FUTURE,
        FIST_IN_FUTURE,
        TODAY_SUNDAY,
        LAST_IN_FUTURE
    }

    private class DayColumn {
        private final DayData data;
        private final int index;

        public DayColumn(final int index, final DayData data) {
            this.data = data;
            this.index = index;
        }

        /**
         * Draws upward from bottom less 4 dp, with height outcome times that distance. The
         * transparentTop length sits lowest in the accent colour and the filledBottom length sits
         * above it in pink, with half a dot of gap when both show.
         */
        private void drawBar(final Canvas canvas, final float x, final float width, final float bottom) {

            final int padding = ZenUtils.dpToPx(6f);
            final int barBottomPadding = ZenUtils.dpToPx(4f);
            final int dotSize = ZenUtils.dpToPx(3f) - 2;
            final int cornerSize = ZenUtils.dpToPx(3f);
            final float barBottom = bottom - barBottomPadding;
            final float columnMaxHeight = barBottom;

            float outcomeHeight = data.outcome * columnMaxHeight;

            final float segment = ZenUtils.dpToPx(8f) + dotSize / 2;

            // Частично заполненный столбец должен вмещать оба сегмента
            if ((outcomeHeight > 0.0f) && (data.fillRatio > 0.0f) && data.fillRatio != 1.0f) {
                if (outcomeHeight < 2 * segment) {
                    outcomeHeight = 2 * segment;
                }
            }

            float transparentTop = outcomeHeight * (1.0f - data.fillRatio);
            float filledBottom = outcomeHeight - transparentTop;

            // A part shorter than one segment is raised to one segment and the difference comes
            // off the other part. For example, with an 18 px segment, a 100 px bar with fillRatio
            // 0.9 has a 10 px accent part, which is raised to 18 and leaves 82 px of pink.
            if (transparentTop > 0 && transparentTop < segment) {
                transparentTop = segment;
                filledBottom = outcomeHeight - segment;
            }

            if (filledBottom > 0 && filledBottom < segment) {
                filledBottom = segment;
                transparentTop = outcomeHeight - segment;
            }

            barPaint.setColor(ZenUtils.getResourceColor(R.color.chard_accent));
            if (transparentTop > 0) {
                RectF rect = new RectF(x + padding,
                        barBottom - transparentTop + (filledBottom > 0 ? dotSize / 2 : 0),
                        x + width - padding,
                        barBottom);
                canvas.drawRoundRect(rect, cornerSize, cornerSize, barPaint);
            }

            if (filledBottom > 0) {
                barPaint.setColor(ZenUtils.getResourceColor(R.color.pink_middle_light));

                RectF rect = new RectF(x + padding,
                        barBottom - transparentTop - filledBottom,
                        x + width - padding,
                        barBottom - transparentTop - (transparentTop > 0 ? dotSize / 2 : 0));

                canvas.drawRoundRect(rect, cornerSize, cornerSize, barPaint);
            }
        }

        private void drawDayMarker(final Canvas canvas, final float x, final float y, final float width, final float height) {
            final float radius = width / 2;
            final float cx = x + radius;
            final float cy = y + height / 2;

            // The reset is needed because the today branch leaves the paint in stroke style.
            backgroundPaint.setStyle(Paint.Style.FILL);

            DateType type = getDateType(data.date);
            // Future days form one band: middle days fill the square, index 0 gets a rounded left
            // end and index 6 a rounded right end. Today extends the band to the right unless it
            // is index 6. Other days get no background.
            switch (type) {
                case IN_FUTURE: {
                    backgroundPaint.setColor(ZenUtils.getResourceColor(R.color.background_elements));
                    canvas.drawRect(x, y, x + width, y + height, backgroundPaint);
                    break;
                }

                case FIST_IN_FUTURE:
                case LAST_IN_FUTURE: {
                    backgroundPaint.setColor(ZenUtils.getResourceColor(R.color.background_elements));
                    canvas.drawCircle(cx, cy, radius, backgroundPaint);

                    if (type == DateType.FIST_IN_FUTURE) {
                        canvas.drawRect(cx, y, x + width, y + height, backgroundPaint);
                    } else {
                        canvas.drawRect(x, y, cx, y + height, backgroundPaint);
                    }
                    break;
                }

                case TODAY:
                case TODAY_SUNDAY: {
                    if (type == DateType.TODAY) {
                        backgroundPaint.setColor(ZenUtils.getResourceColor(R.color.background_elements));
                        canvas.drawRect(cx, y, x + width, y + height, backgroundPaint);
                    }

                    backgroundPaint.setColor(ZenUtils.getResourceColor(R.color.button_background));
                    canvas.drawCircle(cx, cy, radius, backgroundPaint);

                    backgroundPaint.setColor(ZenUtils.getResourceColor(R.color.gray_96));
                    backgroundPaint.setStyle(Paint.Style.STROKE);
                    // Draws an outline over the filled circle, now in stroke style.
                    canvas.drawCircle(cx, cy, radius, backgroundPaint);
                    break;
                }
            }

            // This runs on every draw of a selected column, so the listener gets the centre again
            // after each redraw.
            if (data.isSelected) {
                // Координата трелочки, на экране
                float absolutePosition = getColumnCenterX(index);
                if (positionListener != null) {
                    positionListener.onPositionChanged(absolutePosition);
                }
            }

            final String text = data.getDayOfMonthText();
            float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;

            // Colour precedence: the selected day uses the primary colour, then indices 5 and 6
            // use the accent, then today uses the primary colour, and all others use the secondary
            // colour.
            textPaint.setColor(ZenUtils.getResourceColor((data.isSelected ? R.color.text_primary :
                            (index == 5 || index == 6 ? R.color.chard_accent :
                                    (type == DateType.TODAY || type == DateType.TODAY_SUNDAY ? R.color.text_primary : R.color.text_secondary)))
            ));

            canvas.drawText(text, cx, textY, textPaint);
        }

        private void drawDot(Canvas canvas, float x, float y, float width, float height) {
            if (this.data.transactionCount > 0) {
                dotPaint.setColor(ZenUtils.getResourceColor(R.color.green));
                canvas.drawCircle(x + width / 2, y + height / 2, ZenUtils.dpToPx(3f), dotPaint);
            }
        }

        private void draw(Canvas canvas, int x, int width, int height) {
            if (data != null) {
                // Layout from the bottom: with height 210 and width 42, y is 147, so the bar ends
                // at 147, the marker square fills 147 to 189 and the dot strip fills 189 to 210.
                float y = height - width - width / 2;
                if (!isEmpty) {
                    drawBar(canvas, x, width, y);
                }
                drawDayMarker(canvas, x, y, width, width);
                drawDot(canvas, x, y + width, width, width / 2);
            }
        }

        private DateType getDateType(final Calendar date) {
            // A zero count means today and a negative count is treated as a future day; any other
            // count gives NORMAL.
            final long days = DateHelper.daysBetween(date.getTime(), new Date());
            final int weekDayIndex = DateHelper.getWeekdayIndex(date.getTime());
            if (days == 0) {
                return (weekDayIndex == 6) ? DateType.TODAY_SUNDAY : DateType.TODAY;
            } else if (days < 0) {
                return (weekDayIndex == 0) ? DateType.FIST_IN_FUTURE :
                        (weekDayIndex == 6) ? DateType.LAST_IN_FUTURE :
                                DateType.IN_FUTURE;
            }
            return DateType.NORMAL;
        }
    }
}
