/*
 * Builds a string map of support metadata from the presenter's helpshift interactor and hands it
 * to the presenter's metadata callback. Each value is read in turn: paid-till date, last sync
 * date, login provider, family role, then subscription. Absent dates become the text "null" or
 * leave their key out, depending on the field. If no callback is set, the map is built and then
 * dropped.
 */
package ru.dalretra.mobile.presentation.presenter.helpshift

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.helpshift.HelpshiftInteractor
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import unnamed.SubscriptionInfo

internal class HelpshiftPresenterCreateUserMetadataClosure(
    private val presenter: HelpshiftPresenter,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val metadata = HashMap<String, String>()

        val paidTillDate = presenter.helpshiftInteractor.paidTill()
        // A null paid-till date is stored as the literal string "null", not omitted, so the key is
        // always present.
        val paidTillString = paidTillDate?.format("dd.MM.yyyy") ?: "null"
        metadata["paid_till"] = paidTillString

        val lastSyncDate = presenter.helpshiftInteractor.lastSyncDate()
        val lastSyncDateString = lastSyncDate?.format("dd.MM.yyyy HH:mm ZZZZZ") ?: "null"
        metadata["last_sync_date"] = lastSyncDateString

        val authenticationProvider = presenter.helpshiftInteractor.authenticationProvider()
        // This when has no else branch, so adding an AuthenticationProvider value will not compile
        // until a mapping is added here.
        metadata["login_method"] = when (authenticationProvider) {
            AuthenticationProvider.SUPPORT -> "login"
            AuthenticationProvider.GOOGLE -> "google"
            AuthenticationProvider.APPLE -> "apple"
        }

        val familyRole = presenter.helpshiftInteractor.familyRole()
        // True for any role other than NO_FAMILY_ACCESS, including roles that get no family_role
        // entry below.
        val familyAccess = familyRole != HelpshiftInteractor.FamilyRole.NO_FAMILY_ACCESS
        metadata["family_access"] = familyAccess.toString()

        val familyRoleName = when (familyRole) {
            HelpshiftInteractor.FamilyRole.PARENT -> "parent"
            HelpshiftInteractor.FamilyRole.CHILD -> "child"
            else -> null
        }
        if (familyRoleName != null) {
            metadata["family_role"] = familyRoleName
        }

        val subscriptionInfo = presenter.helpshiftInteractor.subscription()
        metadata["subscription"] = when (subscriptionInfo.type) {
            SubscriptionInfo.Type.LIFETIME -> "lifetime"
            // A PAID subscription must carry a non-null value; otherwise the non-null assertion
            // throws and the callback is never reached.
            SubscriptionInfo.Type.PAID -> subscriptionInfo.value!!
            SubscriptionInfo.Type.TRIAL -> "trial"
            else -> "no subscription"
        }
        val renewalDate = subscriptionInfo.renewalDate
        if (renewalDate != null) {
            metadata["subscription_renewal_date"] = renewalDate.format("dd.MM.yyyy")
        }

        presenter.metadataCallback?.invoke(metadata)
    }
}
