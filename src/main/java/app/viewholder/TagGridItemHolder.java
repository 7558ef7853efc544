/*
 * Grid cell for a tag: a pie ring with either an icon or a two-letter label, and the full title
 * underneath. The cell manages its own touch handling instead of relying on standard clicks. It
 * tracks press and highlight state, and applySelection repaints from those two flags plus the
 * bound tag's color. bindTag looks up the tag's expense summary for the current forecast period
 * and passes it to showTag, which fills in the text and icon.
 */
package app.viewholder;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.BalanceForecast;

import key.TagKey;

import ru.dalretra.android.R;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.widget.PieView;
import ru.dalretra.android.widget.TextView;
import ru.dalretra.android.widget.TouchHitTester;

public class TagGridItemHolder extends RecyclerView.ViewHolder {
    private Tag tag;
    public TextView textLabel;
    public TextView detailTextLabel;
    public ImageView iconView;
    public PieView backPieView;
    public PieView pieView;
    public View rootView;

    private View.OnClickListener clickListener;
    private boolean highlighted;
    private boolean pressed;
    /**
     * Overwritten at once, because the constructor ends with applySelection(false).
     */
    private boolean selected = true;

    /**
     * Reuses the holder stored in the view's tag and creates one when the tag is empty; returns
     * null when the tag holds a different kind of object.
     */
    public static TagGridItemHolder fromView(View view) {
        Object itemView = view.getTag(R.string.view_holder);
        if (itemView == null) {
            itemView = new TagGridItemHolder(view);
        } else if (!(itemView instanceof TagGridItemHolder)) {
            itemView = null;
        }
        return (TagGridItemHolder) itemView;
    }

    public Tag getTag() {
        return tag;
    }

    public TagGridItemHolder(View itemView) {
        super(itemView);
        itemView.setTag(R.string.view_holder, this);
        // Returning true consumes every touch event, so this listener alone decides what counts as
        // a click and when the pressed look is shown.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // On touch-down the cell looks selected even when it is not highlighted.
                if (action == MotionEvent.ACTION_DOWN) {
                    pressed = true;
                    applySelection(highlighted || pressed);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    applySelection(highlighted);
                    if (pressed && action == MotionEvent.ACTION_UP && TouchHitTester.isInside(motionEvent, view)) {
                        pressed = false;
                        clickListener.onClick(view);
                    } else {
                        pressed = false;
                    }
                }
                return true;
            }
        });
        this.rootView = itemView;
        this.backPieView = itemView.findViewById(R.id.back_pie_view);
        this.pieView = itemView.findViewById(R.id.pie_view);
        this.textLabel = itemView.findViewById(R.id.text_label);
        this.detailTextLabel = itemView.findViewById(R.id.detail_text_label);
        this.iconView = itemView.findViewById(R.id.image_view);

        // A full circle, from 0 to 2π radians, so the ring is closed.
        pieView.setStartAngle(0);
        pieView.setEndAngle(2 * Math.PI);

        // apply appearance
        applySelection(false);
    }

    /**
     * Selected draws a filled pie with white icon and text. Unselected draws a 2dp outlined ring
     * with the primary colors. The cached drawing is cleared so the style change is not hidden by
     * an old render.
     */
    protected void applySelection(boolean selected) {
        this.selected = selected;
        if (selected) {
            iconView.setColorFilter(ZenUtils.getResourceColor(R.color.white));
            textLabel.setTextColor(ZenUtils.getResourceColor(R.color.white));
            pieView.setArcStyle(0, false, false);
            // Color order when selected: the tag's own color adjusted for the theme, or the accent
            // color.
            pieView.setColor(tag != null && tag.color != null ? ZenUtils.adjustColorForTheme(tag.color.intValue()) : ZenUtils.getResourceColor(R.color.accent));
        }
        else {
            iconView.setColorFilter(ZenUtils.getResourceColor(R.color.icon_primary));
            textLabel.setTextColor(ZenUtils.getResourceColor(R.color.text_primary));
            pieView.setArcStyle(ZenUtils.dpToPx(2), true, true);
            // Color order when unselected: the tag's own color, then its parent's color, then the
            // separator color; for example, a tag with no color whose parent has one is drawn in
            // the parent's color.
            pieView.setColor(tag != null && tag.color != null ? ZenUtils.adjustColorForTheme(tag.color.intValue()) :
                    tag != null && tag.getParent() != null && tag.getParent().color != null ? ZenUtils.adjustColorForTheme(tag.getParent().color.intValue()) : ZenUtils.getResourceColor(R.color.separator_border));
        }
        pieView.clearCache();
        pieView.invalidate();
    }

    public void setIconResource(int iconResource) {
        if (iconResource == -1) {
            iconView.setVisibility(View.GONE);
            textLabel.setVisibility(View.VISIBLE);
        }
        else {
            iconView.setImageResource(iconResource);
            iconView.setVisibility(View.VISIBLE);
            textLabel.setVisibility(View.GONE);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the pressed look if a finger is still down while the highlight is turned off.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        applySelection(highlighted || pressed);
    }

    /**
     * Summary stays null when there is no current session, no current period, or no child summary
     * for this tag; otherwise it is replaced by that child's expense summary.
     */
    public void bindTag(Tag tag) {
        BalanceForecast.Summary summary = null;
        BalanceForecast predictionSession = SessionCache.getCurrentSession();
        BalanceForecast.Summary period;
        if (predictionSession != null && (period = predictionSession.getCurrentPeriod()) != null && (summary = period.child(new TagKey(tag))) != null) {
            summary = summary.getExpense();
        }
        showTag(tag, summary);
    }

    /**
     * The pie color is taken from this.tag only when applySelection runs, so after binding a new
     * tag the ring keeps its old color until the next highlight or touch change.
     */
    public void showTag(Tag tag, BalanceForecast.Summary summary) {
        this.tag = tag;
        detailTextLabel.setText(tag.title);
        // Takes at most the first two characters of the title before capitalizing, so a title
        // "food" becomes "Fo"; title must not be null.
        String title = tag.title.length() > 2 ? tag.title.substring(0, 2) : tag.title;
        textLabel.setText(ZenUtils.capitalize(title));
        Integer iconResId = Tag.getIconResId(tag.icon);
        // A tag with no icon of its own borrows its parent's icon, looked up by id in the session
        // cache.
        if (iconResId == null && tag.parent != null) {
            Tag parent = SessionCache.getTagById(tag.parent);
            if (parent != null) {
                iconResId = Tag.getIconResId(parent.icon);
            }
        }
        // -1 is the marker setIconResource treats as "no icon", which shows the two-letter text
        // label instead.
        setIconResource(iconResId != null ? iconResId : -1);
    }
}
