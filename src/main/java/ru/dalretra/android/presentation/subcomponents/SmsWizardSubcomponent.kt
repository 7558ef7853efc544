/*
 * Creates the SMS list interactor and the wizard setup view model. Unlike the other subcomponents,
 * nothing here links an output afterwards: the SMS list interactor receives its SmsListDelegate
 * output in the constructor. The view model gets the scope held by this class.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlinx.coroutines.CoroutineScope
import plugins.AnalyticsTracker
import ru.dalretra.android.domain.interactor.wizardsetup.WizardSetupInteractor
import ru.dalretra.android.domain.sms.SmsTransactionFinder
import ru.dalretra.android.viper.modules.smslist.SmsListDelegate
import ru.dalretra.android.viper.modules.smslist.SmsListInteractor
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.WizardSmsParsingInteractor
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.WizardSmsParsingInteractorInput
import ru.dalretra.mobile.presentation.presenter.wizard.setup.WizardSetupViewModel
import io.reactivex.Scheduler
import app.sms.SmsParseServiceFactory

class SmsWizardSubcomponent(
    private val scope: CoroutineScope,
) {
    /**
     * The repository, parser factory and RxJava scheduler are handed to the interactor unchanged;
     * this method adds only the choice of UI scheduler.
     */
    fun createSmsListInteractor(
        output: SmsListDelegate,
        smsRepository: SmsTransactionFinder,
        smsParserFactory: SmsParseServiceFactory,
        smsScheduler: Scheduler,
    ) = SmsListInteractor(
        output = output,
        smsRepository = smsRepository,
        smsParserFactory = smsParserFactory,
        // the same scheduler serves both background and UI work
        smsScheduler = smsScheduler,
        uiScheduler = smsScheduler
    )

    /**
     * The SMS parsing interactor arrives as WizardSmsParsingInteractorInput but is hard cast to
     * WizardSmsParsingInteractor, so any other implementation throws ClassCastException here.
     */
    fun createWizardSetupViewModel(
        interactor: WizardSetupInteractor,
        smsParsingInteractor: WizardSmsParsingInteractorInput,
        analytics: AnalyticsTracker,
    ) = WizardSetupViewModel(
        scope = scope,
        interactor = interactor,
        wizardSmsParsingInteractor = smsParsingInteractor as WizardSmsParsingInteractor,
        analytics = analytics
    )
}
