package inject

import javax.inject.Provider

/**
 * A provider of one presenter, view model or service, built by a module's factory on [get].
 */
interface PresenterProvider<T> : Provider<T>
