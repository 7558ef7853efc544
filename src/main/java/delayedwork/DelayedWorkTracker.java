/*
 * Defers handing WorkSpecs to a Scheduler until their next run time, keeping at most one pending
 * runnable per work id. schedule cancels any runnable already pending for the same id, then posts
 * a new one through the RunnableScheduler with a delay; when that runnable runs it forwards the
 * spec to the scheduler. unschedule cancels and forgets the pending runnable for an id.
 */
package delayedwork;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;

import androidx.work.impl.Scheduler;
import androidx.work.impl.model.WorkSpec;

import java.util.HashMap;
import java.util.Map;

public class DelayedWorkTracker {

    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    final Scheduler scheduler;

    private final RunnableScheduler runnableScheduler;

    /**
     * Raw map from work id to the runnable posted for it, used to find it again for cancelling.
     */
    private final Map runnables;

    public DelayedWorkTracker(Scheduler scheduler, RunnableScheduler runnableScheduler) {
        this.scheduler = scheduler;
        this.runnableScheduler = runnableScheduler;
        this.runnables = new HashMap();
    }

    public void schedule(final WorkSpec workSpec) {
        Runnable runnable = (Runnable) this.runnables.remove(workSpec.id);
        if (runnable != null) {
            runnableScheduler.cancel(runnable);
        }

        runnable = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG, String.format("Scheduling work %s", workSpec.id));
                scheduler.schedule(workSpec);
            }
        };
        this.runnables.put(workSpec.id, runnable);
        // Next run time minus now; a time already past gives a non-positive delay, e.g. a run due
        // 1000 ms ago gives -1000.
        long delay = workSpec.calculateNextRunTime() - System.currentTimeMillis();
        runnableScheduler.scheduleWithDelay(delay, runnable);
    }

    public void unschedule(String workSpecId) {
        Runnable runnable = (Runnable) this.runnables.remove(workSpecId);
        if (runnable != null) {
            runnableScheduler.cancel(runnable);
        }
    }
}
