/*
 * Android service that receives Google Play services GCM task-ready intents or binds. It registers
 * each task tag in a process-wide registry so the same tag is not started twice, and hands the
 * task to a PendingTaskRunner on a ten-thread pool. runTask turns a tag plus a generation extra
 * into a work id and starts that work. It then blocks up to ten minutes on a latch, with a wake
 * lock held and a timer running, and maps the stored WorkSpec state to a result code or a
 * reschedule. The dispatcher is built in onCreate, and rebuilt by the initialize action or runTask
 * once onDestroy has set shutdownRequested. Every start command ends in stopIfIdle, which stops
 * the service only when the registry has no tasks left for this class.
 */
package androidx.work.impl.background.gcm;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.Log;

import androidx.work.WorkInfo$State;
import androidx.work.impl.a;
import androidx.work.impl.b;

import com.google.android.gms.gcm.PendingCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.WorkSpecQueries;
import unnamed.WakeLockFactory;
import unnamed.TaskTimer;
import unnamed.GenerationalWorkId;
import unnamed.PooledThreadFactory;
import unnamed.WorkToken;
import unnamed.TaskRecord;
import unnamed.ServiceMessageHandler;
import unnamed.ExecutionWaiter;
import unnamed.WorkLog;
import unnamed.DispatcherTask;
import unnamed.TimeLimitListener;
import unnamed.GcmDispatcher;
import unnamed.CompactMap;
import unnamed.SystemTimeSource;
import unnamed.CashbackRepositoryHolder;
import unnamed.TimeSource;
import unnamed.PendingTaskRunner;
import unnamed.WorkSpecEntry;

public class WorkManagerGcmService extends Service {
    /**
     * Result code runTask returns for success and for every path that reschedules the work; only
     * the missing-id, missing-WorkSpec and failed-work paths return the literal 2.
     */
    public static final int RESULT_OK = 0;
    /**
     * Start id most recently passed to stopIfIdle, written under lock; stopSelf(int) stops the
     * service only if this is still the newest start id, so a start delivered later keeps it
     * running.
     */
    public int lastStartId;
    public ExecutorService executor;
    public Messenger messenger;
    public ComponentName componentName;
    /**
     * Registry shared by every instance of this service in the process, keyed by service class
     * name and then by task tag; isAlreadyRunning adds tags and stopIfIdle asks it whether any
     * remain.
     */
    public CashbackRepositoryHolder taskRegistry;
    public TimeSource clock;
    /**
     * Set by onDestroy and cleared by whichever of runTask or the initialize action next rebuilds
     * the dispatcher.
     */
    public boolean shutdownRequested;
    public GcmDispatcher dispatcher;
    /**
     * Monitor for lastStartId and for the check-and-register steps in stopIfIdle and
     * isAlreadyRunning, so a stop decision and a new registration cannot interleave.
     */
    public final Object lock = new Object();

    @Override
    public final void onCreate() {
        // createService calls super.onCreate and builds the registry, executor and messenger,
        // which must exist before any start command or bind is handled.
        createService();

        this.shutdownRequested = false;

        b workManager = b.b(this.getApplicationContext());

        // Timer and dispatcher are built from the object b.b returns for the application context;
        // the same steps recur in onStartCommand and runTask after a shutdown.
        TaskTimer scheduler = new TaskTimer(workManager.b.g);
        this.dispatcher = new GcmDispatcher(workManager, scheduler);
    }

