/*
 * Declares the callbacks TutorialPresenter uses to drive its screen: supplying step and blank row
 * holders, installing the list adapter, showing an FAQ or a message, and starting each tutorial
 * action.
 */
package ru.dalretra.android.fragments;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import ru.dalretra.android.presenters.TutorialPresenter;

public interface TutorialView {
    TutorialPresenter.BindableViewHolder getListItemHolder(ViewGroup parent);
    void displayData(RecyclerView.Adapter adapter);
    void showFAQ(String faqid);
    void showMessage(String message);
    void actionAddFromSMS();
    void actionAddAccount();
    void actionCorrectRests();
    void actionAddImport();
    void actionAddPlanned();
    void actionAddUser();
    void actionTuneWidgets();
    TutorialPresenter.BindableViewHolder getBlankViewHolder(ViewGroup parent);
}
