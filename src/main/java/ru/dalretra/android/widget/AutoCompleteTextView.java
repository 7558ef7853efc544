/*
 * Autocomplete text field that reads a typeface name and an optional bottom separator line from
 * XML attributes. It applies the typeface from assets and draws the separator after the normal
 * text rendering. All attribute parsing happens once in init, which every constructor calls;
 * onDraw only uses the paint prepared there. The setSum overloads show numbers in the default
 * locale's number format.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.annotation.NonNull;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import java.math.BigDecimal;
import java.text.NumberFormat;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;

public class AutoCompleteTextView extends MaterialAutoCompleteTextView {

    private Paint mSeparatorPaint;
    private float mSeparatorHeight;

    public AutoCompleteTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // Used when no attributes are given or the Text attribute set has no value at index 0.
        String typeface = "roboto_regular";
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.Text, 0, 0);
            // Index 0 of the Text styleable is read as the typeface name.
            if (typedArray.hasValue(0)) {
                typeface = typedArray.getString(0);
            }
            typedArray.recycle();

            // The EditText array supplies the separator settings.
            typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.EditText, 0, 0);
            // Index 5 gives the separator thickness and index 4 its color, falling back to the
            // separator color resource. A height of 0, which is also the default, leaves
            // mSeparatorPaint null so onDraw skips the line.
            mSeparatorHeight = typedArray.getDimension(5, 0);
            if (mSeparatorHeight > 0) {
                mSeparatorPaint = new Paint();
                mSeparatorPaint.setStrokeWidth(mSeparatorHeight);
                mSeparatorPaint.setColor(typedArray.getColor(4, getResources().getColor(R.color.separator)));
            }
            typedArray.recycle();
        }
        // Skipped in the layout editor preview, so the asset typeface lookup only runs on a
        // device.
        if (!isInEditMode())
            setTypeface(typeface);
    }

    /**
     * NumberFormat.getInstance() follows the default locale for grouping and decimal separators;
     * for example, 1234.5 becomes 1,234.5 in an English locale.
     */
    public void setSum(Float sum) {
        setText(NumberFormat.getInstance().format(sum));
    }

    public void setSum(int sum) {
        setText(NumberFormat.getInstance().format(sum));
    }

    public void setSum(long sum) {
        setText(NumberFormat.getInstance().format(sum));
    }

    public void setSum(BigDecimal sum) {
        setText(NumberFormat.getInstance().format(sum));
    }

    public void setTypeface(String value) {
        this.setTypeface(ZenUtils.getAssetTypeface(value));
    }

    @Override
    protected void onDraw(@NonNull Canvas c) {
        super.onDraw(c);
        if (mSeparatorPaint != null) {
            // The line is centred half its stroke width above the bottom edge so the whole stroke
            // stays inside the view. For example, height 48 with a 2 px separator draws at y 47,
            // running from x 0 to the width plus the right padding.
            c.drawLine(0, getHeight() - mSeparatorHeight / 2, getWidth() + getPaddingRight(), getHeight() - mSeparatorHeight / 2, mSeparatorPaint);
        }
    }
}
