/*
 * Holds the views of one menu row in a RecyclerView and restyles them for a ViewState. The
 * constructor looks up the label, container, icon and news indicator once. Three chainable setters
 * only record flags, and bindState applies those flags with the given state, so they must be set
 * before bindState is called. Each bind sets every styled property again, so a recycled row keeps
 * nothing from its previous binding.
 */
package ru.dalretra.android.holders;

import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ResourceUtils;
import ru.dalretra.android.widget.TextView;

public class MenuListItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView label;
    private final View container;
    private final ImageView icon;
    private final ImageView newsIndicator;

    private boolean newsIndicatorVisible = false;
    private boolean highlighted = false;
    /**
     * Defaults to false, in which case non-SUPPORT rows show no icon and a black label.
     */
    private boolean stateIndicatorsEnabled;

    public MenuListItemViewHolder(View itemView) {
        super(itemView);
        this.label = (TextView) itemView.findViewById(R.id.lable);
        this.container = itemView.findViewById(R.id.layout);
        this.icon = (ImageView) itemView.findViewById(R.id.image);
        this.newsIndicator = (ImageView) itemView.findViewById(R.id.news_indicator);
    }

    public void setLabelText(String string) {
        this.label.setText(string);
    }

    /**
     * Only stored; it shows up on the next bindState call. Returns this so setters can be chained.
     */
    public MenuListItemViewHolder setHighlighted(boolean value) {
        this.highlighted = value;
        return this;
    }

    public MenuListItemViewHolder setNewsIndicatorVisible(boolean value) {
        this.newsIndicatorVisible = value;
        return this;
    }

    public MenuListItemViewHolder setStateIndicatorsEnabled(boolean value) {
        this.stateIndicatorsEnabled = value;
        return this;
    }

    public void bindState(final ViewState state) {
        if (state == ViewState.SUPPORT) {
            // setBackground exists from API 16 (Jelly Bean); older devices fall back to the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.container.setBackground(ResourceUtils.getDrawable(R.drawable.state_gray_gray_dark));
            } else {
                this.container.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.state_gray_gray_dark));
            }
            this.label.setTextColor(ResourceUtils.getColor(R.color.black));
            this.icon.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.container.setBackground(ResourceUtils.getDrawable(R.drawable.state_white_gray));
            } else {
                this.container.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.state_white_gray));
            }
            // Example: MAIN_OVERDUE with indicators enabled shows the icon and a light gray label;
            // with indicators disabled the same state shows no icon and black text.
            if (this.stateIndicatorsEnabled) {
                if (state == ViewState.MAIN) {
                    this.icon.setVisibility(View.GONE);
                    this.label.setTextColor(ResourceUtils.getColor(R.color.black));
                } else if (state == ViewState.MAIN_TRIAL) {
                    this.icon.setVisibility(View.VISIBLE);
                    this.label.setTextColor(ResourceUtils.getColor(R.color.black));
                } else if (state == ViewState.MAIN_OVERDUE) {
                    this.icon.setVisibility(View.VISIBLE);
                    this.label.setTextColor(ResourceUtils.getColor(R.color.gray_light));
                }
            } else {
                this.icon.setVisibility(View.GONE);
                this.label.setTextColor(ResourceUtils.getColor(R.color.black));
            }
        }

        // Runs after the state colors so red overrides them, e.g. a highlighted MAIN_OVERDUE row
        // is red, not gray.
        if (this.highlighted) {
            this.label.setTextColor(ResourceUtils.getColor(R.color.red));
        }

        this.label.setTypeface(this.highlighted ? "roboto_medium" : "roboto_regular");

        // Set on every bind, so a row that no longer needs the indicator hides it.
        this.newsIndicator.setVisibility(this.newsIndicatorVisible ? View.VISIBLE : View.GONE);
    }

    public enum ViewState {
        MAIN,
        MAIN_TRIAL,
        MAIN_OVERDUE,
        SUPPORT
    }
}
