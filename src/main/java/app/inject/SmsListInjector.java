/*
 * Entry points into the SMS list graph: fill a presenter's router and interactor, or a fragment's
 * presenter.
 */
package app.inject;

import mvp.BasePresenter;
import mvp.MvpFragment;

public interface SmsListInjector {
    void injectSmsListView(BasePresenter basePresenter);
    void injectSmsFragment(MvpFragment instance);
}
