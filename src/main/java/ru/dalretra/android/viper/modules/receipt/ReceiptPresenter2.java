/*
 * Receipt presenter contract that follows screen lifecycle events, plus closing and loading a
 * receipt at an IndexPath.
 */
package ru.dalretra.android.viper.modules.receipt;

import mvp.Presenter;

import tableview.IndexPath;

public interface ReceiptPresenter2 extends Presenter {

    public void onClose();

    public void onPause();

    public void onReceiptLoaded(IndexPath indexPath);

    public void onResume();

    public void onStart();
}
