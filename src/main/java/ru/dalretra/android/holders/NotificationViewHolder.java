/*
 * Generic row holder for notifications. It is built either directly on a view, or by inflating the
 * content into a container inside a wrapper view. init finds the text label, gives the header its
 * large orange style and sends taps to onClick, which forwards them to the bound notification.
 * setNotification stores the notification, sets its message and switches the header between a
 * large titled form, a compact empty strip or hidden, based on the header text and the
 * notification type. Subclasses can override onClick, getSwipeEnabled and onSwiped, and can use
 * startShakeAnimation.
 */
package ru.dalretra.android.holders;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Notification;
import ru.dalretra.android.widget.TextView;

public class NotificationViewHolder<T extends Notification> extends ListItemWithHeaderViewHolder {
    protected T mNotification;
    protected TextView mTextLabel;
    protected View mSeparator;

    /**
     * Pixel heights for the two header forms: the large titled header with an orange separator,
     * and the compact strip with a thin separator.
     */
    private final int HEADER_SEPARATOR_MAX_HEIGHT = ZenUtils.applyDimension(4);
    private final int HEADER_SEPARATOR_MIN_HEIGHT = ZenUtils.adjustSize(ZenUtils.applyDimension(1));
    private final int HEADER_TITLE_MAX_HEIGHT = ZenUtils.applyDimension(31);
    private final int HEADER_TITLE_MIN_HEIGHT = ZenUtils.applyDimension(7);

    public NotificationViewHolder(ViewGroup view, int containerResource, int viewResource) {
        // With a container resource, the given view itself becomes itemView and the content goes
        // inside it; otherwise the inflated content layout is itemView.
        super(containerResource != 0 ? view : ZenUtils.inflateLayout(viewResource, view));

        View innerView = null;
        if (containerResource != 0) {
            ViewGroup container = (ViewGroup) view.findViewById(containerResource);
            // The content is inflated against the container and then added to it explicitly.
            innerView = ZenUtils.inflateLayout(viewResource, container);
            container.addView(innerView);
        } else
            innerView = itemView;
        // init receives the inner content, so the text label and the click listener belong to it,
        // while the header fields from the superclass come from itemView.
        init(innerView);
    }

    public NotificationViewHolder(View view) {
        super(view);
        init(view);
    }

    protected void init(View view) {
        mTextLabel = (TextView) view.findViewById(R.id.text_label);
        if (header != null) {
            // Starts in the large form; setNotification compares the current heights with these
            // constants to avoid needless relayouts.
            headerLabel.getLayoutParams().height = HEADER_TITLE_MAX_HEIGHT;
            mSeparator = header.findViewById(R.id.header_separator);
            if (mSeparator != null) {
                mSeparator.setBackgroundColor(ZenUtils.getColor(R.color.orange));
                mSeparator.getLayoutParams().height = HEADER_SEPARATOR_MAX_HEIGHT;
            }
        }
        view.setDrawingCacheEnabled(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationViewHolder.this.onClick();
            }
        });
    }

    public T getNotification() {
        return mNotification;
    }

    public boolean getSwipeEnabled() {
        return true;
    }

    /**
     * The notification must be non-null because its fields are read at once. A null message leaves
     * whatever text the label already had.
     */
    public void setNotification(T notification, String header) {
        mNotification = notification;

        if (mTextLabel != null && notification.message != null)
            mTextLabel.setText(notification.message);
        if (this.header != null)
            if (header == null) {
                // With no header text, types 100 and above, except 102, get a compact empty header
                // strip. Type 101 gets the strip; types 102 and 5 hide the header and show the top
                // separator.
                if (notification.type >= 100 && notification.type != 102) {
                    // The layout params are changed in place, so requestLayout is needed; skipping
                    // it when the height already matches avoids repeated passes as rows are
                    // rebound.
                    if (headerLabel.getLayoutParams().height != HEADER_TITLE_MIN_HEIGHT) {
                        headerLabel.getLayoutParams().height = HEADER_TITLE_MIN_HEIGHT;
                        headerLabel.requestLayout();
                        if (mSeparator != null) {
                            mSeparator.getLayoutParams().height = HEADER_SEPARATOR_MIN_HEIGHT;
                            mSeparator.setBackgroundColor(ZenUtils.getColor(R.color.separator));
                            mSeparator.requestLayout();
                        }
                    }
                    headerLabel.setText(null);
                    this.header.setVisibility(View.VISIBLE);
                    if (topSeparator != null)
                        topSeparator.setVisibility(View.GONE);
                } else {
                    this.header.setVisibility(View.GONE);
                    if (topSeparator != null)
                        topSeparator.setVisibility(View.VISIBLE);
                }
            } else {
                // A titled header restores the large heights and the orange separator if the
                // compact form was applied earlier.
                if (headerLabel.getLayoutParams().height != HEADER_TITLE_MAX_HEIGHT) {
                    headerLabel.getLayoutParams().height = HEADER_TITLE_MAX_HEIGHT;
                    headerLabel.requestLayout();
                    if (mSeparator != null) {
                        mSeparator.getLayoutParams().height = HEADER_SEPARATOR_MAX_HEIGHT;
                        mSeparator.setBackgroundColor(ZenUtils.getColor(R.color.orange));
                        mSeparator.requestLayout();
                    }
                }
                headerLabel.setText(header);
                this.header.setVisibility(View.VISIBLE);
                if (topSeparator != null)
                    topSeparator.setVisibility(View.GONE);
            }
    }

    /**
     * Relies on setNotification having been called first; before that getNotification returns
     * null.
     */
    protected void onClick() {
        getNotification().onClick();
    }

    public void onSwiped() {
        //do nothing
    }

    /**
     * Two-phase shake: a 100 ms decelerating slide left by an eighth of the row width, then a 400
     * ms bounce back to place. On an 800-pixel-wide row dx is 100 pixels; it is final so the
     * listener can reuse it.
     */
    protected void startShakeAnimation() {
        final int dx = itemView.getWidth() / 8;
        TranslateAnimation firstPhase = new TranslateAnimation(0, -dx, 0, 0);
        firstPhase.setDuration(100);
        firstPhase.setInterpolator(new DecelerateInterpolator());
        firstPhase.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation secondPhase = new TranslateAnimation(-dx, 0, 0, 0);
                secondPhase.setInterpolator(new BounceInterpolator());
                secondPhase.setDuration(400);
                itemView.startAnimation(secondPhase);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        itemView.startAnimation(firstPhase);
    }
}
