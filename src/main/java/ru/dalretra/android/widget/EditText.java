/*
 * Extends a material text field with a numeric "sum" mode, an optional in-app keypad and edge
 * separator lines. Typed text flows through sumWatcher, which cleans it, evaluates it with
 * Calculator into decimalSum and tells the OnSumChangedListener of real changes; the setSum
 * overloads go the other way, setting decimalSum and the text with sumWatcher detached. sumFormat,
 * read from XML, decides how onFocusChanged reformats the text: a plain number while focused,
 * money while not. When a CustomKeyboard is attached, focus and touch show it and hide the system
 * keyboard. Watchers added through this class are tracked so clearWatchers can remove them.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.dalretra.android.R;
import ru.dalretra.android.support.Calculator;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.mobile.platform.Decimal;
import ru.dalretra.mobile.platform.DecimalUtils;
import ru.dalretra.mobile.platform.Locale2;
import ru.dalretra.mobile.platform.RoundingMode;
import ru.dalretra.mobile.platform.SignDisplay;

public class EditText extends com.rengwuxian.materialedittext.MaterialEditText {
    /**
     * Read by the DatePicker subclass: when true, taps there open no dialog.
     */
    protected boolean readOnly;
    private CustomKeyboard customKeyboard;
    /**
     * Separator stroke width and end inset in pixels from XML; separatorPaint is created only when
     * the width is positive, and its presence is what turns drawing on.
     */
    private float separatorHeight, separatorPadding;
    /**
     * Bit mask of edges, as onDraw tests it: 1 top, 2 left, 4 bottom, 8 right; the XML default is
     * 4.
     */
    private int separatorAlignment;
    private Paint separatorPaint;
    private OnSumChangedListener sumChangedListener;
    /**
     * Watchers added through this class's addTextChangedListener, created on first add and set
     * back to null by clearWatchers.
     */
    private ArrayList watchers = null;
    /**
     * Last value set by a setSum overload or parsed by sumWatcher; while null, onFocusChanged does
     * no reformatting.
     */
    private Decimal decimalSum = null;
    /**
     * Shared instance whose maximum fraction digits formatSumAsNumber resets on each call.
     */
    NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
    private TextWatcher sumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Strips whitespace and bidi marks and turns the Unicode minus sign into '-', so
                // grouped or minus-signed text reaches Calculator in a plain form.
                String text = s.toString().replaceAll("[\\s]", "")
                        .replaceAll("[\\u200F\\u200E]", "")
                        .replaceAll("[\\u2212]", "-");

                // Zero stands in for "no previous value", so the first notification reports zero
                // as the old value rather than null.
                Decimal oldValue = decimalSum != null ? decimalSum : Decimal.Companion.getZero();

                // If evaluation throws, the empty catch leaves decimalSum and the listener
                // untouched.
                Decimal value = new Decimal(Calculator.evaluate(text, Locale.getDefault()));

                // The listener hears only a real change of value; decimalSum is still updated when
                // no listener is set.
                if (!value.equals(decimalSum) && sumChangedListener != null) {
                    sumChangedListener.onSumChanged(oldValue.getValue(),value.getValue());
                }
                decimalSum = value;

            } catch (Exception ex) {
            }
        }
    };
    /**
     * Set from the format attribute in the two-argument constructor; the other constructors leave
     * NONE.
     */
    private SumFormat sumFormat = SumFormat.NONE;
    public EditText(Context context) {
        super(context);
    }
    /**
     * MONEY and MONEY_ROUNDED show a plain number while focused, for editing, and money once focus
     * leaves; NUMBER is always plain; NONE leaves the text alone.
     */
    private void applySumFormat(boolean focused)
    {
        switch (sumFormat)
        {
            case MONEY: {
                if(focused){
                    formatSumAsNumber();
                }
                else {
                    formatSumAsMoney();
                }
                break;
            }
            case MONEY_ROUNDED:{
                if(focused){
                    formatSumAsNumber();
                }
                else {
                    formatSumAsRoundedMoney();
                }
                break;
            }
            case NUMBER:{
                formatSumAsNumber();
                break;
            }
            case NONE:{
                break;
            }
        }
    }
    /**
     * Only when the text starts with '-' is each '-' replaced by the platform minus sign, e.g.
     * "-5" becomes that sign followed by "5"; null and empty text pass through.
     */
    private void setSumText(String value) {
        if (value != null && value.length() > 0) {
            if (value.charAt(0) == '-') {
                value = value.replace('-', ZenUtils.minusSign);
            }
        }
        setText(value);
    }

    /**
     * Removes through super so the loop does not change the list it is iterating; sumWatcher is
     * removed too, so sum tracking stops until a setSum or setOnSumChangedListener call adds it
     * back.
     */
    public void clearWatchers() {
        if (watchers != null) {
            for (Object o : watchers) {
                TextWatcher w = (TextWatcher) o;
                super.removeTextChangedListener(w);
            }
            watchers.clear();
            watchers = null;
        }
    }

    public void formatSumAsMoney() {
        setSumInMoneyFormat(ZenUtils.getPlatformLocale());
    }

    public void setSumInMoneyFormat() {
        formatSumAsMoney();
    }

    public void setSumInNumericFormat() {
        formatSumAsNumber();
    }

    /**
     * With no decimalSum the current text is parsed and formatted with zero decimals; otherwise
     * decimalSum is formatted. Any exception leaves the text as it was.
     */
    public void formatSumAsRoundedMoney() {
        try {
            if(decimalSum == null){
                BigDecimal parsed = ZenUtils.parseLocalizedDecimal(getText().toString());
                setText(ZenUtils.formatAmountWithScale(parsed, null, true,0));
            }
            else {
                setText(DecimalUtils.format(decimalSum, Decimal.Companion.getZero(), null, true, SignDisplay.AUTO,null, ZenUtils.getPlatformLocale()));
            }
        } catch (Exception e) {
        }
    }
    public void formatSumAsNumber() {
        int sel = getSelectionEnd();
        if(decimalSum!= null){
            // A zero sum in a focused field becomes empty text, so the user types from scratch.
            if(decimalSum.signum() == 0 && isFocused()){
                setText("");
            }
            else {
                // Fraction digits follow the value's scale, floored at zero for negative scales;
                // minimum digits stay at their default, so 12.50 shows as 12.5.
                numberFormat.setMaximumFractionDigits(Math.max(0, decimalSum.getValue().scale()));
                // Removes every Unicode separator character, so grouping spaces vanish: in a
                // locale that groups with a space and uses a comma, 1234.5 gives "1234,5".
                setText(numberFormat.format(decimalSum.getValue()).replaceAll("\\p{Z}","")
                );
            }
            // Puts the cursor back where it was, clamped to the new text length.
            if(isFocused()) setSelection(ZenUtils.minOf(new Integer[]{sel,getText().length()}));
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (watchers == null) {
            watchers = new ArrayList();
        }
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }
    public Decimal getDecimalSum()
    {
        return decimalSum;
    }

    /**
     * Parses the shown text, not decimalSum, and yields zero when parsing fails.
     */
    public BigDecimal getSum() {
        BigDecimal res = BigDecimal.ZERO;
        try {
            res = ZenUtils.parseLocalizedDecimal(getText().toString());
        } catch (Exception ignored) {
        }
        return res;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (separatorPaint != null) {
            // Each set bit draws one line; the bottom and right lines sit half a stroke inside the
            // edge so the whole stroke width is visible.
            if ((separatorAlignment & 1) > 0) {
                canvas.drawLine(separatorPadding, 0, getWidth() - separatorPadding, 0, separatorPaint);
            }
            if ((separatorAlignment & 2) > 0) {
                canvas.drawLine(0, separatorPadding, 0, getHeight() - separatorPadding, separatorPaint);
            }
            if ((separatorAlignment & 4) > 0) {
                canvas.drawLine(separatorPadding, getHeight() - separatorHeight / 2, getWidth() - separatorPadding, getHeight() - separatorHeight / 2, separatorPaint);
            }
            if ((separatorAlignment & 8) > 0) {
                canvas.drawLine(getWidth() - separatorHeight / 2, separatorPadding, getWidth() - separatorHeight / 2, getHeight() - separatorPadding, separatorPaint);
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        // With a keypad, losing focus hides it, and gaining focus shows it and moves the cursor to
        // the end; without one, gaining focus scrolls the parent so the field stays in view.
        if (customKeyboard != null) {
            if (customKeyboard.getVisibility() == View.VISIBLE && !hasFocus) {
                customKeyboard.setVisibility(View.GONE);
            } else if (customKeyboard.getVisibility() == View.GONE && hasFocus) {
                ZenUtils.hideSoftInput(this);
                customKeyboard.setVisibility(View.VISIBLE);
                setSelection(length());
            }
            // The system keyboard is hidden on every gain of focus, even when the keypad was
            // already visible.
            if (hasFocus) {
                ZenUtils.hideSoftInput(this);
            }
        } else {
            if (hasFocus) {
                ZenUtils.scrollParentOnKeyboardShow(EditText.this);
            }
        }
        // Reformats only when a sum is known, using the new focus state.
        if(decimalSum != null){
            applySumFormat(hasFocus);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A release inside the bounds of an enabled field shows the keypad and takes focus;
        // without a keypad, an already focused field scrolls its parent instead.
        if(isEnabled() && event.getAction() == MotionEvent.ACTION_UP && TouchHitTester.isInside(event, this)){
            if (customKeyboard != null) {
                if(customKeyboard.getVisibility() == GONE) {
                    customKeyboard.setVisibility(VISIBLE);
                }
                requestFocus();
            } else {
                if (isFocused()) {
                    ZenUtils.scrollParentOnKeyboardShow(EditText.this);
                }
            }
        }
        boolean res = super.onTouchEvent(event);
        // On API 23 and up the system keyboard is hidden again after the default handling, which
        // may have shown it.
        if (customKeyboard != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ZenUtils.hideSoftInput(this);
        }
        return res;
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // Watchers not in the list are still passed to super; only the first matching entry is
        // dropped.
        if (watchers != null) {
            int index = watchers.indexOf(watcher);
            if (index >= 0) {
                watchers.remove(index);
            }
        }
        super.removeTextChangedListener(watcher);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Loads the keypad layout before focus moves, so the keypad has keys when onFocusChanged
        // shows it; loadLayout does nothing once a layout is set.
        if (customKeyboard != null) {
            customKeyboard.loadLayout();
            setSelection(length());
        }
        return super.requestFocus(direction,previouslyFocusedRect);
    }

    @Override
    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        super.initFromAttributes(context, attrs, defStyle);
        // Reads the asset font (default roboto_regular), background, separator attributes and
        // editable flag; without attributes only the font and focus setup below apply.
        boolean editable = true;
        String assetName = "roboto_regular";
        if (attrs != null) {
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Text, 0, 0);
            if (ta.hasValue(R.styleable.Text_asset_font)) {
                assetName = ta.getString(R.styleable.Text_asset_font);
            }
            ta.recycle();
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, new int[]{android.R.attr.background}, 0, 0);
            setBackground(a.getDrawable(0));
            a.recycle();
            ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.EditText, 0, 0);
            separatorHeight = ta.getDimension(R.styleable.EditText_met_separatorHeight, 0);
            separatorPadding = ta.getDimension(R.styleable.EditText_met_separatorPadding, 0);
            separatorAlignment = ta.getInt(R.styleable.EditText_met_separatorAlignment, 4);
            if (separatorHeight > 0) {
                separatorPaint = new Paint();
                separatorPaint.setStrokeWidth(separatorHeight);
                separatorPaint.setColor(ta.getColor(R.styleable.EditText_met_separatorColor, getResources().getColor(R.color.separator)));
            }
            editable = ta.getBoolean(R.styleable.EditText_met_editable, true);
            // Saved and restored around setKeyListener(null), which changes focusability on its
            // own.
            boolean focusable = isFocusable();
            boolean focusableInTouchMode = isFocusableInTouchMode();
            if (!editable) {
                setKeyListener(null);
            }
            setFocusable(focusable);
            setFocusableInTouchMode(focusableInTouchMode);
            ta.recycle();
        }
        // Font loading and touch focus are skipped in the layout editor preview.
        if (!isInEditMode()) {
            setTypeface(assetName);
            if (editable) {
                setFocusableInTouchMode(true);
            }
        }
    }

    public void setCustomKeyboard(int customKeyboardId) {
        // When the keypad is found, input type NULL keeps the system keyboard from opening, while
        // the raw text type and selectable text keep the cursor and selection working.
        customKeyboard = ZenUtils.getCustomKeyboard(customKeyboardId, getContext());
        if (customKeyboard !=null) {
            setSelection(length());
            setInputType(InputType.TYPE_NULL);
            setRawInputType(InputType.TYPE_CLASS_TEXT);
            setTextIsSelectable(true);
        }
    }

    /**
     * Shows the in-app keypad, if the field has one, in place of the system keyboard.
     */
    public void showCustomKeyboard() {
        if (customKeyboard != null) {
            ZenUtils.hideSoftInput(this);
            customKeyboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches enabled state, clicks, cursor and focusability together; readOnly is left as it is.
     */
    public void setEditable(boolean editable) {
        setEnabled(editable);
        setClickable(editable);
        setLongClickable(editable);
        setCursorVisible(editable);
        setFocusable(editable);
        setFocusableInTouchMode(editable);
    }
    public void setOnSumChangedListener(OnSumChangedListener listener)
    {
        // Re-setting the same listener does nothing; sumWatcher is added only when not already
        // tracked, so it is never registered twice.
        if(sumChangedListener==listener)return;
        sumChangedListener = listener;
        if(watchers==null || !watchers.contains(sumWatcher)){
            addTextChangedListener(sumWatcher);
        }
    }

    public interface OnSumChangedListener {
        void onSumChanged(BigDecimal oldValue, BigDecimal newValue);
    }

    public void setSum(BigDecimal value) {
        // sumWatcher is detached while the text is written, so setting a value does not loop back
        // into the listener.
        removeTextChangedListener(sumWatcher);
        // A null value is stored as zero; zero and null both show empty text, while other values
        // are written with the default locale's grouping.
        decimalSum = value!=null ? new Decimal(value) : Decimal.Companion.getZero();
        if (value != null && value.signum() == 0) {
            value = null;
        }
        setSumText(value != null ? NumberFormat.getInstance(ZenUtils.getDefaultLocale()).format(value) : null);
        addTextChangedListener(sumWatcher);
    }
    public void setSum(Decimal value)
    {
        removeTextChangedListener(sumWatcher);
        if(value==null){
            decimalSum = Decimal.Companion.getZero();
        }
        else {
            // In MONEY_ROUNDED the value is rounded half up to an integer, e.g. 12.5 becomes 13.
            if(sumFormat == SumFormat.MONEY_ROUNDED){
                decimalSum = value.setScale(0, RoundingMode.HALF_UP);
            }
            else {
                decimalSum = value;
            }
        }
        // NONE writes the number directly, zero showing as empty text; other formats go through
        // applySumFormat with the current focus, e.g. an unfocused MONEY field shows money.
        if (sumFormat == SumFormat.NONE) {
            setSumText(decimalSum.signum() == 0 ? null : NumberFormat.getInstance(ZenUtils.getDefaultLocale()).format(decimalSum.getValue()));
        }
        else {
            applySumFormat(isFocused());
        }
        addTextChangedListener(sumWatcher);
    }
    public void setSum(Long value) {
        removeTextChangedListener(sumWatcher);
        // Same rules as the BigDecimal overload: null becomes a zero sum, and 0 shows as empty
        // text.
        decimalSum = value!=null ? new Decimal(value.longValue()) : Decimal.Companion.getZero();
        if (value != null && value.equals(0L)) {
            value = null;
        }
        setSumText(value != null ? NumberFormat.getInstance(ZenUtils.getDefaultLocale()).format(value) : null);
        addTextChangedListener(sumWatcher);
    }

    public void setSum(Float value) {
        removeTextChangedListener(sumWatcher);
        // The Decimal is built from the float value; null becomes zero and 0F shows as empty text.
        decimalSum = value !=null ?new Decimal(value.floatValue()) : Decimal.Companion.getZero();
        if (value != null && value.equals(0F)) {
            value = null;
        }
        setSumText(value != null ? NumberFormat.getInstance(ZenUtils.getDefaultLocale()).format(value) : null);
        addTextChangedListener(sumWatcher);
    }

    public void setSumInMoneyFormat(Locale2 locale) {
        // Formats decimalSum in the given locale, or parses the current text when no sum is known;
        // any exception leaves the text unchanged.
        try {
            if(decimalSum==null){
                BigDecimal parsed = ZenUtils.parseLocalizedDecimal(getText().toString());
                setText(ZenUtils.formatAmount(parsed,null, true));
            }
            else {
                setText(DecimalUtils.format(decimalSum, null,  null, true, SignDisplay.AUTO,null, locale));
            }
        } catch (Exception e) {
        }
    }


    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the keypad id (-1 meaning none) and the format index; the array is recycled even
        // if reading throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditText,0, 0);
        try{
            int customKeyboardId = a.getInt(R.styleable.EditText_custom_keyboard,-1);
            if(customKeyboardId!=-1){
                setCustomKeyboard(customKeyboardId);
            }
            // The attribute value is taken as an ordinal: 0 NONE, 1 NUMBER, 2 MONEY, 3
            // MONEY_ROUNDED.
            sumFormat = SumFormat.values()[a.getInt(R.styleable.EditText_format,0)];
        }
        finally {
            a.recycle();
        }

    }

    /**
     * Reads neither attribute, so this constructor leaves no keypad and the NONE format.
     */
    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTypeface(String assetFontName) {
        setTypeface(ZenUtils.loadTypeface(assetFontName));
    }

    /**
     * Declaration order must match the format attribute values, since the constructor indexes
     * values() by them.
     */
    private enum SumFormat {
        NONE,
        NUMBER,
        MONEY,
        MONEY_ROUNDED
    }
}
