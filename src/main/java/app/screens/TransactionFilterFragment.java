/*
 * Base screen for reports driven by a TransactionFilter. It builds a default filter of outcomes
 * over the user's active accounts, and shows a filter menu item that opens FilterFragment as a
 * modal. The returned filter is applied through FilterCallback, and subclasses react in
 * onFilterChanged. Subclasses also submit ReportTask objects through enqueueTask, and tasks run
 * one at a time on a single report thread shared by all instances. A task's run happens on that
 * thread and its execute follows on the UI thread. runTask then hops back to the report thread to
 * drop the finished task and start the next one; at most one task waits, and a newer task replaces
 * it.
 */
package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import app.subscribelock.SubscribeLockFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.fragments.BaseZenFragment;
import ru.dalretra.android.fragments.FilterFragment;
import ru.dalretra.android.fragments.FilterListFragment;
import ru.dalretra.android.support.Cancellable;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.TransactionFilter;

abstract public class TransactionFilterFragment extends BaseZenFragment implements TransactionFilter.Filterable {

    protected TransactionFilter filter;
    protected MenuItem filterItem;
    protected TransactionFilter defaultFilter;
    private FilterCallback filterCallback = new FilterCallback();

    /**
     * Created lazily by getReportHandler and shared by every instance, so report work from all
     * screens runs one at a time in post order.
     */
    private static HandlerThread reportThread;
    private static Handler reportHandler;
    /**
     * Index 0 is the running task and index 1 holds at most one waiting task. It is changed only
     * under this fragment's lock.
     */
    private List pendingTasks;
    private ReportTask runningTask;

    public static synchronized Handler getReportHandler() {
        if (reportThread == null) {
            reportThread = new HandlerThread("ru.dalretra.android.reportThread");
            reportThread.start();
            reportHandler = new Handler(reportThread.getLooper());
        }
        return reportHandler;
    }

