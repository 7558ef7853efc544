package mvp;

/**
 * Sets the presenter that an injector hands to an MVP fragment.
 */
public final class MvpFragmentInjector {
    private MvpFragmentInjector() {
    }

    public static void setPresenter(MvpFragment fragment, Presenter presenter) {
        fragment.setOutput(presenter);
    }
}
