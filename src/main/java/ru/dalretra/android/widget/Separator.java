/*
 * A plain View used as a divider, which can place itself over its parent's bounds when the
 * forceMatchParent XML attribute is set. Its width and height are passed through
 * ZenUtils.clampToDensity before they are stored, once the app context exists.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.ZenUtils;

public class Separator extends View {
    private boolean forceMatchParent = false;

    public Separator(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    protected void loadAttributes(AttributeSet attrs, int defStyle) {
        // Views built in code without an AttributeSet keep forceMatchParent false.
        if (attrs == null) {
            return;
        }

        // Parse the XML attributes.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MatchParentView, defStyle, 0);
        forceMatchParent = a.getBoolean(R.styleable.MatchParentView_forceMatchParent, false);
        // The TypedArray goes back to the shared pool here, so it must not be read after this
        // line.
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This runs after the base layout with the bounds the parent gave, and hands those bounds
        // to MatchParentView.layoutMatchParent.
        if (forceMatchParent)
            MatchParentView.layoutMatchParent(this, l, t, r, b);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Before the app context exists, the params are applied unchanged. After that, the
        // caller's params object is changed in place before it is stored.
        if (DalreTra.getAppContext() != null) {
            params.width = ZenUtils.clampToDensity(params.width);
            params.height = ZenUtils.clampToDensity(params.height);
        }
        super.setLayoutParams(params);
    }


}
