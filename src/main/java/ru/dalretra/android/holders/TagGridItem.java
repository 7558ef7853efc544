/*
 * A grid cell for one tag: a coloured pie, an icon or a two-letter abbreviation, and the title.
 * The holder stores itself in the item view's tag so getItem() can find it again. Touches are
 * handled by hand: the selected state and the pressed state together decide the highlight.
 * setTag() fills in the labels and icon, and setHighlighted() recolours the pie, icon and
 * abbreviation.
 */
package ru.dalretra.android.holders;

import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import ru.dalretra.android.R;
import ru.dalretra.android.suggest.TagDynamics;
import ru.dalretra.android.suggest.report.tagreport.TagGroup;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.widget.PieView;
import ru.dalretra.android.widget.TextView;

@SuppressWarnings("unused")
public class TagGridItem extends RecyclerView.ViewHolder
{
    public View view;
    public PieView pieView;
    public PieView backPieView;
    public TextView shortTitleLabel;
    public TextView titleLabel;
    public ImageView imageView;

    private Tag mTag;
    private View.OnClickListener mOnClickListener;
    private boolean mHighlighted = true;
    private boolean mSelected;
    private boolean mTouched;

    /**
     * Returns the holder already stored on the view, creates one if the tag is empty, and returns
     * null if the tag holds some other object.
     */
    public static TagGridItem getItem(View view)
    {
        Object object = view.getTag(R.string.view_holder);
        if (object == null) object = new TagGridItem(view);
        else if (!(object instanceof TagGridItem)) object = null;
        return (TagGridItem)object;
    }

    public TagGridItem(View itemView)
    {
        super(itemView);
        itemView.setTag(R.string.view_holder, this);
        // Returning true consumes every event, so this listener takes over from the view's own
        // click handling. UP and CANCEL both fall back to the selected state. The listener fires
        // only on an UP that follows a DOWN, so a cancelled gesture never clicks.
        itemView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN)
                {
                    mTouched = true;
                    setHighlighted(mSelected || mTouched);
                }
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                {
                    setHighlighted(mSelected);
                    if (mTouched && action == MotionEvent.ACTION_UP)
                    {
                        mTouched = false;
                        mOnClickListener.onClick(view);
                    }
                    else
                    {
                        mTouched = false;
                    }
                }
                return true;
            }
        });

        view = itemView;
        backPieView = (PieView)itemView.findViewById(R.id.back_pie_view);
        pieView = (PieView)itemView.findViewById(R.id.pie_view);
        shortTitleLabel = (TextView)itemView.findViewById(R.id.text_label);
        titleLabel = (TextView)itemView.findViewById(R.id.detail_text_label);
        imageView = (ImageView)itemView.findViewById(R.id.image_view);
        pieView.setStartAngle(0d);
        pieView.setEndAngle(2 * Math.PI);
        // This call must come after the child views are found, because setHighlighted() uses them.
        // With no tag set yet, the pie gets the separator colour.
        setHighlighted(false);
    }

    public void setOnClickListener(View.OnClickListener clickListener)
    {
        mOnClickListener = clickListener;
    }

    public Tag getTag()
    {
        return mTag;
    }

    public void setTag(Tag tag)
    {
        // Follows dynamics, then the month report, then the tag's group, then outcome. Any missing
        // step leaves the report null, and setTag(tag, report) is called either way.
        TagDynamics dynamics = Profile.getTagDynamics();
        TagDynamics.Report report = null;
        if (dynamics != null)
        {
            report = dynamics.getMonthDynamics();
            if (report != null)
            {
                report = report.get(new TagGroup(tag));
                if (report != null) report = report.getOutcomeReport();
            }
        }
        setTag(tag, report);
    }

    public void setTag(Tag tag, TagDynamics.Report report)
    {
        mTag = tag;
        titleLabel.setText(tag.title);
        // The first two characters, or the whole title if it has two or fewer: a title "Food"
        // shows "Fo".
        shortTitleLabel.setText(
            ZenUtils.capitalize(tag.title.length() > 2?
                tag.title.substring(0, 2): tag.title));
        // A tag without its own icon borrows its parent's icon from SessionCache; -1 means no
        // icon.
        Integer iconResourceId = Tag.getIconResourceId(tag.icon);
        if (iconResourceId == null && tag.parent != null)
        {
            Tag parent = SessionCache.getTagById(tag.parent);
            if (parent != null) iconResourceId = Tag.getIconResourceId(parent.icon);
        }
        setIcon(iconResourceId == null? -1: iconResourceId);
    }

    public void setIcon(int iconResourceId)
    {
        // Exactly one of the two is visible: -1 shows the abbreviation, and any other value shows
        // the image.
        if (iconResourceId == -1)
        {
            imageView.setVisibility(View.GONE);
            shortTitleLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            imageView.setImageResource(iconResourceId);
            imageView.setVisibility(View.VISIBLE);
            shortTitleLabel.setVisibility(View.GONE);
        }
    }

    public void setSelected(boolean selected)
    {
        mSelected = selected;
        // The cell stays lit while it is selected or pressed, so deselecting it during a press
        // keeps the highlight until the finger lifts.
        setHighlighted(mSelected || mTouched);
    }

    protected void setHighlighted(boolean highlighted)
    {
        mHighlighted = highlighted;
        // Highlighted: a filled pie in the tag's colour or red, with a white icon and text. Plain:
        // a ring in the tag's colour, then its parent's, then the separator colour, with a tinted
        // icon and black text.
        if (highlighted)
        {
            imageView.setColorFilter(ZenUtils.getColor(R.color.white));
            shortTitleLabel.setTextColor(ZenUtils.getColor(R.color.white));
            pieView.setInnerRadius(0, false, false);
            pieView.setColor(mTag != null && mTag.color != null?
                ZenUtils.getColorFromInteger(mTag.color.intValue()):
                ZenUtils.getColor(R.color.red));
        }
        else
        {
            imageView.setColorFilter(ZenUtils.getColor(R.color.icon));
            shortTitleLabel.setTextColor(ZenUtils.getColor(R.color.black));
            pieView.setInnerRadius(ZenUtils.applyDimension(1), true, true);
            pieView.setColor(
                mTag != null && mTag.color != null?
                    ZenUtils.getColorFromInteger(mTag.color.intValue()):
                mTag != null && mTag.getParent() != null && mTag.getParent().color != null?
                    ZenUtils.getColorFromInteger(mTag.getParent().color.intValue()):
                    ZenUtils.getColor(R.color.separator));
        }
        // Clearing the cache and invalidating make the view draw the new radius and colour.
        pieView.clearCache();
        pieView.invalidate();
    }
}
