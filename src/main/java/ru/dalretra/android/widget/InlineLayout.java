/*
 * Lays children out left to right in rows, starting a new row when the next child would pass the
 * usable width, with spacing between neighbours on a row and between rows. onMeasure measures each
 * visible child and adds up row heights to get its own height. onLayout repeats the same wrapping
 * walk to place the children, mirroring them across the width for right-to-left locales. Margins
 * come from LinearLayout.LayoutParams, and spacing comes from a styled attribute or
 * setElementSpace.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.ZenUtils;

/**
 * Layout manager that puts elements inline, wrapping them to new lines.
 */

public abstract class InlineLayout extends ViewGroup {

	/**
	 * Gap in pixels between neighbours on a row and between rows; zero unless set by the attribute
	 * or by setElementSpace.
	 */
	protected Integer spacing = 0;
	
	public InlineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs,defStyle);
	}

    protected void readAttributes(AttributeSet set, int defStyle) {
        try {
            TypedArray a = this.getContext().getTheme().obtainStyledAttributes(
                    set, 
                    R.styleable.InlineLayout, 
                    defStyle, 0
            );
        	// The attribute is read as a dimension; a missing one leaves spacing at zero, and any
        	// failure is reported and leaves it at zero.
        	spacing = Math.round(a.getDimension(R.styleable.InlineLayout_layout_elementSpace, 0));
        } catch (Exception e) {
	    	DalreTra.reportError(e);
        	spacing = 0;
        }
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final Integer count = getChildCount(); 
        final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
         final int maxHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineheight = 0;
        int lineelements = 0;
        for (int i=0; i<count; i++)
        {
        	LinearLayout.LayoutParams params;
            View child = getChildAt(i);
            if(child.getVisibility() != GONE) 
            {
	            // A child whose params are not LinearLayout.LayoutParams gets a zero-margin copy
	            // with the same width and height, so layout still goes on.
	            try {
	            	params = (LinearLayout.LayoutParams) child.getLayoutParams();
	            }
	            catch (ClassCastException e)
	            {
		            params = new LinearLayout.LayoutParams(child.getLayoutParams().width, child.getLayoutParams().height);
		            params.setMargins(0, 0, 0, 0);
	            }
	            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
	            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
	
	            // childWidth already includes the margins; onMeasure uses the same sum so wrapping
	            // matches.
	            int newWidth = x + childWidth;
	            if (lineelements>0) newWidth += spacing;
	            // Wrap example with no padding: usable width 200, x at 150 and 8 px spacing. A 40
	            // px child gives 198 and fits, but a 60 px child gives 218 and moves to a new row,
	            // 8 px below the tallest child of the row just finished.
	            if (newWidth>width)
	            {
	            	x = getPaddingLeft();
	            	y += lineheight + spacing;
	            	lineheight = 0;
	            	lineelements = 0;
	            }
	            
	    		int x1,x2,l1,l2;
	    		x1 = x + params.leftMargin;
	    		// Spacing goes before every child except the first of a row, so a row never starts
	    		// with a gap.
	    		if (lineelements>0) x1 += spacing;
	    		x2 = x1 + child.getMeasuredWidth();
	    		l1 = y + params.topMargin;
	    		l2 = l1 + child.getMeasuredHeight();
	    		// In right-to-left locales each child's box is mirrored across the measured width:
	    		// with width 300, a child spanning 10 to 60 is placed at 240 to 290.
	    		if (ZenUtils.isLeftToRightLocale())
	    			child.layout(x1, l1, x2, l2);
	    		else
	    			child.layout(getMeasuredWidth()-x2, l1, getMeasuredWidth()-x1, l2);
	    		// Line height counts vertical margins once, as childHeight includes them, like
	    		// onMeasure.
	    		int h = childHeight;
	    		if (lineheight<h) lineheight=h;
	    		// The next child starts after this child's right margin; its spacing is added on
	    		// its own turn.
	    		x = x2 + params.rightMargin;
	    		
	    		lineelements++; 
            }
  		}
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children may be as wide as this view but get unlimited height, so each reports its
		// natural height for the row sums.
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
		final int count = getChildCount();
        final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineheight = 0;
        for (int i=0; i<count; i++)
        {
            View child = getChildAt(i);
            if(child.getVisibility() != GONE) 
            {
	            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		        LinearLayout.LayoutParams params;
		        try {
		        	params = (LinearLayout.LayoutParams) child.getLayoutParams();
		        } catch (ClassCastException e)
		        {
		        	params = new LinearLayout.LayoutParams(child.getLayoutParams().width, child.getLayoutParams().height);
		        	params.setMargins(0, 0, 0, 0);
		        }
	            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
	            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
	            int newWidth = childWidth;
	            if (i>0) newWidth += spacing;
	            if (x + newWidth>width)
	            {
	            	x = getPaddingLeft();
	            	y += lineheight + spacing;
	            	lineheight = 0;
	            }
	            if (lineheight<childHeight) lineheight=childHeight;
	            x += newWidth;
            }
        }
        // Height is the last row's top plus its tallest child plus bottom padding; the width keeps
        // what super.onMeasure chose. For example, two 30 px rows with 8 px spacing and 4 px
        // padding give 4+30+8+30+4 = 76.
        setMeasuredDimension(getMeasuredWidth(), y + lineheight + getPaddingBottom() );
	}
	
    /**
     * Stores the new gap and asks for a redraw.
     */
    public void setElementSpace(Integer spacing) {
        this.spacing = spacing;
        invalidate();
    }

}
