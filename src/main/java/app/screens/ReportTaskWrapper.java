package app.screens;

import ru.dalretra.android.DalreTra;

// Runs the task on the report thread, then finishes it on the UI thread.
class ReportTaskWrapper implements Runnable {
    /**
     * The task whose execute() is called; the same instance as task when scheduled.
     */
    final TransactionFilterFragment.ReportTask owner;
    final TransactionFilterFragment.ReportTask task;

    ReportTaskWrapper(TransactionFilterFragment.ReportTask owner, TransactionFilterFragment.ReportTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
        DalreTra.runOnUiThread(new ReportTaskCallback(this));
    }
}
