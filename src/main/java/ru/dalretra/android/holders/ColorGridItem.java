/*
 * Holds a color swatch in a grid: a front PieView draws the color as a full circle, and a back
 * PieView, in the same color at 60% alpha, is shown as a highlight while the item is selected or
 * pressed. getItem attaches one holder per view through a view tag and applies a color; a null
 * color draws a ring in the separator color instead. Clicks are driven by the touch listener, not
 * by the view's own click handling.
 */
package ru.dalretra.android.holders;

import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.PieView;

public class ColorGridItem extends RecyclerView.ViewHolder {

    public View view;
    public PieView backPieView;
    public PieView pieView;
    private View.OnClickListener mOnClickListener;
    private boolean mSelected;
    /**
     * Starts true so the constructor's setHighlighted(false) counts as a change and hides the back
     * view.
     */
    private boolean mHighlighted = true;
    private boolean mTouched;

    public ColorGridItem(View view) {
        super(view);
        view.setTag(R.string.view_holder, this);
        // Consumes every event. DOWN highlights; UP or CANCEL restores the selection state, and
        // only an UP after a DOWN calls mOnClickListener, which must be set by then.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    mTouched = true;
                    setHighlighted(mSelected || mTouched);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    setHighlighted(mSelected);
                    if (mTouched && action == MotionEvent.ACTION_UP) {
                        mTouched = false;
                        mOnClickListener.onClick(view);
                    } else {
                        mTouched = false;
                    }
                }
                return true;
            }
        });
        this.view = view;
        backPieView = (PieView) view.findViewById(R.id.back_pie_view);
        pieView = (PieView) view.findViewById(R.id.pie_view);
        pieView.setStartAngle(0.0);
        pieView.setEndAngle(Math.PI * 2);
        backPieView.setStartAngle(0.0);
        backPieView.setEndAngle(Math.PI * 2);
        setHighlighted(false);
    }

    /**
     * Reuses the holder stored in the view tag or creates one, whose constructor stores it;
     * returns null if the tag holds another type.
     */
    public static ColorGridItem getItem(View view, Long color) {
        Object holder = view.getTag(R.string.view_holder);
        if (holder == null) {
            holder = new ColorGridItem(view);
        } else if (!(holder instanceof ColorGridItem)) {
            holder = null;
        }
        ColorGridItem h =  (ColorGridItem)holder;
        if (h != null) {
            h.setColor(color!= null ? ZenUtils.getColorFromInteger(Integer.valueOf(color.intValue())) : null);
        }
        return h;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setSelected(boolean selected) {
        if (mSelected != selected) {
            mSelected = selected;
            setHighlighted(mSelected || mTouched);
        }
    }

    /**
     * Acts only on a change; INVISIBLE keeps the back view's layout space.
     */
    protected void setHighlighted(boolean value) {
        if (mHighlighted != value) {
            mHighlighted = value;
            if (value) {
                backPieView.setVisibility(View.VISIBLE);
            } else {
                backPieView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setColor(Integer colorId) {
        if (colorId == null) {
            pieView.setInnerRadius(ZenUtils.applyDimension(1), true, true);
            pieView.setColor(ZenUtils.getColor(R.color.separator));
            backPieView.setColor(adjustAlpha(ZenUtils.getColor(R.color.separator), 0.6f));
            backPieView.setInnerRadius(ZenUtils.applyDimension(8), true, true);
        } else {
            pieView.setColor(colorId);
            pieView.setInnerRadius(0f, false, false);
            backPieView.setColor(adjustAlpha(colorId, 0.6f));
            backPieView.setInnerRadius(0f, false, false);
        }
        pieView.clearCache();
        pieView.invalidate();
        backPieView.clearCache();
        backPieView.invalidate();
    }

    /**
     * Scales only the alpha channel, e.g. alpha 255 with factor 0.6 gives 153.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

}
