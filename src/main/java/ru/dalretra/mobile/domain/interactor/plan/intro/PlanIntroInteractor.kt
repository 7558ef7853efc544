/*
 * Holds two values about the user for the plans intro: a paid flag and a paid-till date. Both stay
 * null until loadIntroShown finds a repository. loadIntroShown reads the user on backgroundContext
 * and stores both values together, while markIntroShown only writes a preference and leaves them
 * as they are.
 */
package ru.dalretra.mobile.domain.interactor.plan.intro

import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.platform.PlatformDate

class PlanIntroInteractor(
    private val repositoryProvider: () -> Repository?,
    private val reportPreferences: ReportPreferences,
    private val backgroundContext: CoroutineContext
) : PlanIntroInteractor2 {
    /**
     * Stays null until loadIntroShown runs with a repository; then holds user.isSubscribed.
     */
    private var introSeen: Boolean? = null

    /**
     * Holds paidTill only when the user is paid and has no subscription, and null otherwise.
     */
    private var introState: PlatformDate? = null

    override fun isIntroSeen(): Boolean? = introSeen

    override fun getIntroState(): PlatformDate? = introState

    override suspend fun markIntroShown() {
        withContext(backgroundContext) {
            reportPreferences.saveReportPreferences(plansIntroShown = true)
        }
    }

    override suspend fun loadIntroShown() {
        // With no repository, both fields keep their previous values.
        val repository = repositoryProvider() ?: return

        // дата подписки отдаётся только при активной подписке без источника и продления
        val userSubscription = withContext(backgroundContext) {
            val objectContext = ManagedObjectContext(repository)
            val user = objectContext.user
            val date = if (user.isPaid && user.subscription == null) {
                user.paidTill
            } else {
                null
            }
            user.isPaid to date
        }

        // Both fields are set after the background work returns, on the caller's context.
        introSeen = userSubscription.first
        introState = userSubscription.second
    }
}
