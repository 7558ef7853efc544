package mvp

/**
 * The screen that a presenter shows through; the presenter holds it weakly.
 */
interface PresenterView
