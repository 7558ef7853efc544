/*
 * Sends app analytics to several services: AppMetrica events and revenue, Firebase events, a
 * Facebook logger, Google Analytics hits, and batches posted to the app's own /event/ endpoint.
 * logEvent queues events under the object's lock and schedules flush on the main handler. flush
 * swaps the queue out and posts the batch on the IO scheduler. One eagerly created instance,
 * returned by getInstance, owns the queue, and constructing it activates AppMetrica.
 */
package ru.dalretra.android.domain

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.Revenue
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import java.util.Currency
import org.json.JSONArray
import org.json.JSONObject
import app.budget.Instrument2
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import io.reactivex.schedulers.Schedulers
import plugins.AnalyticsTracker
import ru.dalretra.android.DalreTra
import ru.dalretra.android.controlaouth.DalreTraAPI
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct

class Analytics : AnalyticsTracker {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(DalreTra.getInstance())

    /**
     * The logger is created on first use, so the Facebook logger is built only when
     * logFacebookEvent first runs.
     */
    private val facebookLogger = lazy { AppEventsLogger.newLogger(DalreTra.getAppContext()) }
    private val facebookLogger2
        get() = facebookLogger.value
    /**
     * The tracker is created with the instance and reports exceptions automatically.
     */
    private val googleTracker = GoogleAnalytics.getInstance(DalreTra.getInstance()).newTracker("UA-XXXXXXXX-X").apply {
        enableExceptionReporting(true)
    }

    /**
     * Guarded by synchronized(this); flush replaces the list instead of clearing it, so a batch
     * already taken is not changed by later logEvent calls.
     */
    private var pendingEvents = mutableListOf<Event>()
    private val flushDelayMs = 5000L
    private val handler = DalreTra.getMainHandler()
    private val flushRunnable = Runnable { flush() }

    /**
     * Runs once, when the companion builds the single instance.
     */
    init {
        val config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
            .withLocationTracking(false)
            .build()
        YandexMetrica.activate(DalreTra.getAppContext(), config)
        YandexMetrica.enableActivityAutoTracking(DalreTra.getInstance())
    }

    fun pause() {

    }

    override fun logEvent(type: String, data: Map<String, Any?>?) {
        // Events are dropped when no default instrument lid is cached; the lid is recorded as the
        // event's user.
        val lid = SessionCache.getDefaultInstrumentLid() ?: return
        synchronized(this) {
            // Example: events logged at 0 s, 1 s and 3 s share one batch sent about 5 s after the
            // first. A nested flush here can take the lock again because JVM monitors are
            // reentrant.
            pendingEvents.add(Event(type, data, lid, DateHelper.nowSeconds()))
            // The first queued event schedules a delayed flush; if that fails, flush right away
            if (pendingEvents.size == 1 && !handler.postDelayed(flushRunnable, flushDelayMs)) {
                flush()
            }
        }
    }

    override fun reportSimpleEvent(type: String) {
        YandexMetrica.reportEvent(type)
    }

    override fun logFirebaseEvent(type: String, data: Map<String, Any?>?) {
        // A null map gives a null bundle, so the event is logged without parameters.
        val bundle = if (data != null) Bundle() else null

        data?.entries?.forEach {
            when (val value = it.value) {
                is String -> bundle?.putString(it.key, value)
                else -> TODO("$value mapping to Bundle not implemented")
            }
        }

        try {
            firebaseAnalytics.logEvent(type, bundle)
        } catch (e: Exception) {
        }
    }

    fun flush() {
        // Only the swap happens under the lock; the network call runs outside it.
        val pribyl = synchronized(this) {
            if (pendingEvents.isEmpty()) {
                return
            }
            // Drops the pending delayed run once its batch has been taken here.
            handler.removeCallbacks(flushRunnable)
            val events = pendingEvents
            pendingEvents = mutableListOf()
            events
        }

        // serializeEvents runs inside the body supplier over the taken batch; the request is
        // subscribed on the IO scheduler, and its result goes to the shared empty callback.
        DalreTraAPI.post(
            "/event/",
            DalreTraAPI.BodySupplier { serializeEvents(pribyl) },
        )
            .subscribeOn(Schedulers.io())
            .subscribe(DalreTraAPI.emptyCallback)
    }

    fun logFacebookEvent(event: String, bundle: Bundle) {
        facebookLogger2.logEvent(event, bundle)
    }

    fun logGoogleEvent(category: String, eventAction: String, eventName: String?) {
        val event = HitBuilders.EventBuilder()
        event.setCategory(category)
        event.setAction(eventAction)
        event.setLabel(eventName)
        googleTracker.send(event.build())
    }

    fun logRevenue(micros: Long, currencyCode: String, productId: String, isTrial: Boolean, quantity: Int, source: String, orderId: String?) {
        // Trial purchases report no revenue.
        if (isTrial) {
            return
        }

        val currencyInstance = Currency.getInstance(currencyCode)
        // Example: orderId "A1" and source "play" give {"OrderID":"A1", "source":"play"}, and a
        // null orderId gives {"source":"play"}.
        val payload = "{${if (orderId != null) "\"OrderID\":\"$orderId\", " else ""}\"source\":\"$source\"}"
        val revenue = Revenue
            .newBuilderWithMicros(micros, currencyInstance)
            .withProductID(productId)
            .withQuantity(quantity)
            .withPayload(payload)
            .build()

        YandexMetrica.reportRevenue(revenue)
    }

    fun logScreen(screenName: String) {
        googleTracker.setScreenName(screenName)
        googleTracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    override fun logPurchase(product: SubscriptionProduct, billingProvider: String, orderId: String?) {
        logRevenue(
            micros = product.price.sum.toLong() * 1000000,
            currencyCode = product.price.instrument.code,
            productId = product.id,
            isTrial = product.periodLength > 0,
            quantity = 1,
            source = billingProvider,
            orderId = orderId,
        )
    }

    /**
     * One queued record; date comes from DateHelper.nowSeconds and user is the instrument lid.
     */
    private data class Event(val type: String, val data: Map<String, Any?>?, val user: Long, val date: Long)

    companion object {
        /**
         * Built when the companion initializes, which activates AppMetrica and creates the Google
         * tracker.
         */
        private val INSTANCE = Analytics()

        @JvmStatic
        fun getInstance(): Analytics = INSTANCE

        private fun serializeEvents(events: List<Event>): JSONArray {
            val array = JSONArray()
            events.forEach {
                val obj = JSONObject()
                obj.put("type", it.type)
                obj.put("date", it.date)
                obj.put("user", it.user)
                // A null data map puts null, which org.json treats as removing the key, so such
                // events have no data field; map values are put as given.
                obj.put("data", it.data?.let { data ->
                    JSONObject().apply {
                        data.forEach { e ->
                            put(e.key, e.value)
                        }
                    }
                })
                array.put(obj)
            }
            return array
        }
    }
}
