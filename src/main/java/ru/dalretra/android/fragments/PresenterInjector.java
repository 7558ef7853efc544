package ru.dalretra.android.fragments;

import ru.dalretra.mobile.presentation.presenter.timeline.TimelineView2;

public abstract class PresenterInjector {

    /**
     * Sets the presenter field directly, replacing any presenter already there.
     */
    public static void injectPresenter(TimelineFragment fragment, TimelineView2 presenter) {
        fragment.presenter = presenter;
    }
}
