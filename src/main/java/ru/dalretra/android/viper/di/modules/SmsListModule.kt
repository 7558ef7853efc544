/*
 * Maps the SMS list's router, presenter and interactor to the interface types other code depends
 * on. Each bind method returns its argument unchanged, only narrowed to an interface.
 * createSmsListPresenter is the only method that constructs anything.
 */
package ru.dalretra.android.viper.di.modules

import ru.dalretra.android.viper.modules.smslist.SmsInteractor
import ru.dalretra.android.viper.modules.smslist.SmsListDelegate
import ru.dalretra.android.viper.modules.smslist.SmsListInteractor
import ru.dalretra.android.viper.modules.smslist.SmsListPresenter
import ru.dalretra.android.viper.modules.smslist.SmsListRouter
import ru.dalretra.android.viper.modules.smslist.SmsListRouterInput
import ru.dalretra.android.viper.modules.smslist.SmsPresenter

class SmsListModule {
    fun bindSmsListRouter(router: SmsListRouter): SmsListRouterInput {
        return router
    }

    fun bindSmsListPresenterView(presenter: SmsListPresenter): SmsPresenter {
        return presenter
    }

    fun bindSmsListInteractor(interactor: SmsListInteractor): SmsInteractor {
        return interactor
    }

    /**
     * Passing the same presenter here and to bindSmsListPresenterView makes SmsPresenter and
     * SmsListDelegate resolve to one shared object.
     */
    fun bindSmsListPresenter(presenter: SmsListPresenter): SmsListDelegate {
        return presenter
    }

    fun createSmsListPresenter(): SmsListPresenter {
        return SmsListPresenter()
    }
}
