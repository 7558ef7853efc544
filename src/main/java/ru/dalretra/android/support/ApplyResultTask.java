/*
 * Runs on the UI thread, where UpdateTask posts it. It stores a computed forecast in the session
 * cache if that forecast is still current, then gives the callback, when set, the forecast the
 * cache holds.
 */
package ru.dalretra.android.support;

import app.calendar.BalanceForecast;
import ru.dalretra.android.tableobjects.User;

class ApplyResultTask implements Runnable {
    final UpdateTask updateTask;
    final BalanceForecast forecast;
    ApplyResultTask(UpdateTask task, BalanceForecast result) {
        this.updateTask = task;
        this.forecast = result;
    }
    @Override
    public void run() {
        User user = updateTask.session.findCurrentUser();
        // Current means no sync date is held or this task's date is that day or later, and the
        // current user still has the local id the task was started for.
        if (
                (
                        updateTask.session.syncDate == null ||
                        DateHelper.compareDays(updateTask.date, updateTask.session.syncDate) >= 0
                ) &&
                        (
                                user != null && user.lid.equals(updateTask.localId)
                        )) {
            updateTask.session.syncDate = updateTask.date;
            updateTask.session.currentSession = forecast;
        }
        if (updateTask.callback != null)
            updateTask.callback.onResult(updateTask.session.currentSession);
    }
}
