/*
 * Turns notification models into Android notifications, using categories registered beforehand
 * through updateCategories. Each category pairs a PendingIntentFactory, keyed by channel id, with
 * its action buttons. show and showWithChannel look the category up by the model's action and turn
 * the payload into intent extras. They then attach a content intent and one intent per action, may
 * render a chart as the large icon, and post the result. The category map is swapped whole and
 * read under the instance lock, so a category must be registered before a model naming it is
 * shown.
 */
package notification2

import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.notification.NotificationHelper
import app.notification.chart.CompareToMeanRenderer
import app.notification.chart.DonutRenderer
import notification.PendingIntentFactory
import reportconfig.NotificationChannel as NotificationChannel2
import reportconfig.NotificationManager as NotificationManager2
import reportconfig.NotificationModel
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.domain.notification.NotificationHandler
import ru.dalretra.mobile.presentation.notification.NotificationChart

public class NotificationDispatcher private constructor() : NotificationManager2 {

    /**
     * This field is only replaced by a freshly built map under this object's lock and is never
     * changed in place, so readers see one complete set.
     */
    private var categoriesById: MutableMap<String, CategoryData> = mutableMapOf()

    override fun updateCategories(categories: List<NotificationChannel2>) {
        // The map is built locally so the shared field changes in one step; when two channels
        // share an id, the later one wins.
        val categoriesById = mutableMapOf<String, CategoryData>()
        for (channel in categories) {
            categoriesById[channel.id] = CategoryData(
                category = PendingIntentFactory(channel.id),
                actions = channel.actions?.map {
                    ActionData(
                        id = it.id,
                        icon = try {
                            // The icon name is resolved against R.drawable's class. Any Throwable
                            // from that lookup gives icon 0 instead of failing the whole update.
                            ZenUtils.getStaticIntField(
                                R.drawable::class.java, it.icon
                            )
                        } catch (error: Throwable) {
                            0
                        },
                        title = it.name
                    )
                }
            )
        }
        // This is the same lock that show and showWithChannel read under.
        synchronized(this) {
            this.categoriesById = categoriesById
        }
    }

    override fun areNotificationsEnabled(): Boolean {
        return NotificationHelper.areNotificationsEnabled(ZenUtils.getAppContext())
    }

