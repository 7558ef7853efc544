package mvp;

/**
 * Sets the router and interactor that an injector hands to a presenter.
 */
public final class PresenterInjector {
    private PresenterInjector() {
    }

    public static void setRouter(BasePresenter presenter, Object router) {
        presenter.setRouter(router);
    }

    public static void setInteractor(BasePresenter presenter, Object interactor) {
        presenter.setInteractor(interactor);
    }
}
