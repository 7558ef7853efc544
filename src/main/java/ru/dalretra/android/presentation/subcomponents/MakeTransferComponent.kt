/*
 * Builds the transfer interactor from the repository, background context and analytics. It returns
 * the interactor as MakeTransferInteractor2, the type MakeTransferModule.createPresenter takes.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import plugins.AnalyticsTracker
import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferInteractor
import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferInteractor2
import ru.dalretra.mobile.domain.model.Repository

class MakeTransferComponent {
    fun createInteractor(
        repository: Repository,
        backgroundContext: CoroutineContext,
        analytics: AnalyticsTracker
    ): MakeTransferInteractor2 = MakeTransferInteractor(repository, backgroundContext, analytics)
}
