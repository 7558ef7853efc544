/*
 * A stateless singleton that builds a new PlatformDate with no arguments each time it is invoked.
 */
package ru.dalretra.android.presentation.subcomponents

import ru.dalretra.mobile.platform.PlatformDate as CashbackDate

internal object AccountDetailsModuleProvideTimelineBannersInteractorClosure2 : () -> CashbackDate {
    override operator fun invoke(): CashbackDate {
        return CashbackDate()
    }
}
