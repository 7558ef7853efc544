/*
 * Image view that re-resolves its stateful image tint each time the drawable state changes, and
 * redraws only when the resolved color differs from the last one.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

public class ImageView extends AppCompatImageView {

  /**
   * Last tint color resolved for the drawable state; it starts at 0.
   */
  private int tintColor = 0;

  public ImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs, 0);
  }

  /**
   * Empty hook called from the constructor with defStyle 0, left for subclasses to read
   * attributes.
   */
  protected void initAttributes(Context context, AttributeSet attrs, int defStyle) {
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    updateTintColor();
  }

  private void updateTintColor() {
    ColorStateList tlist = ImageViewCompat.getImageTintList(this);
    if (tlist != null && tlist.isStateful()) {
      // States that the tint list does not cover fall back to transparent.
      int color = tlist.getColorForState(getDrawableState(), Color.TRANSPARENT);
      if (tintColor != color) {
        tintColor = color;
        invalidate();
      }
    }
  }
}
