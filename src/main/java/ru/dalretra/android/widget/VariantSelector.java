/*
 * Turns the text field into a read-only picker. Typing is disabled, and a finger lifted inside the
 * view fires either a stored click listener or, failing that, a search started through the hosting
 * ToolbarActivity. setOnClickListener stores the listener instead of handing it to View, so
 * onTouchEvent is the only place that calls it.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import activity.host.ToolbarActivity;

import ru.dalretra.android.support.ProviderHost;

/**
 * Non-editable text field with actions on click:
 * - if has onClickListener then calls it
 * - else if has searchable then starts search
 */

public class VariantSelector extends EditText {

    public VariantSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    protected View.OnClickListener clickListener;
    protected ProviderHost searchable;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasFocus() && event.getAction() == MotionEvent.ACTION_DOWN)
            requestFocus();
        // Nothing fires when the field is read-only, the action is not a lift, the lift lands
        // outside the bounds, or the context is not a ToolbarActivity. Otherwise the click
        // listener takes priority over search.
        if (readOnly || event.getAction() != MotionEvent.ACTION_UP || !TouchHitTester.isInside(event, this) || !(getContext() instanceof ToolbarActivity))
            ;
        else if (clickListener != null)
            clickListener.onClick(this);
        else if (searchable != null)
            ((ToolbarActivity) getContext()).startSearch(searchable);
        // The event always reaches the base class, and true is returned so the view keeps
        // receiving the rest of the gesture.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        super.initFromAttributes(context, attrs, defStyle);
        // disable typing
        setKeyListener(null);
        setInputType(InputType.TYPE_NULL);
        // enable click
        setClickable(true);
        setLongClickable(false);
        // allow focus
        setFocusable(true);
        setFocusableInTouchMode(true);
        // show clear button
        setShowClearButton(true);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setSearchable(ProviderHost s) {
        searchable = s;
    }

}
