/*
 * Draws a line along the bottom of the view with a triangular pointer that rises to the top edge
 * at a movable x position. onMeasure stores the content width and height (without padding) that
 * onDraw uses as its bounds. setXPosition turns a screen x into a view-local pointer position and
 * asks for a redraw. The outline is stroked first and the triangle is then filled, both with the
 * same color resource.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;

public class HorizontalPointerView extends View {
  private static final float pointerWidth = ZenUtils.dpToPx(16.0F);
  private static final int pointerColor = R.color.background_elements;
  private static final float strokeWidth = ZenUtils.dpToPx(1.0F);
  private static final int fillColor = R.color.background_elements;
  private final Paint paint = new Paint();
  /**
   * Pointer center in view-local pixels; it stays at 100 until setXPosition is called.
   */
  private float pointerX = 100;
  private int viewWidth;
  private int viewHeight;
  private Path path;

  public HorizontalPointerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    path = new Path();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // The triangle's base spans pointerWidth centered on pointerX; with a 32 px width and pointerX
    // 160, the base runs from 144 to 176 and the apex sits at x 160.
    float x0 = pointerX - pointerWidth / 2;
    float x1 = pointerX + pointerWidth / 2;

    paint.setColor(ZenUtils.getColor(pointerColor));
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    paint.setStrokeWidth(strokeWidth);

    // Both paths are appended to the same Path, so the fill pass also covers the earlier outline;
    // the path is reset at the start of each draw.
    path.reset();
    path.moveTo(0, viewHeight);
    path.lineTo(x0, viewHeight);
    path.lineTo(x0 + pointerWidth / 2, 0);
    path.lineTo(x1, viewHeight);
    path.lineTo(viewWidth, viewHeight);
    path.close();
    canvas.drawPath(path, paint);

    paint.setColor(ZenUtils.getColor(fillColor));
    paint.setStyle(Paint.Style.FILL);
    path.moveTo(x0, viewHeight);
    path.lineTo(x0 + pointerWidth / 2, 0);
    path.lineTo(x1, viewHeight);
    path.lineTo(x0, viewHeight);
    path.close();
    canvas.drawPath(path, paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    final int hMode = MeasureSpec.getMode(heightMeasureSpec);

    // Padding is subtracted so viewWidth and viewHeight hold the content size, and it is added
    // back in setMeasuredDimension.
    final int desiredWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
    final int desiredHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

    viewWidth = desiredWidth;
    if (hMode == MeasureSpec.EXACTLY) {
      viewHeight = desiredHeight;
    } else {
      // Without an exact height the view takes 70% of its content width: a 300 px width spec with
      // 10 px side padding gives width 280 and height 196.
      viewHeight = (int) (desiredWidth * 0.7);
    }
    setMeasuredDimension(viewWidth + getPaddingLeft() + getPaddingRight(), viewHeight + getPaddingTop() + getPaddingBottom());
  }

  public void setXPosition(float x) {
    int[] xy = new int[2];
    getLocationOnScreen(xy);
    // Subtracting the view's left edge on screen converts a screen x to a local one: for a view at
    // screen x 40, an x of 200 gives pointerX 160.
    this.pointerX = x - xy[0];
    path = new Path();
    invalidate();
  }
}