    /**
     * Called from ReportTaskCallback once a task has finished. Only the current running task is
     * acted on; calls for any other task do nothing.
     */
    final void runTask(final ReportTask task) {
        if (runningTask == task) {
            // From the UI thread the work is reposted, so queue changes happen only on the report
            // thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                getReportHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        runTask(task);
                    }
                });
            } else {
                synchronized (this) {
                    // Checked again under the lock, since runningTask may have changed after the
                    // unlocked check.
                    if (runningTask == task) {
                        pendingTasks = removeTask(task, pendingTasks);
                        runningTask = pendingTasks != null && pendingTasks.size() > 0 ? (ReportTask) pendingTasks.get(0) : null;
                        if (runningTask != null)
                            runningTask.schedule();
                    }
                }
            }
        }
    }

    /**
     * Null-safe, and returns the same list so callers can reassign pendingTasks the same way as
     * with addTask.
     */
    protected List removeTask(ReportTask task, List queue) {
        if (queue != null)
            queue.remove(task);
        return queue;
    }

    public void setFilterVisible(boolean filterVisible, boolean force) {
        // Remembered so that populateMenu applies it when the menu is rebuilt; an existing item is
        // updated right away.
        this.defaultVisible = filterVisible;
        if (filterItem != null) {
            filterItem.setVisible(filterVisible);
        }
    }

    protected void onFilterChanged(boolean filterChanged) {
    }

    @Override
    public void applyFilter(TransactionFilter filter) {
        // Equal filters are ignored, so applying the current filter again triggers no refresh.
        if (ZenUtils.valuesEqual(this.filter, filter))
            return;
        this.filter = filter;
        refreshFilter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureDefaultFilter();
        // A filter set earlier is kept. Otherwise the screen starts from a copy of the default, so
        // later changes never alter defaultFilter itself.
        if (filter == null) {
            filter = new TransactionFilter(defaultFilter);
        }
        onFilterChanged(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The menu item goes away with the view. setFilterVisible checks for null until
        // populateMenu sets it again.
        filterItem = null;
    }

    @Override
    public void populateMenu(Menu menu, MenuInflater inflater) {
        super.populateMenu(menu, inflater);
        if (menu.size() == 0)
            inflater.inflate(R.menu.filter, menu);
        filterItem = menu.findItem(R.id.filter_item);
        filterItem.setVisible(defaultVisible);
        FilterListFragment.attach(this, getFilterListId(), filterItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter_item) {
            FragmentTransaction t = getParentFragmentManager().beginTransaction();
            // FilterFragment edits a copy and holds filterCallback only through a weak reference.
            // The result comes back through FilterCallback.applyFilter.
            FilterFragment fragment = new FilterFragment(new TransactionFilter(filter), getRequestCode(), new WeakReference<TransactionFilter.Filterable>(filterCallback));
            int slideFromBottom = R.anim.slide_from_bottom;
            int slideToBottom = R.anim.slide_to_bottom;
            t.setCustomAnimations(slideFromBottom, slideToBottom, slideFromBottom, slideToBottom);
            t.replace(R.id.modal_frame, fragment);
            t.addToBackStack(null);
            t.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter item is hidden while the subscription is locked and shown once a payment is
        // reported.
        SubscribeLockFragment.showWithListener(this, false, false, new SubscribeLockFragment.Listener() {
            @Override
            public void onResult(boolean isLocked) {
                setFilterVisible(!isLocked, false);
            }

            @Override
            public void onPaid(Long paid) {
                setFilterVisible(true, true);
            }
        });
    }

    /**
     * Keeps the queue at two entries at most, and index 0, the running task, is never replaced.
     * Example: [A] plus B gives [A, B]. Adding C then replaces B to give [A, C], and C.merged
     * becomes true if B was merged.
     */
    protected List addTask(ReportTask task, List queue) {
        queue = queue != null ? queue : new ArrayList();
        if (queue.size() > 1) {
            task.merged = task.merged || ((ReportTask) queue.get(1)).merged;
            queue.set(1, task);
        } else
            queue.add(task);
        return queue;
    }

    protected final void enqueueTask(final ReportTask task) {
        // As in runTask, calls from the UI thread are reposted to the report thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getReportHandler().post(new Runnable() {
                @Override
                public void run() {
                    enqueueTask(task);
                }
            });
        } else {
            synchronized (this) {
                pendingTasks = addTask(task, pendingTasks);
                // Starts the head task only when nothing is running. Otherwise the new task waits
                // until runTask finishes the current one.
                if (runningTask == null) {
                    runningTask = pendingTasks != null && pendingTasks.size() > 0 ? (ReportTask) pendingTasks.get(0) : null;
                    if (runningTask != null)
                        runningTask.schedule();
                }
            }
        }
    }

    protected int getRequestCode() {
        // Request code passed to FilterFragment; subclasses may override it.
        return 172;
    }

    protected void ensureDefaultFilter() {
        // Built once, then used as the template for the initial filter and as the comparison base
        // in FilterCallback.
        if (defaultFilter == null) {
            defaultFilter = new TransactionFilter();
            defaultFilter.direction = MoneyObject.Direction.outcome;
            defaultFilter.addActiveAccountsForUser();
        }
    }

    protected void refreshFilter() {
        onFilterChanged(true);
    }

    protected abstract Integer getFilterListId();

    private class FilterCallback implements TransactionFilter.Filterable {
        @Override
        public void applyFilter(TransactionFilter filter) {
            // Dates are cleared before comparing, so a filter that differs from the default only
            // in its date range is not saved.
            filter.fromDate = null;
            filter.toDate = null;
            if (!ZenUtils.valuesEqual(filter, defaultFilter)) {
                // Saved as a new record: the id is cleared, the filter is tagged with this
                // screen's filter list id and marked for insert. A message is shown once the
                // background save completes.
                filter.id = null;
                filter.source = getFilterListId();
                filter.markPendingInsert();
                filter.saveInBackgroundWithCallback(new QueuedCallback() {
                    @Override
                    public void onResult(Object... object) {
                        FilterListFragment.showSaveMessage((activity.host.BaseActivity) getActivity(), getFilterListId());
                    }
                });
            }
            TransactionFilterFragment.this.applyFilter(filter);
            // Closes the modal FilterFragment that was pushed onto the back stack.
            getParentFragmentManager().popBackStack();
        }
    }

    protected abstract class ReportTask implements Cancellable, Runnable {

        protected TransactionFilter filter;
        protected boolean merged;

        /**
         * Volatile because cancel may be called on one thread while isCancelled is read on
         * another.
         */
        private volatile boolean cancelled = false;

        private void schedule() {
            // The task is passed as both owner and task, so its run happens on the report thread
            // and its execute then follows on the UI thread.
            getReportHandler().post(new ReportTaskWrapper(this, this));
        }

        TransactionFilterFragment getFragment() {
            return TransactionFilterFragment.this;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public final boolean isCancelled() {
            return cancelled;
        }

        /**
         * Called on the UI thread after run has finished on the report thread.
         */
        protected abstract void execute();
    }
}
