/*
 * Runs background imports under WorkManager. schedulePeriodicWork enqueues one unique request
 * every 20 minutes. Each run of doWork scrapes PERIODICAL connections and then executes
 * BackgroundTask when it is enabled, but only when the hour from PlatformDate is between 8 and 22.
 * updateSchedule and cancelIfUnneeded decide from the signed-in user and the stored connections
 * whether that unique work should remain.
 */
package ru.dalretra.android.infrastructure.evtenex

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toDateBuilder
import task.BackgroundTask

class BackgroundPeriodicWorker(
  context: Context,
  parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {
  override suspend fun doWork(): Result {
    val hour = PlatformDate().toDateBuilder().get(DateBuilder.hour)
    // Hours 8 through 22 pass. Outside them, the run reports success without doing anything, so
    // the periodic schedule continues unchanged.
    val inWorkingHours = startHour <= hour && hour < endHour
    if (!inWorkingHours) {
      return Result.success()
    }
    val autoScrape = Connection.AutoScrape.PERIODICAL
    if (EvteNexService.hasConnectionsWithAutoScrape(autoScrape)) {
      EvteNexService().scrapeAndSendNotification(autoScrape)
    }
    val googleApiAvailability = BackgroundTask()
    if (googleApiAvailability.isEnabled()) {
      googleApiAvailability.execute()
    }
    return Result.success()
  }

  companion object {
    fun schedulePeriodicWork(context: Context) {
      // The 20-minute period matches the PERIODICAL interval in EvteNexService.shouldImportNow,
      // which skips runs that come sooner than that after the last import.
      val updateRequest = PeriodicWorkRequest.Builder(BackgroundPeriodicWorker::class.java, 20L, TimeUnit.MINUTES)
        .build()

      // KEEP leaves an already enqueued request with this name untouched, so repeated calls do not
      // restart the period.
      WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, updateRequest)
    }

    /**
     * Schedules the work while a signed-in user has periodical imports, else cancels it unless it
     * is still needed.
     */
    @JvmStatic
    fun updateSchedule(context: Context) {
      if (SessionCache.getCurrentUser() != null && EvteNexService.hasConnectionsWithAutoScrape(Connection.AutoScrape.PERIODICAL)) {
        schedulePeriodicWork(context)
      } else {
        cancelIfUnneeded(context)
      }
    }

    /**
     * Unlike updateSchedule, this keeps the work while BackgroundTask reports enabled, because
     * doWork also executes that task.
     */
    @JvmStatic
    fun cancelIfUnneeded(context: Context) {
      val isRequired = SessionCache.getCurrentUser() != null &&
        (EvteNexService.hasConnectionsWithAutoScrape(Connection.AutoScrape.PERIODICAL) || BackgroundTask().isEnabled())
      if (!isRequired) {
        WorkManager.getInstance(context)
          .cancelUniqueWork(WORK_NAME)
      }
    }

    private const val startHour = 8
    private const val endHour = 23
    private const val WORK_NAME = "evteNex"
  }
}
