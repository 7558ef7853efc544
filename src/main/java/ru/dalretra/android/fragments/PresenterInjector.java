/*
 * Sets the timeline fragment's presenter field from outside the fragment.
 */
package ru.dalretra.android.fragments;

import ru.dalretra.mobile.presentation.presenter.timeline.TimelinePresenter;

public abstract class PresenterInjector {

    public static void injectPresenter(TimelineFragment fragment, TimelinePresenter presenter) {
        fragment.presenter = presenter;
    }
}
