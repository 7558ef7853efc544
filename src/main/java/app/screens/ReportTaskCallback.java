/*
 * Runs on the UI thread after a report task's run has finished: it calls the owner's execute, then
 * lets the fragment advance its task queue.
 */
package app.screens;

class ReportTaskCallback implements Runnable {
    final ReportTaskWrapper wrapper;

    ReportTaskCallback(ReportTaskWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.owner.execute();
        wrapper.owner.getFragment().runTask(wrapper.task);
    }
}
