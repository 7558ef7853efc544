/*
 * Base for report screens that reload their data whenever the transaction filter changes. The
 * filter starts as a copy of a default outgoing-transactions filter built in init. The toolbar
 * filter item is shown only while paid functions are enabled and opens a FilterFragment; the
 * result is saved when it differs from the default and is then applied through setFilter. Loading
 * is done by LoadTask subclasses that run one at a time on a single background thread shared by
 * all report fragments. addTask and onTaskCompleted change the queue only on that thread under the
 * fragment's lock, and each task's onPostExecute runs on the UI thread before the next task
 * starts.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.Callback;
import ru.dalretra.android.support.Cancellable;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.TransactionFilter;

public abstract class ReportFragment extends ZenFragment implements TransactionFilter.Filterable {

    private static HandlerThread sWorkerThread;
    private static Handler sWorkerHandler;

    /**
     * Lazily starts one HandlerThread for the whole process; the method is synchronized so two
     * concurrent first calls cannot create two threads.
     */
    public static synchronized Handler getWorkerHandler() {
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread("ru.dalretra.android.reportThread");
            sWorkerThread.start();
            sWorkerHandler = new Handler(sWorkerThread.getLooper());
        }
        return sWorkerHandler;
    }

    protected TransactionFilter mFilter;
    protected TransactionFilter mDefaultFilter;
    protected MenuItem mFilterItem;

    /**
     * mTask is the running task and, while set, is the head of mTaskQueue; both are read and
     * changed under this fragment's lock.
     */
    private LoadTask mTask;
    private List<LoadTask> mTaskQueue;

    @Override
    public void onCreateToolbarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarOptionsMenu(menu, inflater);
        // The filter menu is inflated only when the superclass added no items, so a menu already
        // built by the superclass is kept.
        if (menu.size() == 0) {
            inflater.inflate(R.menu.filter, menu);
        }
        mFilterItem = menu.findItem(R.id.filter_item);
        mFilterItem.setVisible(mPaidFunctionsEnabled);
        FilterListFragment.attach(this, getFilterSource(), mFilterItem);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        mFilterItem = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before the copy below, because mFilter is built from mDefaultFilter.
        init();
        if (mFilter == null)
            mFilter = new TransactionFilter(mDefaultFilter);
        updateData(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;
        if (item.getItemId() == R.id.filter_item) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The dialog edits a copy of mFilter, so the current filter stays untouched until
            // setFilter receives the result.
            FilterFragment fragment = new FilterFragment(
                    new TransactionFilter(mFilter),
                    getFilterFragmentOptions(),
                    new TransactionFilter.Filterable() {
                        @Override
                        public void setFilter(TransactionFilter filter) {
                            // Dates are dropped from the result, so they are never saved or
                            // applied, and a result that differs from the default only by its
                            // dates is not saved.
                            filter.fromDate = null;
                            filter.toDate = null;
                            if (!ZenUtils.objectEqual(filter, mDefaultFilter)) {
                                // A non-default result is saved as a new record: its id is cleared
                                // and a fresh one obtained, it is tagged with this screen's filter
                                // source, and a message is shown once the save completes.
                                filter.id = null;
                                filter.source = getFilterSource();
                                filter.obtainId();
                                filter.save(new Callback() {
                                    @Override
                                    public void onCompleted(Object... arguments) {
                                        FilterListFragment.showOnFilterSaveText(getLastActivity(), getFilterSource());
                                    }
                                });
                            }
                            // The result is applied even when it was not saved; setFilter itself
                            // ignores a filter equal to the current one.
                            ReportFragment.this.setFilter(filter);
                            getFragmentManager().popBackStack();
                        }
                    });
            ft.setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            ft.add(R.id.modal_frame, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    protected abstract Integer getFilterSource();

    @Override
    public void onResume() {
        super.onResume();
        new SubscriptionFragment().showInFragmentIfNeeded(this, false, false, new SubscriptionFragment.OnSubscriptionPurchaseListener() {
            @Override
            public void onSubscriptionPurchaseNeed(boolean paidFunctionsabled) {
                setPaidFunctionsEnabled(!paidFunctionsabled, false);
            }

            @Override
            public void onSubscriptionPurchaseComplete(Long paidTill) {
                setPaidFunctionsEnabled(true, true);
            }
        });
    }

    @Override
    public void setPaidFunctionsEnabled(boolean paidFunctionsabled, boolean needAnimate) {
        // mPaidFunctionsEnabled is stored even when the menu does not exist yet, so
        // onCreateToolbarOptionsMenu can apply it later.
        mPaidFunctionsEnabled = paidFunctionsabled;
        if (mFilterItem != null)
            mFilterItem.setVisible(paidFunctionsabled);
    }

    protected void init() {
        if (mDefaultFilter == null) {
            mDefaultFilter = new TransactionFilter();
            // The default covers outgoing transactions over the default accounts; it is built once
            // and reused by later onActivityCreated calls.
            mDefaultFilter.type = MoneyObject.Direction.outcome;
            mDefaultFilter.setDefaultAccounts();
        }
    }

    @Override
    public void setFilter(TransactionFilter filter) {
        // Data is reloaded only when the new filter differs from the current one according to
        // ZenUtils.objectEqual.
        if (!ZenUtils.objectEqual(mFilter, filter)) {
            mFilter = filter;
            onFilterChanged();
        }
    }

    protected void onFilterChanged() {
        updateData(true);
    }

    protected void updateData(boolean reload) {
    }

    protected final void addTask(final LoadTask task) {
        // Calls from the UI thread are re-posted to the worker thread, so the queue is only
        // changed there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    addTask(task);
                }
            });
        } else {
            synchronized (this) {
                mTaskQueue = addTask(task, mTaskQueue);
                // The head starts only when nothing is running; otherwise the new task waits as
                // the pending entry.
                if (mTask == null && (mTask = mTaskQueue != null && mTaskQueue.size() > 0 ? mTaskQueue.get(0) : null) != null) {
                    mTask.execute();
                }
            }
        }
    }

    // Keeps at most one pending task behind the running one; a newer task replaces the pending one.
    protected List<LoadTask> addTask(LoadTask task, List<LoadTask> taskQueue) {
        if (taskQueue == null)
            taskQueue = new ArrayList<>();
        // Example: with the queue [A running, B pending], where B has mReload true, a new C with
        // mReload false gives [A, C] with C.mReload true, so B never runs but its reload request
        // is kept.
        if (taskQueue.size() > 1) {
            task.mReload = task.mReload || taskQueue.get(1).mReload;
            taskQueue.set(1, task);
        } else
            taskQueue.add(task);
        return taskQueue;
    }

    protected List<LoadTask> removeTask(LoadTask task, List<LoadTask> taskQueue) {
        if (taskQueue != null) {
            taskQueue.remove(task);
        }
        return taskQueue;
    }

    /**
     * A task does its loading in run on the worker thread, and onPostExecute then runs on the UI
     * thread; run may poll isCancelled.
     */
    protected abstract class LoadTask implements Cancellable, Runnable {

        protected TransactionFilter mFilter;
        protected boolean mReload;

        /**
         * The flag is volatile because cancel and isCancelled may be called from different
         * threads.
         */
        private volatile boolean mCancelled;

        @Override
        public final boolean isCancelled() {
            return mCancelled;
        }

        public void cancel() {
            mCancelled = true;
        }

        protected void onPostExecute() {

        }

        private void execute() {
            final LoadTask task = this;
            // run executes on the worker thread; onPostExecute and then onTaskCompleted follow on
            // the UI thread, in that order.
            getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    DalreTra.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadTask.this.onPostExecute();
                            onTaskCompleted(task);
                        }
                    });
                }
            });
        }
    }

    protected int getFilterFragmentOptions() {
        return 172;
    }

    private void onTaskCompleted(final LoadTask task) {
        // A completion from a task that is no longer current is ignored; the check is repeated
        // under the lock after re-posting to the worker thread.
        if (mTask == task) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                getWorkerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskCompleted(task);
                    }
                });
            } else {
                synchronized (this) {
                    if (mTask == task) {
                        mTaskQueue = removeTask(task, mTaskQueue);
                        // After the finished head is removed, the pending task, if any, becomes
                        // current and starts.
                        if ((mTask = mTaskQueue != null && mTaskQueue.size() > 0 ? mTaskQueue.get(0) : null) != null) {
                            mTask.execute();
                        }
                    }
                }
            }
        }
    }
}
