/*
 * Handles one-off launch options carried as extras on the given Intent, run as a suspend lambda
 * for MainActivity. invoke checks each option group in turn: notification action, two-day message,
 * news, product invalidation, help article and SMS permission check. It acts on each through the
 * activity and then removes the handled extras, so a second run on the same intent does not repeat
 * them. The groups are independent, and one intent can trigger several.
 */
package ru.dalretra.android.presentation.view.mainscreen

import android.content.Intent
import io.reactivex.internal.observers.ConsumerSingleObserver
import java.util.Date
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.permissions.Permission
import ru.dalretra.android.presentation.view.dashboard.WidgetSettingsActivity
import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetActivity
import ru.dalretra.mobile.domain.model.entity.ManagedEntity
import ru.dalretra.mobile.domain.model.entity.Transaction.Source
import ru.dalretra.mobile.domain.model.entity.Transaction2
import unnamed.AppSchedulers
import unnamed.DateUtils
import unnamed.DeferredAction
import unnamed.EntityContext
import ru.dalretra.mobile.domain.model.FetchRequest
import unnamed.HelpNavigator
import unnamed.ModelObject
import unnamed.NewsCallbacks
import unnamed.NotificationExtras
import unnamed.Predicates
import unnamed.Range
import unnamed.RouteCallback
import unnamed.RouteKeys
import unnamed.RouteOptions
import unnamed.ServerApi
import unnamed.SortOrder
import unnamed.SourceFilter
import unnamed.TimelineRoute
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import unnamed.TwoDayRoute

