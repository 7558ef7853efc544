/*
 * Draws a progress indicator: a red circle outline with a solid red pie wedge growing clockwise
 * from the top in proportion to a 0–100 percent, or a gray outline alone at zero. onMeasure stores
 * the diameter, center and wedge bounds in fields that onDraw reads, so drawing relies on a prior
 * measure pass. The percent comes from the layout attribute or from setFillPercent.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import ru.dalretra.android.R;

public class SingleCircleChart extends View {

    /**
     * Pixel width of the outline; subtracted twice from the smaller side when computing mDiameter
     * so the stroked ring stays inside the content area.
     */
    private final int STROKE_WIDTH = 2;
    /**
     * Side length used only when neither dimension is constrained.
     */
    private static final int MIN_SIZE = 20;
    private Paint mCirclePaint;
    private Paint mArcPaint;
    private RectF mArcBounds = new RectF();
    private int mDiameter;
    private int mXCenter;
    private int mYCenter;
    /**
     * Stored as given; values outside 0–100 are clamped only when drawn.
     */
    private int mFillPercent = 0;

    public SingleCircleChart(Context context) {
        super(context);
        init(context, null);
    }

    public SingleCircleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SingleCircleChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributes) {
        if (attributes != null) {
            // The TypedArray is recycled in the finally block even if reading fails.
            TypedArray ta = context.obtainStyledAttributes(attributes, R.styleable.SingleCircleChart, 0, 0);
            try {
                // First attribute of the styleable, defaulting to 0 (empty gray circle) when not
                // set.
                mFillPercent = ta.getInt(0, 0);
            }
            finally {
                ta.recycle();
            }
        }

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.red));
        mCirclePaint.setStrokeWidth(STROKE_WIDTH);
        mCirclePaint.setStyle(Paint.Style.STROKE);

        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setColor(ContextCompat.getColor(getContext(), R.color.red));
        mArcPaint.setStrokeWidth(STROKE_WIDTH);
        mArcPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Padding is removed first, so every branch below works on content size and prefers a
        // square.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
            if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
            }
            else if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(widthSize, heightSize);
            }
            else { //heightMode == MeasureSpec.UNSPECIFIED
                height = widthSize;
            }
        }
        else if (widthMode == MeasureSpec.AT_MOST) {
            if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
                width = Math.min(widthSize, heightSize);
            }
            else if (heightMode == MeasureSpec.AT_MOST) {
                // Both bounded: the smaller bound wins for each side, e.g. 300 by 200 gives 200 by
                // 200.
                width = Math.min(widthSize, heightSize);
                height = width;
            }
            else {//heightMode == MeasureSpec.UNSPECIFIED
                width = widthSize;
                height = widthSize;
            }
        }
        else {//widthMode == MeasureSpec.UNSPECIFIED
            if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
                width = heightSize;
            }
            else if (heightMode == MeasureSpec.AT_MOST) {
                height = heightSize;
                width = heightSize;
            }
            else { //heightMode == MeasureSpec.UNSPECIFIED
                width = MIN_SIZE;
                height = MIN_SIZE;
            }
        }

        // For a 200 by 200 content area this gives a diameter of 196 and a drawn radius of 98.
        mDiameter = Math.min(width, height) - STROKE_WIDTH * 2;
        mXCenter = getPaddingLeft() + width / 2;
        mYCenter = getPaddingTop() + height / 2;
        // Integer halving keeps the wedge bounds aligned with the circle, e.g. a center of 100 and
        // a diameter of 196 give 2 to 198.
        mArcBounds.set(mXCenter - mDiameter / 2, mYCenter - mDiameter / 2, mXCenter + mDiameter / 2, mYCenter + mDiameter / 2);

        // The view reports the width and height chosen above, with the padding added back.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Clamping writes back to the field, so later draws see the corrected value.
        if (mFillPercent < 0) {
            mFillPercent = 0;
        }
        if (mFillPercent > 100) {
            mFillPercent = 100;
        }

        if (mFillPercent == 0) { //draw gray circle
            mCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_92));
            canvas.drawCircle(mXCenter, mYCenter, mDiameter / 2, mCirclePaint);
        }
        else {
            // The circle paint is shared and may still be gray from a zero-percent draw, so red is
            // set again.
            mCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.red));
            canvas.drawCircle(mXCenter, mYCenter, mDiameter / 2, mCirclePaint);
            // Starting at -90 degrees puts the wedge at 12 o'clock, and it sweeps clockwise;
            // integer math turns 33 percent into 118 degrees, and useCenter makes it a pie slice.
            canvas.drawArc(mArcBounds, -90, mFillPercent * 360 / 100, true, mArcPaint);
        }
    }

    public void setFillPercent(int fillPercent) {
        mFillPercent = fillPercent;
        // Only a redraw is requested because the measured size does not depend on the percent.
        invalidate();
    }
}