    override fun show(notification: NotificationModel, tag: String?, id: Int?) {
        // A model without an action gets a null category and no actions. An action that names no
        // registered category throws IllegalArgumentException before anything is built.
        val (category, actions) = notification.action?.let {
            synchronized(this@NotificationDispatcher) {
                categoriesById[notification.action]
            } ?: throw IllegalArgumentException("Unknown notification category $it")
        } ?: CategoryData(category = null, actions = null)

        // Math.random() lies in [0,1), so 0.123456 gives id 12345; generated ids fall in 0..99999.
        val notificationId = id ?: (Math.random() * 100000).toInt()
        val intentExtras = Bundle()
        intentExtras.putInt(NotificationHandler.extras.notificationIdExtra, notificationId)
        // Only Int, Long, Float, Double, String and Boolean values are copied, and other types are
        // dropped. A payload key equal to the id key overwrites the id written just above.
        notification.payload?.forEach { (key, value) ->
            when (value) {
                is Int -> intentExtras.putInt(key, value)
                is Long -> intentExtras.putLong(key, value)
                is Float -> intentExtras.putFloat(key, value)
                is Double -> intentExtras.putDouble(key, value)
                is String -> intentExtras.putString(key, value)
                is Boolean -> intentExtras.putBoolean(key, value)
                else -> Unit
            }
        }
        val context = ZenUtils.getAppContext()
        // Without a category, the helper builds everything, including the extras and lines. With
        // one, a base builder is customised here and notification.lines goes unused.
        val builder = if (category == null) {
            NotificationHelper.buildNotification(
                context,
                notificationId,
                null,
                0,
                notification.title,
                notification.text,
                null,
                intentExtras,
                null,
                notification.lines
            )
        } else {
            // The category id is set before the Bundle copies below, so the content intent and
            // every action intent carry it.
            intentExtras.putString(categoryIdKey, category.id)
            NotificationHelper.createBaseBuilder(
                context,
                0,
                notification.title,
                notification.text
            ).apply {
                setContentIntent(category.createDefaultPendingIntent(context, Bundle(intentExtras)))
                actions?.forEach {
                    // Each intent gets its own Bundle copy, so one action's id never reaches the
                    // content intent or another action.
                    val actionExtras = Bundle(intentExtras)
                    actionExtras.putString(actionIdKey, it.id)
                    addAction(it.icon, ZenUtils.getStringByName(it.title),
                        category.createPendingIntent(context, actionExtras, it.id))
                }
            }
        }

        // The large icon is set from a rendered chart bitmap, with DalreTra's context rather than
        // the one used above; without a chart, no icon is set.
        when (val chart = notification.chart) {
            is NotificationChart.RangeChart -> {
                builder.setLargeIcon(
                    DonutRenderer(
                        context = DalreTra.getAppContext(),
                        data = chart,
                    ).renderBitmap()
                )
            }

            is NotificationChart.CompareToMeanChart -> {
                builder.setLargeIcon(
                    CompareToMeanRenderer(
                        context = DalreTra.getAppContext(),
                        data = chart,
                    ).renderBitmap()
                )
            }

            null -> Unit
        }

        // With a tag, the notification is posted through NotificationManagerCompat, where tag and
        // id together identify it. Without one, it goes to NotificationHelper.notify, which
        // receives no tag.
        if (tag != null) {
            NotificationManagerCompat.from(context).notify(
                tag,
                notificationId,
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT).build()
            )
        } else {
            NotificationHelper.notify(
                context,
                notificationId,
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT).build()
            )
        }
    }

    /**
     * Follows the same steps as show, with three differences: range charts get no large icon, the
     * notification is grouped and marked not ongoing, and posting always goes through
     * NotificationManagerCompat.
     */
    fun showWithChannel(notification: NotificationModel, tag: String?, id: Int?, channelId: String?) {
        val (category, actions) = notification.action?.let {
            synchronized(this@NotificationDispatcher) {
                categoriesById[notification.action]
            } ?: throw IllegalArgumentException("Unknown notification category $it")
        } ?: CategoryData(category = null, actions = null)

        val notificationId = id ?: (Math.random() * 100000).toInt()
        val intentExtras = Bundle()
        intentExtras.putInt(NotificationHandler.extras.notificationIdExtra, notificationId)
        notification.payload?.forEach { (key, value) ->
            when (value) {
                is Int -> intentExtras.putInt(key, value)
                is Long -> intentExtras.putLong(key, value)
                is Float -> intentExtras.putFloat(key, value)
                is Double -> intentExtras.putDouble(key, value)
                is String -> intentExtras.putString(key, value)
                is Boolean -> intentExtras.putBoolean(key, value)
                else -> Unit
            }
        }
        val context = ZenUtils.getAppContext()
        val builder = if (category == null) {
            NotificationHelper.buildNotification(
                context,
                notificationId,
                null,
                0,
                notification.title,
                notification.text,
                null,
                intentExtras,
                null,
                notification.lines
            )
        } else {
            intentExtras.putString(categoryIdKey, category.id)
            NotificationHelper.createBaseBuilder(
                context,
                0,
                notification.title,
                notification.text
            ).apply {
                setContentIntent(category.createDefaultPendingIntent(context, Bundle(intentExtras)))
                actions?.forEach {
                    val actionExtras = Bundle(intentExtras)
                    actionExtras.putString(actionIdKey, it.id)
                    addAction(it.icon, ZenUtils.getStringByName(it.title),
                        category.createPendingIntent(context, actionExtras, it.id))
                }
            }
        }

        // channelId only supplies the group key here, and a null channelId becomes the group
        // "default".
        builder.setOngoing(false).setGroup(channelId ?: "default")

        // Only the compare-to-mean chart gets a large icon here
        when (val chart = notification.chart) {
            is NotificationChart.RangeChart -> Unit

            is NotificationChart.CompareToMeanChart -> {
                builder.setLargeIcon(
                    CompareToMeanRenderer(
                        context = DalreTra.getAppContext(),
                        data = chart,
                    ).renderBitmap()
                )
            }

            null -> Unit
        }

        // A null tag is passed on as is, which NotificationManagerCompat accepts.
        NotificationManagerCompat.from(context).notify(
            tag,
            notificationId,
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT).build()
        )
    }

    /**
     * Describes one action button: the id goes into that action's intent extras, the icon is a
     * drawable id or 0, and the title is resolved when the notification is shown.
     */
    private data class ActionData(
        val id: String,
        val icon: Int,
        val title: String,
    )

    /**
     * When both fields are null, the notification has no category and no action buttons.
     */
    private data class CategoryData(
        val category: PendingIntentFactory?,
        val actions: List<ActionData>?,
    )

    public companion object {
        /**
         * These are the extra keys written into intents; the getters below expose them so code
         * reading the intents uses the same strings.
         */
        private const val categoryIdKey: String = "__category_id"
        private const val actionIdKey: String = "__action_id"
        /**
         * The instance is created eagerly, and the private constructor keeps other code from
         * making more.
         */
        private val INSTANCE: NotificationDispatcher = NotificationDispatcher()

        public fun getActionIdKey(): String {
            return actionIdKey
        }

        public fun getCategoryIdKey(): String {
            return categoryIdKey
        }

        public fun getInstance(): NotificationDispatcher {
            return INSTANCE
        }
    }
}