    @Override
    public final void onDestroy() {
        destroyService();

        // Marks the dispatcher as stale so a later initialize action or task rebuilds it before
        // use.
        this.shutdownRequested = true;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Only task-ready binds get the messenger's binder, whose messages go to
        // ServiceMessageHandler on the main looper; a null intent or any other action gets no
        // binder.
        return intent != null && "com.google.android.gms.gcm.ACTION_TASK_READY".equals(intent.getAction()) ? this.messenger.getBinder() : null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no task; the idle check still runs and 2, START_NOT_STICKY, keeps
        // the system from restarting the service just to redeliver nothing.
        if (intent == null) {
            this.stopIfIdle(startId);
            return 2;
        } else {
            try {
                // The extras must be unmarshalled with the class loader that knows PendingCallback
                // so the callback extra can be recreated as that type for the instanceof check
                // below.
                intent.setExtrasClassLoader(PendingCallback.class.getClassLoader());
                String action = intent.getAction();
                if ("com.google.android.gms.gcm.ACTION_TASK_READY".equals(action)) {
                    String tag = intent.getStringExtra("tag");
                    Parcelable callback = intent.getParcelableExtra("callback");
                    Bundle extras = intent.getBundleExtra("extras");
                    ArrayList triggeredUris = intent.getParcelableArrayListExtra("triggered_uris");
                    // A missing max_exec_duration defaults to 180; the value is passed to
                    // PendingTaskRunner unchanged.
                    long maxExecDuration = intent.getLongExtra("max_exec_duration", 180L);
                    // Returns inside this try still run the finally block, so rejected callbacks
                    // and duplicate tags also end with stopIfIdle.
                    if (!(callback instanceof PendingCallback)) {
                        StringBuilder message = new StringBuilder(this.getPackageName().length() + 47 + String.valueOf(tag).length());
                        message.append(this.getPackageName());
                        message.append(" ");
                        message.append(tag);
                        message.append(": Could not process request, invalid callback.");
                        Log.e("GcmTaskService", message.toString());
                        return 2;
                    } else if (this.isAlreadyRunning(tag)) {
                        return 2;
                    } else {
                        IBinder callbackBinder = ((PendingCallback) callback).a;
                        PendingTaskRunner runner = new PendingTaskRunner(this, tag, callbackBinder, extras, maxExecDuration, triggeredUris);

                        try {
                            // The pool's queue is unbounded, so rejection here follows shutdownNow
                            // in onDestroy; the runner is then finished at once with code 1
                            // instead of being left unrun.
                            this.executor.execute(runner);
                        } catch (RejectedExecutionException e) {
                            Log.e("GcmTaskService", "Executor is shutdown. onDestroy was called but main looper had an unprocessed start task message. The task will be retried with backoff delay.", e);
                            runner.finish(1);
                        }
                    }
                } else if ("com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE".equals(action)) {
                    // An initialize request after onDestroy first rebuilds the dispatcher exactly
                    // as onCreate does.
                    if (this.shutdownRequested) {
                        WorkLog.get().debug("WorkManagerGcmService", "Re-initializing dispatcher after a request to shutdown");
                        this.shutdownRequested = false;

                        b workManager = b.b(this.getApplicationContext());

                        TaskTimer scheduler = new TaskTimer(workManager.b.g);
                        this.dispatcher = new GcmDispatcher(workManager, scheduler);
                    }

                    GcmDispatcher dispatcher = this.dispatcher;
                    // Passes a DispatcherTask built with this dispatcher and code 4 to
                    // dispatcher.workManager.d.a.
                    dispatcher.workManager.d.a(new DispatcherTask(dispatcher, 4));
                } else {
                    StringBuilder message = new StringBuilder(String.valueOf(action).length() + 37);
                    message.append("Unknown action received ");
                    message.append(action);
                    message.append(", terminating");
                    Log.e("GcmTaskService", message.toString());
                }
            } finally {
                // Runs on every exit from the try, including returns and exceptions, and records
                // startId before deciding whether to stop.
                this.stopIfIdle(startId);
            }

            return 2;
        }
    }

    /**
     * Stops the service only when the shared registry holds no task tags for this class; Android
     * ignores stopSelf(startId) if a newer start id has been delivered since, so a start racing
     * with this call is not lost.
     */
    public final void stopIfIdle(int startId) {
        synchronized (this.lock) {
            this.lastStartId = startId;
            CashbackRepositoryHolder registry = this.taskRegistry;
            String className = this.componentName.getClassName();

            if (!registry.hasTasks(className)) {
                this.stopSelf(this.lastStartId);
            }
        }
    }