internal class MainActivityProcessIntentOptionsClosure1x1(
    private val activity: MainActivity,
    private val intent: Intent
) : suspend () -> Unit {

    override suspend fun invoke() {
        // опция запуска навигации
        val actionKey = NotificationExtras.ACTION
        val auth = activity.authGate
        val actionValue = intent.getStringExtra(actionKey)
        if (actionValue != null) {
            val action = intent.getStringExtra(NotificationExtras.ACTION_PARAMETER)
            // If both extras equal edit_tag, the whole intent goes to the deferred action; if only
            // the action extra is set, a transaction id is needed instead.
            if (actionValue == "edit_tag" && action == "edit_tag") {
                // редактирование тега
                auth.perform(DeferredAction(5, intent, activity))
            } else if (actionValue == "edit_tag") {
                // редактирование тега
                var transactionId = intent.getStringExtra("transaction_id")
                // An empty id counts as missing, so neither null nor empty starts the edit.
                if (transactionId == null || transactionId.isEmpty()) {
                    transactionId = null
                }
                if (transactionId != null) {
                    auth.perform(DeferredAction(4, activity, transactionId))
                }
            } else if (actionValue == "open_smart_budget") {
                // умный бюджет
                if (action == "smart_budget_settings") {
                    activity.startActivity(
                        Intent(activity, WidgetSettingsActivity::class.java).putExtra(
                            "EXTRA_WIDGET_TYPE",
                            "WIDGET_TYPE_SMART_BUDGET"
                        )
                    )
                } else {
                    val smartBudgetAction = SmartBudgetActivity.Action.DETAIL_PUSH
                    val smartBudgetIntent = Intent(activity, SmartBudgetActivity::class.java)
                    smartBudgetIntent.putExtra("action", smartBudgetAction)
                    activity.startActivity(smartBudgetIntent)
                }
            } else if (actionValue == "open_timeline") {
                // таймлайн
                activity.navigateToMainPage(TimelineRoute, RouteCallback(16))
            }
            // Removed whenever the action extra was present, even if its value matched no branch;
            // the parameter extra is left on the intent.
            intent.removeExtra(actionKey)
        }

        // Only the exact value TAG_2DAY opens the two-day route; any other value leaves the extra
        // in place.
        if (intent.hasExtra("msgTag") && "TAG_2DAY" == intent.getStringExtra("msgTag")) {
            activity.navigationContext.navigator.open(RouteKeys.keyOf(TwoDayRoute::class), RouteOptions.DEFAULT)
            intent.removeExtra("msgTag")
        }

        // Kotlin's nullable equals returns false for a missing extra, so a missing extra skips the
        // block without an explicit null check.
        if (intent.getStringExtra("show_news").equals("true", ignoreCase = true)) {
            // новости
            val now = Date()
            val seenDate = DalreTra.preferences().getLong("ZenNewsDate", 0L)
            val checkDate = Date().time
            // A zero time counts as never checked. Otherwise this limits attempts to one per
            // minute. For example, with the last check at 0 and now at 30 000 ms, 0 - 30 000 = -30
            // 000 is not below -60 000, so the check is skipped; at 90 000 ms it runs.
            if (ServerApi.lastNewsCheckTime == 0L || ServerApi.lastNewsCheckTime - checkDate < -60000L) {
                ServerApi.lastNewsCheckTime = checkDate
                val appVersion = DalreTra.preferences().getString("ZenAppVersion", "")
                val lastCheckDate = DalreTra.preferences().getLong("ZenNewsCheckDate", 0L)
                // Fetches news when no check date is stored, when the stored app version string
                // differs from the literal, or when 24 hours (3 600 000 × 24 = 86 400 000 ms) have
                // passed since the stored check date.
                if (lastCheckDate == 0L || "26.3" != appVersion || checkDate - lastCheckDate >= 3600000 * 24) {
                    val request = ServerApi.request(null, "/news/").runOn(AppSchedulers.background)
                    // NewsCallbacks 0 and 1 are the success and error consumers; the result is not
                    // awaited, so the code below runs before any response.
                    request.subscribe(ConsumerSingleObserver(NewsCallbacks(0), NewsCallbacks(1)))
                }
            }
            // Passes now and the stored date (null when the stored value is 0) to
            // DateUtils.latest; a null result removes the seen-date key instead of storing a
            // value.
            val newsSeen = DateUtils.latest(arrayOf(now, if (seenDate != 0L) Date(seenDate) else null)) as Date?
            if (newsSeen != null) {
                DalreTra.preferences().edit().putLong("ZenNewsSeenDate", newsSeen.time).apply()
            } else {
                DalreTra.preferences().edit().remove("ZenNewsSeenDate").apply()
            }
            // The article opens whether or not a news request was sent.
            HelpNavigator.openArticle("20", activity)
            intent.removeExtra("show_news")
        }

        if (intent.hasExtra("invalidate_products")) {
            // The extra is cleared right after invalidating, so a second run does not invalidate
            // again.
            activity.paymentsService.invalidate()
            intent.removeExtra("invalidate_products")
        }
        // If show_faq_optional is true, the whole block is skipped and both extras stay on the
        // intent.
        if (intent.hasExtra("show_faq") && intent.getStringExtra("show_faq_optional") != "true") {
            val faq = intent.extras?.get("show_faq")
            // The extra may hold a string or a number (42 becomes "42"); any other type gives
            // null, and nothing opens.
            val link = when (faq) {
                is String -> faq
                is Number -> faq.toString()
                else -> null
            }
            if (link != null && !link.isBlank()) {
                HelpNavigator.openArticle(link, activity)
            }
            // Both extras are removed even when no article was opened.
            intent.removeExtra("show_faq")
            intent.removeExtra("show_faq_optional")
        }
        if (intent.getBooleanExtra("shouldCheckPermissions", false)) {
            // The flag is cleared on activity.intent, before the database reads below.
            activity.intent.removeExtra("shouldCheckPermissions")
            val context = EntityContext(DalreTra.app.appComponent.repository())
            val changedProperty = ManagedEntity.changedProperty
            // Fetches at most one Transaction2, loading only the changed and source properties,
            // sorted by the changed property with the flag false; the first result, if any, drives
            // the check.
            val lastTransaction = context.fetch(
                FetchRequest(
                    Transaction2::class,
                    null,
                    setOf(changedProperty, Transaction2.sourceProperty),
                    listOf(SortOrder(changedProperty, false)),
                    1
                )
            ).firstOrNull()
            // With no transactions at all, no permission is requested.
            if (lastTransaction != null) {
                // An SMS source requests the permission at once, without a second query.
                if (lastTransaction.source == Source.SMS) {
                    activity.permissionManager.request(Permission.PERMISSION_SMS, true, null)
                } else {
                    // проверить, есть ли смс за период
                    val predicate = Predicates.combine(
                        TransactionFilter(
                            dateRange = Range(lastTransaction.date.plusDays(-30), lastTransaction.date.plusDays(1))
                        ),
                        SourceFilter(setOf(Source.SMS))
                    )
                    // Looks for any SMS-sourced transaction dated from 30 days before to 1 day
                    // after that transaction (day 40 gives days 10 to 41). It fetches only the id
                    // with limit 1, since only existence matters.
                    val smsTransaction = context.fetch(
                        FetchRequest(Transaction2::class, predicate, setOf(ModelObject.idProperty), emptyList(), 1)
                    ).firstOrNull()
                    // The permission is requested only if such a transaction exists; otherwise
                    // nothing happens.
                    if (smsTransaction != null) {
                        activity.permissionManager.request(Permission.PERMISSION_SMS, true, null)
                    }
                }
            }
        }
    }
}
