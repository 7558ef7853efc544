/*
 * Draws one bubble of a bubble chart as a hand-painted circle rather than an inflated layout.
 * setItem caches an icon bitmap, a formatted total and a group title from the item's report, or
 * only a no-data title, and flags the view for re-measuring when a different item arrives. The
 * anonymous View from inflateLayout reads those holder fields: prepareToDraw places the parts from
 * the circle radius on each layout, or in onDraw when flagged, and onDraw paints the circle, icon,
 * sum and title. Placement tries icon, title and sum, then icon and sum, then icon alone, dropping
 * whatever does not fit inside the circle.
 */
package ru.dalretra.android.holders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ru.dalretra.android.R;
import ru.dalretra.android.suggest.report.BubbleChartItem;
import ru.dalretra.android.suggest.report.Group;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.widget.BubbleChart;

public class BubbleChartItemViewHolder extends BubbleChart.ViewHolder {

    /**
     * Sizes from ZenUtils.applyDimension are computed once per class; prepareToDraw uses them as
     * the heights of the title and sum rows and the gaps between them.
     */
    private static final int TITLE_TEXT_SIZE = ZenUtils.applyDimension(14);
    private static final int TITLE_MARGIN = ZenUtils.applyDimension(4);
    private static final int SUM_TEXT_SIZE = ZenUtils.applyDimension(14);
    private static final int SUM_ICON_DY = ZenUtils.applyDimension(3);
    private static final int COLOR = ZenUtils.getColor(R.color.white);
    private static final int NO_DATA_COLOR = ZenUtils.getColor(R.color.black);

    private BubbleChartItem mItem;
    private Bitmap mIcon;
    private String mSum;
    private String mTitle;
    private boolean mShouldPrepareToDraw;

    /**
     * A null item or a null report leaves no icon or sum and only the no-data title, which onDraw
     * paints without a circle in NO_DATA_COLOR.
     */
    public void setItem(BubbleChartItem item) {
        if (item != null && item.report != null) {
            Group group = item.report.getGroup();
            // The icon lookup may yield null, in which case no bitmap is decoded and the layout
            // without an icon is used.
            Integer iconResourceId = Tag.getIconResourceId(group.icon);
            mIcon = iconResourceId != null ? BitmapFactory.decodeResource(context.getResources(), iconResourceId) : null;
            mSum = ZenUtils.getFormattedSum(item.report.total);
            mTitle = group.title;
        } else {
            mIcon = null;
            mSum = null;
            mTitle = ZenUtils.getString(R.string.report_noData);
        }
        // Compares references, so setting the same instance again does not force prepareToDraw
        // from onDraw; onLayout still recomputes on every layout pass.
        mShouldPrepareToDraw = mItem != item;
        mItem = item;
    }

    @Override
    protected int getLayout() {
        // Returns no resource id; the view is built in code by inflateLayout below.
        return 0;
    }