    /**
     * Runs one work item to its end on the calling thread, blocking up to ten minutes, and returns
     * RESULT_OK (0) for success or after rescheduling, or 2 for a bad request, a missing WorkSpec
     * or failed work.
     */
    public final int runTask(TaskRecord params) {
        WorkLog logger;
        String TAG;
        // A task may arrive after onDestroy, so the dispatcher is rebuilt before its parts are
        // read below.
        if (this.shutdownRequested) {
            logger = WorkLog.get();
            TAG = "WorkManagerGcmService";
            logger.debug(TAG, "Re-initializing dispatcher after a request to shutdown");
            this.shutdownRequested = false;

            b workManager = b.b(this.getApplicationContext());

            TaskTimer scheduler = new TaskTimer(workManager.b.g);
            this.dispatcher = new GcmDispatcher(workManager, scheduler);
        }

        GcmDispatcher dispatcher = this.dispatcher;
        TaskRecord tracker = dispatcher.launcher;
        TaskRecord processor = dispatcher.tokens;
        b workManager = dispatcher.workManager;
        TaskTimer scheduler = dispatcher.timer;
        logger = WorkLog.get();
        TAG = GcmDispatcher.TAG;
        logger.debug(TAG, "Handling task " + params);

        String workSpecId = (String) params.tag;
        // A null or empty tag cannot name a WorkSpec, so the request ends with 2 before any work
        // starts or wake lock is taken.
        if (workSpecId != null && !workSpecId.isEmpty()) {
            int generation;
            // The generation defaults to 0 when the key or the whole bundle is missing, so a tag
            // with no extras maps to GenerationalWorkId(tag, 0).
            Bundle extras = (Bundle) params.extras;
            if (extras != null) {
                generation = extras.getInt("androidx.work.impl.background.gcm.GENERATION", 0);
            } else {
                generation = 0;
            }

            GenerationalWorkId id = new GenerationalWorkId(workSpecId, generation);
            // The waiter owns the latch this thread blocks on and the needsReschedule flag read
            // after it; it goes to workLiveData.a before work starts and to workLiveData.f in the
            // finally block on every exit.
            ExecutionWaiter waiter = new ExecutionWaiter(id, processor);

            WorkToken listenableFutureWorker = processor.tokenFor(id);
            TimeLimitListener listenableWorkerWrapper = new TimeLimitListener(tracker, listenableFutureWorker);
            a workLiveData = workManager.f;
            workLiveData.a(waiter);

            String logMsg = "WorkGcm-onRunTask (" + workSpecId + ")";
            PowerManager.WakeLock lock = WakeLockFactory.newWakeLock(workManager.a_4, logMsg);

            // Work is started and the timer armed before the wake lock is acquired and the wait
            // begins; the finally block stops the timer and releases the lock however the wait
            // ends.
            tracker.startWork(listenableFutureWorker, null);
            scheduler.startTimer(id, listenableWorkerWrapper);

            try {
                lock.acquire();
                // The boolean from await is not read, so a ten-minute timeout falls through to the
                // same needsReschedule and state checks as a completed run.
                waiter.latch.await(10, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                // An interrupt while waiting reschedules the work and returns RESULT_OK; the
                // finally block still runs before the method returns.
                WorkLog.get().debug(TAG, "Rescheduling WorkSpec" + workSpecId);
                dispatcher.reschedule(workSpecId);
                return RESULT_OK;
            } finally {
                workLiveData.f(waiter);
                scheduler.stopTimer(id);
                lock.release();
            }

            // The waiter's flag takes priority: when set, the work is rescheduled without reading
            // the stored WorkSpec.
            if (waiter.needsReschedule) {
                WorkLog.get().debug(TAG, "Rescheduling WorkSpec" + workSpecId);
                dispatcher.reschedule(workSpecId);
                return RESULT_OK;
            } else {
                WorkInfo$State state;
                // A WorkSpec deleted during the run reads as null and ends with 2.
                WorkSpecEntry workSpecDao = ((WorkSpecQueries) workManager.c.workSpecDao()).getWorkSpec(workSpecId);
                if (workSpecDao != null) {
                    state = workSpecDao.state;
                } else {
                    state = null;
                }

                if (state == null) {
                    logger = WorkLog.get();
                    logger.debug(TAG, "WorkSpec " + workSpecId + " does not exist");
                    return 2;
                } else {
                    // Ordinals follow WorkInfo.State's declaration order: 2 SUCCEEDED and 5
                    // CANCELLED return RESULT_OK, 3 FAILED returns 2, and 4 BLOCKED plus ENQUEUED
                    // and RUNNING are rescheduled; for example, work still ENQUEUED after the wait
                    // has ordinal 0 and hits default.
                    switch (state.ordinal()) {
                        case 2:
                        case 5:
                            break;
                        case 3:
                            logger = WorkLog.get();
                            logger.debug(TAG, "Returning RESULT_FAILURE for WorkSpec ".concat(workSpecId));
                            return 2;
                        case 4:
                        default:
                            logger = WorkLog.get();
                            logger.debug(TAG, "Rescheduling eligible work.");
                            dispatcher.reschedule(workSpecId);
                            return RESULT_OK;
                    }

                    logger = WorkLog.get();
                    logger.debug(TAG, "Returning RESULT_SUCCESS for WorkSpec ".concat(workSpecId));
                    return RESULT_OK;
                }
            }
        } else {
            WorkLog.get().debug(TAG, "Bad request. No workSpecId.");
            return 2;
        }
    }

    // Registers the task as running; returns true if it was already registered.
    public final boolean isAlreadyRunning(String tag) {
        // exists ends true when put returned null, that is, when the tag was newly added, so
        // alreadyRunning is its negation.
        boolean exists = false;
        synchronized (this.lock) {
            CashbackRepositoryHolder registry = this.taskRegistry;
            String className = this.componentName.getClassName();

            // The registry's own monitor is held inside lock while the per-class map is created
            // and updated, keeping out other code that locks the registry.
            synchronized (registry) {
                Map<String, Boolean> taskInfo = (Map<String, Boolean>) ((CompactMap) registry.serviceTasks).get(className);
                // The per-class map is created on first use for this class name and stored back so
                // later calls find it.
                if (taskInfo == null) {
                    taskInfo = new CompactMap(0);
                    ((CompactMap) registry.serviceTasks).put(className, taskInfo);
                }

                // put stores FALSE even over an existing entry; only its return value tells a new
                // tag from one already present.
                if (taskInfo.put(tag, Boolean.FALSE) == null) {
                    exists = true;
                }
            }

            boolean alreadyRunning = true ^ exists;

            if (!exists) {
                // Warns only for a duplicate tag; onStartCommand then returns without creating a
                // runner.
                StringBuilder message = new StringBuilder(this.getPackageName().length() + 44 + String.valueOf(tag).length());
                message.append(this.getPackageName());
                message.append(" ");
                message.append(tag);
                message.append(": Task already running, won't start another");
                Log.w("GcmTaskService", message.toString());
            }

            return alreadyRunning;
        }
    }

    /**
     * The registry singleton is created under the class monitor so all instances in one process
     * share it, starting with an empty task map.
     */
    public final void createService() {
        super.onCreate();
        synchronized (CashbackRepositoryHolder.class) {
            if (CashbackRepositoryHolder.instance == null) {
                getApplicationContext();
                CashbackRepositoryHolder holder = new CashbackRepositoryHolder();
                holder.serviceTasks = new CompactMap(0);
                CashbackRepositoryHolder.instance = holder;
            }

            this.taskRegistry = CashbackRepositoryHolder.instance;
        }
        PooledThreadFactory threadFactory = new PooledThreadFactory(1);
        TimeUnit unit = TimeUnit.SECONDS;
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        // Ten core and ten maximum threads over an unbounded queue: at most ten tasks run at once
        // and the rest wait in order; with core timeout allowed, idle threads end after 60
        // seconds.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(10, 10, 60L, unit, queue, threadFactory);
        pool.allowCoreThreadTimeOut(true);
        // The wrapper hides the ThreadPoolExecutor so its sizing cannot be changed through the
        // field.
        this.executor = Executors.unconfigurableExecutorService(pool);
        Looper mainLooper = Looper.getMainLooper();
        // Messages sent through the bound messenger are handled on the main thread by
        // ServiceMessageHandler, created with code 1.
        this.messenger = new Messenger(new ServiceMessageHandler(this, mainLooper, 1));
        Class serviceClass = this.getClass();
        this.componentName = new ComponentName(this, serviceClass);
        this.clock = SystemTimeSource.INSTANCE;
    }

    public final void destroyService() {
        super.onDestroy();
        // shutdownNow interrupts running workers and returns queued tasks that will never start,
        // whose count is logged; a start command handled after this hits the
        // RejectedExecutionException path in onStartCommand.
        List<Runnable> remaining = executor.shutdownNow();
        if (!remaining.isEmpty()) {
            StringBuilder message = new StringBuilder(79);
            message.append("Shutting down, but not all tasks are finished executing. Remaining: ");
            message.append(remaining.size());
            Log.e("GcmTaskService", message.toString());
        }
    }
}
