package uicontext

import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.presentation.LocalizedStrings

/**
 * The app's localized strings, for views built outside a screen.
 */
object MainContextProvider {
    fun provide(): LocalizedStrings = DalreTra.getAppComponent().getPresenterFactory()
}