    @Override
    public View inflateLayout(ViewGroup parent) {
        // Uses the parent's context when one is given, otherwise ZenUtils.getCurrentContext.
        return new View(parent != null ? parent.getContext() : ZenUtils.getCurrentContext()) {

            private Rect mRect = new Rect();
            private float[] mIconCoords = new float[2];
            private float[] mSumCoords = new float[2];
            private float[] mTitleCoords = new float[2];
            private TextPaint mPaint;
            private Paint mSumPaint;
            private String mDrawTitle;
            private String mDrawSum;

            private TextPaint getPaint() {
                if (mPaint == null) {
                    mPaint = new TextPaint();
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setAntiAlias(true);
                    mPaint.setDither(true);
                    mPaint.setTextSize(TITLE_TEXT_SIZE);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                }
                return mPaint;
            }

            private Paint getSumPaint() {
                if (mSumPaint == null) {
                    mSumPaint = new Paint();
                    mSumPaint.setStyle(Paint.Style.FILL);
                    mSumPaint.setAntiAlias(true);
                    mSumPaint.setDither(true);
                    mSumPaint.setColor(COLOR);
                    mSumPaint.setTextSize(SUM_TEXT_SIZE);
                    mSumPaint.setTextAlign(Paint.Align.LEFT);
                    mSumPaint.setTypeface(ZenUtils.getAssetTypeface("roboto_medium"));
                }
                return mSumPaint;
            }

            // Y values are measured from the circle centre; the result is the width of the
            // horizontal band between the two lines that lies inside the circle, set by the line
            // farther from the centre. With radius 50 and lines at -30 and -10, dx1 is 40 and dx2
            // is about 49, so the result is 80. Either line outside the circle gives 0.
            private float getStripeWidth(float radius, float topLineY, float bottomLineY) {
                if (radius < Math.abs(topLineY) || radius < Math.abs(bottomLineY)) {
                    return 0;
                }
                float dx1 = (float) Math.sqrt(radius * radius - topLineY * topLineY);
                float dx2 = (float) Math.sqrt(radius * radius - bottomLineY * bottomLineY);
                float dx = Math.min(dx1, dx2);
                return dx * 2;
            }

            // Coordinates are relative to the view's top-left with the centre at (radius, radius);
            // each Y is the top of a row, and onDraw adds the text size to get the baseline.
            private void prepareToDraw(float radius) {
                mShouldPrepareToDraw = false;
                mDrawSum = mSum;
                mDrawTitle = mTitle;
                if (mDrawSum != null) {
                    // mRect holds the sum's bounds here and is used below to test whether the sum
                    // fits and to centre it horizontally.
                    getSumPaint().getTextBounds(mDrawSum, 0, mDrawSum.length(), mRect);
                }
                if (mIcon != null) {
                    // First choice: the title row sits centred on the middle, the icon directly
                    // above it and the sum below after TITLE_MARGIN, and both the icon and the sum
                    // must fit their bands.
                    if (getStripeWidth(radius, -TITLE_TEXT_SIZE / 2.0f - mIcon.getHeight(), -TITLE_TEXT_SIZE / 2.0f) >= mIcon.getWidth() && getStripeWidth(radius, TITLE_TEXT_SIZE / 2.0f + TITLE_MARGIN, TITLE_TEXT_SIZE / 2.0f + TITLE_MARGIN + SUM_TEXT_SIZE) >= mRect.width()) {
                        mIconCoords[0] = radius - mIcon.getWidth() / 2.0f;
                        mIconCoords[1] = radius - TITLE_TEXT_SIZE / 2.0f - mIcon.getHeight();
                        mSumCoords[0] = radius - mRect.width() / 2.0f;
                        mSumCoords[1] = radius + TITLE_TEXT_SIZE / 2.0f + TITLE_MARGIN;
                    } else {
                        // Second choice drops the title and centres the icon-plus-sum block
                        // vertically, raised by SUM_ICON_DY.
                        mDrawTitle = null;
                        float fromY = SUM_TEXT_SIZE + mIcon.getHeight();
                        if (getStripeWidth(radius, fromY / 2.0f - SUM_TEXT_SIZE - SUM_ICON_DY, fromY / 2.0f - SUM_ICON_DY) >= mRect.width()) {
                            mIconCoords[0] = radius - mIcon.getWidth() / 2.0f;
                            mIconCoords[1] = radius - fromY / 2.0f - SUM_ICON_DY;
                            mSumCoords[0] = radius - mRect.width() / 2.0f;
                            mSumCoords[1] = fromY / 2.0f + radius - SUM_TEXT_SIZE - SUM_ICON_DY;
                        } else {
                            // Last choice keeps only the icon, centred both ways.
                            mDrawSum = null;
                            mIconCoords[0] = radius - mIcon.getWidth() / 2.0f;
                            mIconCoords[1] = radius - mIcon.getHeight() / 2.0f;
                        }
                    }
                } else if (mDrawSum != null) {
                    // Without an icon the title row goes above the sum row, separated by
                    // TITLE_MARGIN, and the pair is centred vertically; if the sum does not fit,
                    // it is dropped and the title is centred alone below.
                    float fromY = SUM_TEXT_SIZE + TITLE_TEXT_SIZE + TITLE_MARGIN;
                    if (getStripeWidth(radius, fromY / 2.0f - SUM_TEXT_SIZE, fromY / 2.0f) < mRect.width()) {
                        mDrawSum = null;
                    } else {
                        mSumCoords[0] = radius - mRect.width() / 2.0f;
                        mSumCoords[1] = fromY / 2.0f + radius - SUM_TEXT_SIZE;
                        // The title is cut with an ellipsis to the width of the circle at its own
                        // row.
                        mDrawTitle = String.valueOf(TextUtils.ellipsize(mDrawTitle, getPaint(), getStripeWidth(radius, -fromY / 2.0f, -fromY / 2.0f + TITLE_TEXT_SIZE), TextUtils.TruncateAt.END));
                        getPaint().getTextBounds(mDrawTitle, 0, mDrawTitle.length(), mRect);
                        mTitleCoords[0] = radius - mRect.width() / 2.0f;
                        mTitleCoords[1] = radius - fromY / 2.0f;
                        // Returning here keeps the single-title placement below from overwriting
                        // these coordinates.
                        return;
                    }
                }
                if (mDrawTitle != null) {
                    // Reached when the title is kept alone or in the first icon layout; mRect is
                    // overwritten with the title bounds after the sum position is already fixed.
                    mDrawTitle = String.valueOf(TextUtils.ellipsize(mDrawTitle, getPaint(), getStripeWidth(radius, -TITLE_TEXT_SIZE / 2.0f, TITLE_TEXT_SIZE / 2.0f), TextUtils.TruncateAt.END));
                    getPaint().getTextBounds(mDrawTitle, 0, mDrawTitle.length(), mRect);
                    mTitleCoords[0] = radius - mRect.width() / 2.0f;
                    mTitleCoords[1] = radius - TITLE_TEXT_SIZE / 2.0f;
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // The radius is half the smaller side, so the bubble fits a non-square view.
                prepareToDraw(Math.min(right - left, bottom - top) / 2.0f);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // Set by setItem when the item changed after the last layout, so placement is
                // refreshed before drawing.
                if (mShouldPrepareToDraw) {
                    prepareToDraw(Math.min(getRight() - getLeft(), getBottom() - getTop()) / 2.0f);
                }
                if (mItem != null && mItem.report != null) {
                    // draw circle
                    getPaint().setColor(mItem.color);
                    canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, Math.min(getWidth(), getHeight()) / 2.0f, getPaint());

                    // draw icon and sum
                    getPaint().setColor(COLOR);
                    if (mIcon != null) {
                        canvas.drawBitmap(mIcon, mIconCoords[0], mIconCoords[1], getPaint());
                    }
                    if (mDrawSum != null) {
                        // Adding the text size turns the stored row top into a baseline for
                        // drawText.
                        canvas.drawText(mDrawSum, mSumCoords[0], mSumCoords[1] + SUM_TEXT_SIZE, getSumPaint());
                    }
                } else {
                    getPaint().setColor(NO_DATA_COLOR);
                }
                // draw title
                if (mDrawTitle != null) {
                    canvas.drawText(mDrawTitle, mTitleCoords[0], mTitleCoords[1] + TITLE_TEXT_SIZE, getPaint());
                }
            }
        };
    }
}
