/*
 * Sizes a row's views from the screen width in pixels: a spacer for progress up to a target, a bar
 * for any excess, and an optional marginView shifted by a screen fraction. setValues turns target
 * and current values into a ratio, and setRatio sets the widths from it.
 */
package ru.dalretra.android.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.viewholder.BaseViewHolder2;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;

public abstract class RateViewHolder extends BaseViewHolder2 {
	public View spacerView;
	public View barView;
	public View marginView;
	private double ratio;
	private double marginRatio;

	public void setValues(double targetValue, double currentValue, boolean isIncomingPositive) {
		// The ratio is current over target, e.g. 30 of 100 gives 0.3; a zero target leaves it at
		// 0.
		double ratio = 0;
		if (targetValue != 0) {
			if (currentValue > targetValue) {
				// Past the target the ratio is 1 plus the excess share of current, e.g. 150 of 100
				// gives about 1.33; only in this case does the bar turn green or pink, chosen by
				// isIncomingPositive.
				ratio = 1 + (currentValue - targetValue) / currentValue;
				if (barView != null) {
					if (isIncomingPositive)
						barView.setBackgroundColor(ZenUtils.getResourceColor(R.color.green_light));
					else
						barView.setBackgroundColor(ZenUtils.getResourceColor(R.color.pink_light));
				}
			} else
				ratio = currentValue / targetValue;
		}

		setRatio(ratio);
	}

	public void updateMargin(double marginRatio) {
		// The margin is floor(screenWidth × ratio), applied only for ratios strictly between 0 and
		// 1; otherwise the view is hidden.
		if (marginView == null || this.marginRatio == marginRatio)
			return;
		this.marginRatio = marginRatio;

		if (marginRatio > 0 && marginRatio < 1 && marginView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			Context context = itemView.getContext();
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) marginView.getLayoutParams();
			params.leftMargin = (int) Math.floor(screenWidth * marginRatio);
			marginView.setLayoutParams(params);
			marginView.setVisibility(View.VISIBLE);
		}
		else
			marginView.setVisibility(View.GONE);
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;

		if (barView == null && spacerView == null)
			return;

		Context context = itemView.getContext();
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		// Количество отведённых под полоску пикселей
		int barLength = 0;
		// Above 1 the bar takes the excess share of the screen, at least 5 dp, e.g. ratio 1.25 on
		// 1080 px gives 270 px.
		if (ratio > 1)
			barLength = (int) Math.max(screenWidth * Math.min(ratio - 1, 1f), ZenUtils.dpToPx(5));

		if (barView != null)
			barView.getLayoutParams().width = barLength;

		// Количество отведённых под распорку пикселей
		int spacerLength = 0;
		// With no bar the spacer shows the ratio, at least 5 dp when the ratio is positive; with a
		// bar it fills the rest of the width, e.g. 1080 − 270 = 810 px.
		if (barLength == 0) {
			if (ratio > 0)
				spacerLength = (int) Math.max(screenWidth * Math.min(ratio, 1f), ZenUtils.dpToPx(5));
		} else
			spacerLength = screenWidth - barLength;

		if (spacerView != null)
			spacerView.getLayoutParams().width = spacerLength;
	}
}
