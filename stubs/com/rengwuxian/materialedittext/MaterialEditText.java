// Stand-in for MaterialEditText: the served library extends the pre-androidx support EditText and lacks the
// protected hooks (initFromAttributes, updatePaddings, extraPaddingRight) that the app's fields override.
// Members called by ru.dalretra.android.widget.EditText, Spinner and the calculator field only.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {
    protected int extraPaddingRight;
    private boolean showClearButton;
    private int innerPaddingRight;
    private int underlineColor = -1;
    private boolean hideUnderline;
    private int floatingLabel;
    private OnClearButtonClickListener onClearButtonClickListener;
    private int floatingLabelTextColor = -1;

    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs, 0);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs, defStyle);
    }

    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        innerPaddingRight = getPaddingRight();
        updatePaddings();
    }

    /** The right padding is the inner padding plus what a subclass reserves in extraPaddingRight. */
    protected void updatePaddings() {
        setPadding(getPaddingLeft(), getPaddingTop(), innerPaddingRight + extraPaddingRight, getPaddingBottom());
    }

    public int getInnerPaddingRight() {
        return innerPaddingRight;
    }

    public int getBaseColor() {
        return getCurrentTextColor();
    }

    public int getPrimaryColor() {
        return getHighlightColor();
    }

    /** With the clear button on, a tap in the right padding of a filled field empties it (or runs the clear listener). */
    public void setShowClearButton(boolean show) {
        showClearButton = show;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (showClearButton && event.getAction() == android.view.MotionEvent.ACTION_UP && length() > 0
                && event.getX() >= getWidth() - getPaddingRight()) {
            if (onClearButtonClickListener != null) onClearButtonClickListener.onClearButtonClicked(this);
            else setText(null);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** -1 means no underline colour of its own: callers then derive it from the base colour. */
    public int getUnderlineColor() {
        return underlineColor;
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setPrimaryColor(int color) {
        setHighlightColor(color);
    }

    public void setHideUnderline(boolean hide) {
        hideUnderline = hide;
        invalidate();
    }

    /** Replaces the clear button's emptying of the field. */
    public void setOnClearButtonClickListener(OnClearButtonClickListener listener) {
        onClearButtonClickListener = listener;
    }

    /** 0: no floating label; otherwise the hint is drawn small above a filled field. */
    public void setFloatingLabel(int mode) {
        floatingLabel = mode;
        invalidate();
    }

    public void setFloatingLabelTextColor(int color) {
        floatingLabelTextColor = color;
        invalidate();
    }

    /** A set underline colour draws a 1 px line along the bottom unless the underline is hidden. */
    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (!hideUnderline && underlineColor != -1) {
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(underlineColor);
            canvas.drawLine(getScrollX(), getHeight() - 1, getScrollX() + getWidth(), getHeight() - 1, paint);
        }
        if (floatingLabel != 0 && getHint() != null && length() > 0) {
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            paint.setColor(floatingLabelTextColor != -1 ? floatingLabelTextColor : getCurrentHintTextColor());
            paint.setTextSize(getTextSize() * 0.6f);
            canvas.drawText(getHint().toString(), getScrollX() + getPaddingLeft(), paint.getTextSize(), paint);
        }
    }
}
