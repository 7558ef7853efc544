/*
 * Shows a tag as a round pie with an icon. While pressed or selected, the pie takes the configured
 * or tag color and the icon turns white; otherwise both use neutral theme colors. A touch listener
 * tracks the press and fires the click listener on a release inside the view. Both the touch
 * listener and setSelected repaint through updateColors.
 */
package app.viewholder;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.widget.PieView;
import ru.dalretra.android.widget.TouchHitTester;

public class TagViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public PieView pieView;
    public PieView backPieView;
    public ImageView iconView;
    private boolean pressed;
    private boolean selected;
    private boolean active = true;
    private View.OnClickListener clickListener;
    /**
     * When set, overrides the tag's own color in the active state.
     */
    private Long colorId = null;
    private Tag tag;

    public TagViewHolder(View itemView) {
        super(itemView);
        itemView.setTag(R.string.view_holder, this);
        this.itemView = itemView;
        this.backPieView = itemView.findViewById(R.id.back_pie_view);
        this.pieView = itemView.findViewById(R.id.pie_view);
        this.iconView = itemView.findViewById(R.id.image_view);
        // Consumes every event, so UP and CANCEL arrive here. The click fires only for an UP
        // inside the view after a DOWN. A click listener must be set before the first tap.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    pressed = true;
                    updateColors(selected || pressed);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    updateColors(selected);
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
        updateColors(false);
    }

    /**
     * The active fill is colorId if set, else the tag's color, else the accent color; both ids are
     * adjusted for the theme. The pie cache is cleared before invalidating so the new color gets
     * drawn.
     */
    protected void updateColors(boolean active) {
        this.active = active;
        if (active) {
            iconView.setColorFilter(ZenUtils.getResourceColor(R.color.white));
            pieView.setArcStyle(0, false, false);
            if (colorId != null) {
                pieView.setColor(ZenUtils.adjustColorForTheme(colorId.intValue()));
            } else {
                pieView.setColor(tag != null && tag.color != null ? ZenUtils.adjustColorForTheme(tag.color.intValue()) : ZenUtils.getResourceColor(R.color.accent));
                if (tag != null && tag.color != null) {
                    ZenUtils.adjustColorForTheme(tag.color.intValue());
                } else {
                    ZenUtils.getResourceColor(R.color.accent);
                }
            }
        } else {
            iconView.setColorFilter(ZenUtils.getResourceColor(R.color.icon_primary));
            pieView.setArcStyle(0, false, false);
            pieView.setColor(ZenUtils.getResourceColor(R.color.background_elements));
        }
        pieView.clearCache();
        pieView.invalidate();
    }

    public void setIconResource(int iconResource) {
        // -1 hides the icon instead of loading a resource.
        if (iconResource == -1) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(iconResource);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the active look while the item is still pressed, and repaints even when the value is
     * unchanged.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateColors(selected || pressed);
    }

    /**
     * Takes effect on the next updateColors call, e.g. through setSelected or a touch.
     */
    public void setColorId(Long colorId) {
        this.colorId = colorId;
    }
}
