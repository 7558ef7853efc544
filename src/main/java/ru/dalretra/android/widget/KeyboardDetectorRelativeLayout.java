/*
 * Relative layout that reports the soft keyboard showing and hiding to registered listeners.
 * Before each measure it compares the proposed height with the height from the last layout.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class KeyboardDetectorRelativeLayout extends RelativeLayout {
  private ArrayList listeners = new ArrayList();

  public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addListener(KeyboardListener listener) {
    listeners.add(listener);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // A shrinking height is taken as the soft keyboard appearing, a growing one as it hiding
    int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    // getHeight() is the height from the last layout, so going from 1800 to 1100 reports
    // onKeyboardShown(700). On the first measure it is 0, so any nonzero proposed height reports
    // hidden.
    int actualHeight = getHeight();
    if (actualHeight > proposedHeight) {
      int movedUp = actualHeight - proposedHeight;
      for (KeyboardListener listener : (ArrayList<KeyboardListener>) listeners) listener.onKeyboardShown(movedUp);
    } else if (actualHeight < proposedHeight) {
      for (KeyboardListener listener : (ArrayList<KeyboardListener>) listeners) listener.onKeyboardHidden();
    }
    // Listeners are notified before the superclass measures, and a pass with an unchanged height
    // notifies none.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public interface KeyboardListener {
    void onKeyboardShown(int movedUp);
    void onKeyboardHidden();
  }
}
