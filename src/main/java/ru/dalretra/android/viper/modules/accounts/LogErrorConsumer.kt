/*
 * Passes each throwable it receives to DalreTra.logException; AccountsInteractor uses it for
 * reload errors.
 */
package ru.dalretra.android.viper.modules.accounts

import f.b.s.d_2
import ru.dalretra.android.DalreTra

internal object LogErrorConsumer : d_2<Throwable> {
    override fun a(throwable: Throwable) {
        DalreTra.logException(throwable)
    }
}
