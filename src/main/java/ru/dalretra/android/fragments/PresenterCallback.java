/*
 * Links a timeline fragment's presenter to the lifecycle hooks: stopping deletes the presenter's
 * selection, and starting does nothing.
 */
package ru.dalretra.android.fragments;

import ru.dalretra.android.support.Lifecycle2;

class PresenterCallback implements Lifecycle2 {

    private final TimelineFragment outer;

    PresenterCallback(TimelineFragment fragment) {
        outer = fragment;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        outer.presenter.deleteSelected();
    }
}
