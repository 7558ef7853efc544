/*
 * Shows a full-circle pie with a back ring behind it, drawn 2 dp wide in the pie's color at 60%
 * alpha, that is visible only while the item is pressed or selected. A touch listener tracks the
 * press and fires the click listener on a release inside the view. The touch handler and
 * setSelected both decide ring visibility through updateBackVisibility.
 */
package app.viewholder;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.PieView;
import ru.dalretra.android.widget.TouchHitTester;

/**
 * Round pie item whose back ring is shown while it is pressed or selected.
 */

public class PieViewHolder extends RecyclerView.ViewHolder {

  public View itemView;
  public PieView pieView;
  public PieView backPieView;

  private View.OnClickListener clickListener;

  private boolean pressed;
  private boolean selected;
  /**
   * Starts true so that the constructor's updateBackVisibility(false) passes the equality check
   * and hides the ring.
   */
  private boolean backPieVisible = true;

  /**
   * Scales only the alpha channel, e.g. an opaque color at ratio 0.6 gets alpha 153.
   */
  public int withAlpha(int originalColor, float ratio) {
     int alpha = Math.round(Color.alpha(originalColor) * ratio);
     int r = Color.red(originalColor);
     int g = Color.green(originalColor);
     int b = Color.blue(originalColor);
     return Color.argb(alpha, r, g, b);
  }

  public PieViewHolder(final View itemView) {
    super(itemView);
    itemView.setTag(R.string.view_holder, this);

    this.itemView = itemView;

    backPieView = itemView.findViewById(R.id.back_pie_view);

    pieView = itemView.findViewById(R.id.pie_view);

    // Returning true consumes every event, so UP and CANCEL arrive here. The click fires only for
    // an UP inside the view after a DOWN; a cancel or an outside release just clears the press. A
    // click listener must be set before the first tap.
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
          pressed = true;
          updateBackVisibility(selected || pressed);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          updateBackVisibility(selected);
          if (pressed && action == MotionEvent.ACTION_UP && TouchHitTester.isInside(event, v)) {
            pressed = false;
            clickListener.onClick(v);
          } else {
            pressed = false;
          }
        }
        return true;
      }
    };

    itemView.setOnTouchListener(onTouchListener);

    pieView.setStartAngle(0);
    pieView.setEndAngle(2 * Math.PI);

    backPieView.setStartAngle(0);
    backPieView.setEndAngle(2 * Math.PI);

    updateBackVisibility(false);
  }

  /**
   * Null falls back to the background elements color. The caches are cleared before invalidating
   * so that the new color and stroke get drawn.
   */
  public void bindColor(Integer color) {
    if (color == null) {
      pieView.setArcStyle(0.0f, false, false);
      pieView.setColor(ZenUtils.getResourceColor(R.color.background_elements));
      backPieView.setColor(withAlpha(ZenUtils.getResourceColor(R.color.background_elements), 0.6f));
      backPieView.setArcStyle(ZenUtils.dpToPx(2.0f), true, true);
    } else {
      pieView.setColor(color);
      pieView.setArcStyle(0.0f, false, false);
      backPieView.setColor(withAlpha(color, 0.6f));
      backPieView.setArcStyle(ZenUtils.dpToPx(2.0f), true, true);
    }
    pieView.clearCache();
    pieView.invalidate();
    backPieView.clearCache();
    backPieView.invalidate();
  }

  protected void updateBackVisibility(boolean visible) {
    if (backPieVisible == visible) {
      return;
    }

    backPieVisible = visible;
    if (visible) {
      backPieView.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the ring's space in the layout.
      backPieView.setVisibility(View.INVISIBLE);
    }
  }

  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * The ring stays visible while the item is still pressed.
   */
  public void setSelected(boolean selected) {
    if (this.selected == selected) {
      return;
    }
    this.selected = selected;
    updateBackVisibility(selected || pressed);
  }
}
