/*
 * Runs one SQLite query for the current session user's "sum_for_period" challenge row and emits
 * its parsed settings through an RxJava Single; every path ends in exactly one onSuccess or
 * onError call.
 */
package ru.dalretra.android.holders

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import ru.dalretra.android.fragments.EditSumForPeriodChallengeFragment as PredictionFragment
import ru.dalretra.android.support.SessionCache

internal class LoadSettingsOnSubscribe(private val db: SQLiteDatabase) : SingleOnSubscribe<PredictionFragment.Settings> {
    override fun subscribe(emitter: SingleEmitter<PredictionFragment.Settings>) {
        var cursor: Cursor? = null
        try {
            val args = arrayOf(SessionCache.getUserLid().toString(), "sum_for_period")
            cursor = db.rawQuery("SELECT settings FROM \"challenge\" WHERE user = ? AND type = ? LIMIT 1", args)
            // Only the first row is read; with no row the subscriber gets EmptySettingsException
            // rather than default settings.
            if (cursor.moveToFirst()) {
                val settingsStr = cursor.getString(0)
                val settings = PredictionFragment.Settings()
                settings.fromJsonString(settingsStr)
                emitter.onSuccess(settings)
            } else {
                emitter.onError(ChallengeViewHolder.EmptySettingsException())
            }
        } catch (e: Exception) {
            emitter.onError(e)
        } finally {
            // Closes the cursor on every path, including parse failures.
            cursor?.close()
        }
    }

}
