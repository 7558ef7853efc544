/*
 * Button whose typeface comes from the asset_font attribute of the Text styleable, or
 * roboto_regular when that attribute is absent. Loading is skipped when isInEditMode is true, so
 * layout tools show the default typeface. setTypeface(String) lets code switch fonts by name
 * later.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;

public class Button extends AppCompatButton {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context, attrs, 0);
    }

    protected void initFont(Context context, AttributeSet attrs, int defStyle) {
        String fontName = "roboto_regular";
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Text, 0, 0);
            if (a.hasValue(R.styleable.Text_asset_font)) {
                fontName = a.getString(R.styleable.Text_asset_font);
            }
            a.recycle();
        }

        if (!isInEditMode()) {
            setTypeface(fontName);
        }
    }

    public void setTypeface(String fontName) {
        setTypeface(ZenUtils.loadTypeface(fontName));
    }

}
