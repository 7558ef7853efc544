/*
 * An EditText that takes no typing and shows its choices in a PopupWindow under itself, writing
 * the chosen item's text into the field. Each public adapter setter wraps the given adapter in
 * DelegatingListAdapter, which forwards to it and marks the selected row's view holder.
 * selectedPosition is shared by the item click handler, setSelection, the adapter setters and
 * getSelectedItem. The popup and its list are built lazily by showPopup, and dropped on a
 * configuration change or a BadTokenException so the next show rebuilds them. An optional
 * down-pointing arrow has its path built in onLayout and painted in onDraw.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.viewholder.BaseViewHolder2;

import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.holders.PopupListItemViewHolder;
import ru.dalretra.android.support.ZenUtils;

public class Spinner<T> extends EditText {
    protected ListAdapter adapter;
    protected PopupWindow popup;
    protected ListView popupList;
    /**
     * Index of the chosen item. The adapter setters pull it into [0, count), but setSelection and
     * setOnlySelection store an index at or above count as is.
     */
    protected int selectedPosition;
    /**
     * Row to highlight. DelegatingListAdapter.getItem sets it to whatever index was last read, and
     * getView compares it with each position it builds.
     */
    protected int viewSelection;
    /**
     * When set, a tap calls this instead of showPopup. setOnClickListener stores the listener here
     * rather than passing it to View.
     */
    protected View.OnClickListener clickListener;
    protected OnSpinnerEventListener eventListener;
    protected int popupBackgroundRes;
    protected boolean arrowEnabled;

    private Paint arrowPaint;
    private Path arrowPath;
    private int arrowSize;
    private int popupItemLayout;
    /**
     * True only while the single retry inside showPopup runs, so a second BadTokenException does
     * not recurse again.
     */
    private boolean retryingShow;

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs, R.style.EditText_Spinner);
    }

    /**
     * A layout of 0 keeps the current popupItemLayout. Any entries that are not a List are cast to
     * Object[], so the CharSequence[] read from XML takes the array branch.
     */
    public void setEntriesWithLayout(final Object entries, int layout) {

        if (layout != 0) {
            popupItemLayout = layout;
        }

        ListAdapter adapter;
        if (entries instanceof List) {
            adapter = new ArrayAdapter(getContext(), popupItemLayout, (List) entries);
        } else {
            adapter = new ArrayAdapter(getContext(), popupItemLayout, (Object[]) entries);
        }

        setAdapter(adapter);
    }

    public void showPopup() {
        // The listener hears the click before the popup is built, even when showing then fails.
        if (eventListener != null)
            eventListener.onClick(this);

        try {
            // The popup is null on the first show and after onConfigurationChanged or a failed
            // show.
            if (popupList == null || popup == null) {
                popupList = (ListView) ZenUtils.inflateDetached(R.layout.popup_list);
                popupList.setVerticalFadingEdgeEnabled(false);
                popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        selectedPosition = position;
                        // The item is read through DelegatingListAdapter, so this also moves
                        // viewSelection to the clicked row. The text is written before dismissing,
                        // and the listener is told last.
                        setText(parent.getAdapter().getItem(position).toString());
                        popup.dismiss();
                        if (eventListener != null)
                            eventListener.onItemSelected(Spinner.this, position);
                    }
                });
                popupList.setAdapter(adapter);
                // The popup is focusable, so it takes touch and key focus while shown. It spans
                // the full width and is as tall as its list.
                popup = new PopupWindow(popupList, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // The background drawable is set only in day mode; in night mode the PopupWindow
                // keeps its own default.
                if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
                    popup.setBackgroundDrawable(getContext().getResources().getDrawable(popupBackgroundRes));
                popup.setAnimationStyle(R.style.PopupAnimation);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The field drops focus when the popup closes, however it was closed.
                        clearFocus();
                    }
                });
            }

            // показываем popup сразу под полем ввода
            try {
                int[] location = new int[2];
                getLocationOnScreen(location);
                // y is the view's screen top plus its height minus the bottom padding. For a view
                // at y=200, 48 high with 8 bottom padding, the popup's top is at 240.
                popup.showAtLocation(this, Gravity.TOP | Gravity.LEFT,
                        location[0],
                        location[1] + getHeight() - getPaddingBottom());
            } catch (WindowManager.BadTokenException ex) {
                // если текущее состояние окна не позволяет
                // показать попап - уничтожим попап и попробуем
                // ещё раз
                popupList = null;
                popup = null;
                // The retry rebuilds the popup once. If the window still rejects the token, the
                // popup is not shown.
                if (!retryingShow) {
                    retryingShow = true;
                    try {
                        showPopup();
                    } finally {
                        // The flag is cleared in finally so that a later tap can try a fresh
                        // retry, even if the retry threw.
                        retryingShow = false;
                    }
                }
                return;
            }

            // Scrolling, focusing and then selecting runs in that order so the chosen row is both
            // visible and highlighted when the popup opens.
            popupList.smoothScrollToPosition(selectedPosition);

            popupList.setItemsCanFocus(true);

            // запросим фокус
            popupList.requestFocusFromTouch();

            // ... и сразу же установим выделение
            popupList.setSelection(selectedPosition);

        } catch (Exception ex) {
            // Any other exception is reported and swallowed, so a tap does not throw out of the
            // touch handler.
            DalreTra.reportError(ex);
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public PopupWindow getPopup() {
        return popup;
    }

    @SuppressWarnings("unchecked")
    public T getSelectedItem() {
        // This returns null with no adapter or with a position outside the adapter. The cast is
        // unchecked, so T has to match the adapter's item type.
        if (adapter != null && selectedPosition >= 0
                && selectedPosition < adapter.getCount()) {
            return (T) adapter.getItem(selectedPosition);
        } else {
            return null;
        }
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is dropped so the next showPopup builds it against the new configuration, for
        // example a day/night switch that decides whether the background is set.
        if (popup != null)
            popup.dismiss();
        popup = null;
        popupList = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arrowEnabled) {
            if (arrowPaint == null) {
                arrowPaint = new Paint();
                arrowPaint.setAntiAlias(true);
            }
            // When focused, the arrow uses the primary color. Otherwise it uses the underline
            // color unless that is -1, and failing that the base color's RGB with its alpha byte
            // replaced by 0x1E.
            int color = hasFocus() ? getPrimaryColor()
                    : getUnderlineColor() != -1 ? getUnderlineColor()
                    : (getBaseColor() & 0x00FFFFFF) | 0x1E000000;
            arrowPaint.setColor(color);
            canvas.drawPath(arrowPath, arrowPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (arrowEnabled) {
            if (arrowPath == null)
                arrowPath = new Path();

            // right1 is in view-local coordinates: the view's width minus the inner right padding,
            // and it is the arrow's right edge.
            int right1 = right - left - getInnerPaddingRight();
            int top1;
            // The arrow is arrowSize/2 tall, so subtracting arrowSize/4 centres it on the chosen
            // line. With top gravity, paddingTop 16, textSize 40 and arrowSize 28, top1 = 16 + 20
            // - 7 = 29. Without top or bottom gravity, it is centred in the content area and moved
            // down 1dp.
            if ((getGravity() & Gravity.TOP) == Gravity.TOP)
                top1 = (int) (getPaddingTop() + getTextSize() / 2 - arrowSize / 4f);
            else if ((getGravity() & Gravity.BOTTOM) == Gravity.BOTTOM)
                top1 = (int) (bottom - top - getPaddingBottom() - getTextSize() / 2 - arrowSize / 4f);
            else
                top1 = (int) (getPaddingTop() + ZenUtils.dpToPx(1f) + (bottom - top - getPaddingTop() - getPaddingBottom()) / 2f - arrowSize / 4f);
            arrowPath.reset();
            // The triangle has a flat top arrowSize wide, with its apex arrowSize/2 below the
            // middle of that top edge, using integer division.
            arrowPath.moveTo(right1 - arrowSize, top1);
            arrowPath.lineTo(right1, top1);
            arrowPath.lineTo(right1 - arrowSize / 2, top1 + arrowSize / 2);
            arrowPath.close();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // Refusing ACTION_DOWN while disabled means the rest of that gesture is not delivered
        // here.
        if (action == MotionEvent.ACTION_DOWN && !isEnabled())
            return false;

        // && binds tighter than ||, so focus is asked for on any down, or on an up inside the
        // view, when the view is not already focused.
        if (!hasFocus() && (action == MotionEvent.ACTION_UP
                && TouchHitTester.isInside(event, this)
                || action == MotionEvent.ACTION_DOWN))
            requestFocus();

        // readOnly comes from the parent class. Only a release inside the bounds opens the popup
        // or calls the custom listener.
        if (!readOnly && action == MotionEvent.ACTION_UP
                && TouchHitTester.isInside(event, this)) {
            if (clickListener != null)
                clickListener.onClick(this);
            else
                showPopup();
        }

        // The base handler still runs for its side effects, but its result is ignored. Returning
        // true keeps the rest of the gesture coming here.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The defaults are set first so that views without attributes still get a 10dp arrow and
        // the default item layout.
        arrowSize = ZenUtils.dpToPx(10);
        popupItemLayout = R.layout.popup_list_item;

        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Spinner, defStyle, 0);
            arrowEnabled = a.getBoolean(R.styleable.Spinner_arrowEnabled, false);
            popupBackgroundRes = a.getResourceId(R.styleable.Spinner_popupBackground, 0);
            popupItemLayout = a.getResourceId(R.styleable.Spinner_popup_item_layout, R.layout.popup_list_item);

            CharSequence[] entries = a.getTextArray(R.styleable.Spinner_android_entries);
            if (entries != null) {
                // Entries are applied after popupItemLayout is read, so the XML item layout is
                // used for them.
                setEntries(entries);
            }

            a.recycle();
        }

        super.initFromAttributes(context, attrs, defStyle);
        // Without a key listener and with TYPE_NULL, the text changes only through selection, not
        // typing.
        setKeyListener(null);
        setInputType(InputType.TYPE_NULL);

        setClickable(true);
        setLongClickable(false);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // A missing or zero popupBackground attribute falls back to the popup_shadow drawable
        // here, after the attributes are read.
        if (popupBackgroundRes == 0)
            popupBackgroundRes = R.drawable.popup_shadow;
    }

    public void setAdapter(ListAdapter adapter) {
        // Overload resolution picks the protected setAdapter, since DelegatingListAdapter is the
        // more specific type.
        setAdapter(new DelegatingListAdapter(adapter));
    }

    public void setEntries(final Object entries) {
        setEntriesWithLayout(entries, 0);
    }

    public void setEventListener(OnSpinnerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * This swaps the adapter without writing text or telling the listener. viewSelection is synced
     * to the clamped position.
     */
    public void setOnlyAdapter(ListAdapter adapter) {
        Spinner<T>.DelegatingListAdapter listAdapter = new DelegatingListAdapter(adapter);
        this.adapter = listAdapter;
        if (selectedPosition < 0 || selectedPosition >= adapter.getCount())
            selectedPosition = 0;
        viewSelection = selectedPosition;
        if (popupList != null)
            popupList.setAdapter(listAdapter);
    }

    /**
     * Negative values become 0. There is no upper bound check, no text update and no listener
     * call.
     */
    public void setOnlySelection(int index) {
        selectedPosition = Math.max(0, index);
        if (popupList != null) {
            popupList.requestFocusFromTouch();
            popupList.setSelection(selectedPosition);
        }
    }

    /**
     * The id is unboxed, so null throws. A popup that is already built gets the new drawable at
     * once; a later one takes it when built.
     */
    public void setPopupBackground(Integer id) {
        popupBackgroundRes = id;
        if (popup != null)
            popup.setBackgroundDrawable(getContext().getResources().getDrawable(popupBackgroundRes));
    }

    @Override
    public void setSelection(int index) {
        // An index at or above count is stored but leaves the text and listener untouched, so
        // getSelectedItem then returns null.
        if (index < 0)
            index = 0;
        selectedPosition = index;
        if (getAdapter() != null && index < getAdapter().getCount()) {
            setText(getAdapter().getItem(index).toString());
            if (popupList != null) {
                // запросим фокус
                popupList.requestFocusFromTouch();
                // ... и сразу же установим выделение
                popupList.setSelection(selectedPosition);
            }
            if (eventListener != null)
                eventListener.onItemSelected(this, index);
        }
    }

    /**
     * With an empty adapter, the position becomes 0 and the text is left as it was. Reading the
     * item here also moves viewSelection.
     */
    protected void setAdapter(Spinner<T>.DelegatingListAdapter adapter) {
        this.adapter = adapter;
        if (popupList != null)
            popupList.setAdapter(adapter);
        if (selectedPosition < 0 || selectedPosition >= adapter.getCount())
            selectedPosition = 0;
        if (adapter.getCount() > 0)
            setText(adapter.getItem(selectedPosition).toString());
    }

    @Override
    protected void updatePaddings() {
        super.updatePaddings();
        // The right padding is widened by the arrow plus 4dp so the text stops short of the arrow.
        if (arrowEnabled)
            extraPaddingRight = arrowSize + ZenUtils.dpToPx(4);
    }

    /**
     * onClick fires at the start of every showPopup. onItemSelected fires after a pick from the
     * popup and from setSelection with an in-range index.
     */
    public interface OnSpinnerEventListener {
        void onItemSelected(Spinner spinner, int position);

        void onClick(View spinner);
    }

    /**
     * Forwards count, items, ids and observers to the wrapped adapter, and adds the selection
     * highlight in getView.
     */
    protected class DelegatingListAdapter extends BaseAdapter {
        protected ListAdapter wrapped;

        public DelegatingListAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // The observer is registered on both this adapter and the wrapped one, so a change
            // from either reaches the ListView.
            wrapped.registerDataSetObserver(observer);
        }

        public int getCount() {
            return wrapped.getCount();
        }

        public Object getItem(int index) {
            // Every read moves the highlight, including reads made by the spinner itself.
            viewSelection = index;
            return wrapped.getItem(index);
        }

        public long getItemId(int index) {
            return wrapped.getItemId(index);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                View view = wrapped.getView(position, convertView, parent);
                // A row is highlighted only if it carries a BaseViewHolder2 under the
                // R.string.view_holder tag key.
                Object tag = view.getTag(R.string.view_holder);
                if (tag instanceof BaseViewHolder2)
                    ((BaseViewHolder2) tag).setSelected(viewSelection == position);
                return view;
            } catch (Exception e) {
                // If the wrapped adapter fails to build a view, a PopupListItemViewHolder row
                // shows the item's toString instead.
                PopupListItemViewHolder holder = (PopupListItemViewHolder) BaseViewHolder2.getOrCreateHolder(PopupListItemViewHolder.class, convertView, parent);
                holder.labelView.setText((wrapped.getItem(position).toString()));
                holder.setSelected(viewSelection == position);
                return holder.itemView;
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are ignored instead of being passed on to either adapter.
            if (observer == null) {
                return;
            }
            super.unregisterDataSetObserver(observer);
            wrapped.unregisterDataSetObserver(observer);
        }
    }

}
