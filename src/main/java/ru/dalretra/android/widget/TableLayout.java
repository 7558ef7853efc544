/*
 * A ViewGroup that places children on a grid with a fixed number of columns. onMeasure gives each
 * visible child an exact column width and an exact row height, then stacks rows to find its own
 * height. onLayout places children left to right, moves to a new row when the next one would pass
 * the right edge, shifts them by offsetX and offsetY, and hides any that end up outside the
 * content area. elementSpace is the gap between columns and between rows; it and columns come from
 * XML attributes.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.dalretra.android.R;

public class TableLayout extends ViewGroup {
    /**
     * The gap in pixels, as returned by getDimension, added between neighbours in a row and
     * between rows.
     */
    protected float elementSpace = 0;
    protected Integer offsetX = 0;
    /**
     * offsetX and offsetY are subtracted from each child's position in onLayout, so they move the
     * whole grid up and left.
     */
    protected Integer offsetY = 0;
    protected Integer originX = 0;
    protected Integer originY = 0;
    protected int lastMeasuredHeight = 0;
    protected int columns = 1;
    protected float extraSpace = 0;

    public TableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    protected void loadAttributes(AttributeSet attrs, int defStyle) {
        // Parse the XML attributes.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.InlineLayout, defStyle, 0);
        // A missing or unreadable value leaves the gap at 0.
        try {
            elementSpace = a.getDimension(R.styleable.InlineLayout_layout_elementSpace, 0);
        } catch (Exception ex) {
            elementSpace = 0;
        }
        a.recycle();

        a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TableLayout, defStyle, 0);
        // When the attribute is absent, the default of 1 column is kept.
        columns = a.getInteger(R.styleable.TableLayout_columns, columns);
        a.recycle();
    }

    protected void hideChild(int index, View view) {
        // INVISIBLE, unlike GONE, is still placed by onLayout but skipped by onMeasure on the next
        // pass.
        view.setVisibility(INVISIBLE);
    }

    protected void showChild(int index, View view) {
        view.setVisibility(VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        int measuredWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int measuredHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int rowHeight = measuredHeight / Math.max(1, (int) Math.ceil(childCount / (float) columns));

        int elementNumber = 0;
        int lineHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            LinearLayout.LayoutParams params;
            try {
                // Other params types are replaced with a copy of the width and height with zero
                // margins.
                params = (LinearLayout.LayoutParams) child.getLayoutParams();
            } catch (ClassCastException ex) {
                params = new LinearLayout.LayoutParams(
                        child.getLayoutParams().width,
                        child.getLayoutParams().height);
                params.setMargins(0, 0, 0, 0);
            }

            int width = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int height = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            int childRight = left + width + params.leftMargin + params.rightMargin;

            if (elementNumber > 0)
                childRight += elementSpace;

            // With zero padding and margins, a content width of 100, children 48 wide and a gap of
            // 4: the second child ends at 48 + 48 + 4 = 100 and fits, while the third reaches 148
            // and wraps.
            if (childRight > measuredWidth + getPaddingLeft()) {
                left = getPaddingLeft();
                // The next row starts below the tallest child of this row, plus the gap.
                top += lineHeight + elementSpace;

                elementNumber = 0;
                lineHeight = 0;
            }

            int childTop = top + params.topMargin - offsetY;
            int childLeft = left + params.leftMargin - offsetX;
            if (elementNumber > 0)
                childLeft += elementSpace;

            childRight = childLeft + width + params.leftMargin + params.rightMargin - offsetX;
            left = childRight;
            int childBottom = childTop + height - offsetY;

            // A child entirely above, below, left or right of the content size is hidden instead
            // of laid out.
            if (childBottom < 0) {
                hideChild(i, child);
            } else if (childTop > measuredHeight) {
                hideChild(i, child);
            } else if (childRight < 0) {
                hideChild(i, child);
            } else if (childLeft > measuredWidth) {
                hideChild(i, child);
            } else {
                showChild(i, child);
                child.layout(childLeft, childTop, childRight, childBottom);
            }

            // lineHeight keeps the tallest child in the current row for the next wrap.
            if (lineHeight < height + params.topMargin + params.bottomMargin)
                lineHeight = height + params.topMargin + params.bottomMargin;
            elementNumber++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement gives the width and height used below as the content size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int maxWidth = measuredWidth + getPaddingLeft();
        // Column width is the content width minus the gaps, split evenly: 300 px with 3 columns
        // and a gap of 6 gives (300 - 12) / 3 = 96.
        measuredWidth = (int) ((measuredWidth - elementSpace * (columns - 1)) / columns);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(measuredWidth), MeasureSpec.EXACTLY);
        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
        int childCount = getChildCount();

        int maxHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        int posX = getPaddingLeft();
        int posY = getPaddingTop();
        int maxLineHeight = 0;

        MeasureSpec.getSize(widthMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        // On a match, the base measurement stands and no child is measured.
        if (lastMeasuredHeight == specHeightSize)
            return;

        // Measure all child elements that we care about
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight / Math.max(1, (int) Math.ceil(childCount / (float) columns)), MeasureSpec.EXACTLY);

        // Starts at 0, as elementNumber in onLayout, so a row of n children counts n - 1 gaps.
        int numChildren = 0;

        for (int j = 0; j < childCount; j++) {
            View child = getChildAt(j);
            if (child.getVisibility() != VISIBLE)
                continue;

            child.measure(childWidthMeasureSpec, heightMeasureSpec);

            LayoutParams params;
            try {
                params = child.getLayoutParams();
            } catch (ClassCastException ex) {
                params = new LayoutParams(
                        child.getLayoutParams().width,
                        child.getLayoutParams().height);
            }

            int childWidth = Math.round(measuredWidth);
            int childHeight = child.getMeasuredHeight();

            if (numChildren > 0) {
                childWidth += elementSpace;
            }
            numChildren++;

            // This wraps to a new row when the column, with its gap, would pass the right edge.
            if (posX + childWidth > maxWidth) {
                posX = getPaddingLeft();
                posY += maxLineHeight + elementSpace;

                numChildren = 0;
                maxLineHeight = 0;
            }

            // Measuring stops once the next row would not fit in the spec height, so the children
            // after it keep their old measurements.
            if (posY + maxLineHeight + getPaddingBottom() > specHeightSize) {
                break;
            }

            maxLineHeight = Math.max(maxLineHeight, childHeight);

            posX += childWidth;
        }

        // The height ends at the last row's top, plus its tallest child, plus the bottom padding.
        posY += maxLineHeight;
        Log.e("LINE", "Measured height: " + (posY + getPaddingBottom()));
        setMeasuredDimension(getMeasuredWidth(), posY + getPaddingBottom());
    }

    public void setElementSpace(Integer value) {
        // This only redraws; the new gap is used at the next measure and layout.
        elementSpace = value;
        invalidate();
    }

}
