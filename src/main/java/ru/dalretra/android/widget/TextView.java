/*
 * An AppCompatTextView that loads its typeface from an asset name and can draw separator lines
 * along any of its edges. It turns one <a>…</a> pair into a clickable span and measures to zero
 * height when it has neither text nor hint. Separator settings come from the EditText styleable
 * and are read in onDraw. onTextChanged asks for a new layout when the text becomes empty or
 * non-empty, so onMeasure can collapse or expand the view. The setSum overloads format numbers
 * with ZenUtils' default locale.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;
import java.text.NumberFormat;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;

public class TextView extends AppCompatTextView {
    /**
     * The stroke width in pixels; 0 turns all separators off. separatorPadding insets each line
     * from both of its ends.
     */
    private float separatorHeight;
    private float separatorPadding;
    // bit flags: 1 - top, 2 - left, 4 - bottom, 8 - right
    private int separatorAlignment;
    private Paint separatorPaint;
    private int separatorColor;

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    protected void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        // This typeface name is used when there are no attributes or no asset_font value.
        String assetTypeface = "roboto_regular";
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Text, 0, 0);
            if (a.hasValue(R.styleable.Text_asset_font)) {
                assetTypeface = a.getString(R.styleable.Text_asset_font);
            }
            a.recycle();

            a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.EditText, 0, 0);
            separatorHeight = a.getDimension(R.styleable.EditText_met_separatorHeight, 0.0f);
            separatorPadding = a.getDimension(R.styleable.EditText_met_separatorPadding, 0.0f);
            // The default of 4 draws only the bottom line.
            separatorAlignment = a.getInt(R.styleable.EditText_met_separatorAlignment, 4);
            separatorColor = a.getColor(R.styleable.EditText_met_separatorColor, getResources().getColor(R.color.separator));
            a.recycle();
        }

        // The asset typeface is not loaded while the layout editor renders the view.
        if (!isInEditMode())
            setTypeface(assetTypeface);
    }

    /**
     * "Read <a>terms</a>." gives linkStart 5. Once "<a>" is removed, "</a>" is at 10, and the span
     * covers 5..10, which is "terms". Every tag is removed, but only the first pair becomes a
     * link.
     */
    public void setTextWithLink(String text, final View.OnClickListener listener) {
        int linkStart = text.indexOf("<a>");
        text = text.replace("<a>", "");

        int linkEnd = text.indexOf("</a>");
        text = text.replace("</a>", "");

        // Missing or reversed tags give plain text without the tags.
        if (linkStart >= 0 && linkEnd >= 0 && linkStart <= linkEnd) {
            SpannableString spannableString = new SpannableString(text);

            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link keeps the span's link color but drops the underline.
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(span, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            setText(spannableString);
            // Span clicks are only delivered with LinkMovementMethod set.
            setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            setText(text);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (separatorHeight > 0) {
            if (separatorPaint == null) {
                // The paint takes the current height and color once; the setters keep it in sync
                // afterwards.
                separatorPaint = new Paint();
                separatorPaint.setStrokeWidth(separatorHeight);
                separatorPaint.setColor(separatorColor);
            }

            if ((separatorAlignment & 1) > 0)
                canvas.drawLine(separatorPadding, 0, getWidth() - separatorPadding, 0, separatorPaint);
            if ((separatorAlignment & 2) > 0)
                canvas.drawLine(0, separatorPadding, 0, getHeight() - separatorPadding, separatorPaint);
            // The line sits half a stroke above the bottom edge so the whole stroke is inside the
            // view: 48 high with a stroke of 2 draws at y = 47.
            if ((separatorAlignment & 4) > 0)
                canvas.drawLine(separatorPadding, getHeight() - separatorHeight / 2, getWidth() - separatorPadding, getHeight() - separatorHeight / 2, separatorPaint);
            if ((separatorAlignment & 8) > 0)
                canvas.drawLine(getWidth() - separatorHeight / 2, separatorPadding, getWidth() - separatorHeight / 2, getHeight() - separatorPadding, separatorPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ((getText() == null || getText().length() == 0) &&
                (getHint() == null || getHint().length() == 0)) {
            // resolveSize(0, spec) keeps an EXACTLY size, but gives 0 under AT_MOST or
            // UNSPECIFIED.
            setMeasuredDimension(resolveSize(getMeasuredWidth(), widthMeasureSpec), resolveSize(0, heightMeasureSpec));
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A text that fills or empties the view changes its collapsed height, which the text
        // layout's own check does not see: the view is measured again.
        if (start == 0 && (lengthBefore == 0) != (lengthAfter == 0))
            requestLayout();
    }

    /**
     * There is no invalidate, so the new edges show at the next draw; setSeparatorPadding works
     * the same way.
     */
    public void setSeparatorAlignment(int align) {
        separatorAlignment = align;
    }

    public void setSeparatorColor(int color) {
        separatorColor = color;
        if (separatorPaint != null)
            separatorPaint.setColor(separatorColor);
    }

    public void setSeparatorHeight(int width) {
        // The int is widened to float. An existing paint takes the new stroke width, and a paint
        // created later reads it from the field.
        separatorHeight = width;
        if (separatorPaint != null)
            separatorPaint.setStrokeWidth(separatorHeight);
    }

    public void setSeparatorPadding(int padding) {
        separatorPadding = padding;
    }

    public void setSum(BigDecimal sum) {
        // NumberFormat's default instance groups digits and keeps at most three fraction digits,
        // so 1234.5678 becomes "1,234.568" in an English locale.
        setText(NumberFormat.getInstance(ZenUtils.getDefaultLocale()).format(sum));
    }

    public void setTypeface(String assetName) {
        setTypeface(ZenUtils.loadTypeface(assetName));
    }

    public void setSum(float sum) {
        // The float is widened to double for NumberFormat.format.
        setText(NumberFormat.getInstance(ZenUtils.getDefaultLocale()).format(sum));
    }

    public void setSum(int sum) {
        setText(NumberFormat.getInstance(ZenUtils.getDefaultLocale()).format(sum));
    }

    public void setSum(long sum) {
        setText(NumberFormat.getInstance(ZenUtils.getDefaultLocale()).format(sum));
    }

}
