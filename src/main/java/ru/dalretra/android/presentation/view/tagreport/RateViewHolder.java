/*
 * Holds a rate row's container, label and value views along with its rate as a double.
 */
package ru.dalretra.android.presentation.view.tagreport;

import android.view.View;

import unnamed.BaseViewHolder;

public abstract class RateViewHolder extends BaseViewHolder {
    public View rateView;
    public View rateLabelView;
    public View rateValueView;
    public double rate;
}
