/*
 * Background job that computes a balance forecast for a date and currency and posts the outcome to
 * the UI thread: ApplyResultTask on success, or the callback's onError on failure.
 */
package ru.dalretra.android.support;

import java.util.Date;

import app.calendar.BalanceForecast;
import ru.dalretra.android.DalreTra;

class UpdateTask implements Runnable {
    final Date date;
    final Long currency;
    final SessionCache session;
    final Long localId;
    final QueuedCallback callback;
    UpdateTask(Date date, Long currency, SessionCache session, Long localId, QueuedCallback callback) {
        this.date = date;
        this.currency = currency;
        this.session = session;
        this.localId = localId;
        this.callback = callback;
    }
    @Override
    public void run() {
        try {
            final BalanceForecast result = new BalanceForecast(date, currency);
            result.calculate();
            DalreTra.runOnUiThread(new ApplyResultTask(this, result));
        } catch (final Exception e) {
            // Without a callback a failed computation is dropped silently, and the cached forecast
            // stays as it was.
            if (callback == null)
                return;
            DalreTra.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }
    }
}
