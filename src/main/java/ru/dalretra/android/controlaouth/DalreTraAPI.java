/*
 * Wraps the HTTP API used by the app and runs data sync in the background. Requests go through
 * buildRequest, which adds the bearer token, the base URL and a JSON body, then execute or a
 * Single built by observeRequest; parseResponseBody and throwIfError turn non-2xx replies into
 * typed ApiException subclasses or IOException. Sync runs through one shared Observable whose
 * first subscription posts a DiffSyncTask to a single background HandlerThread. Progress, the
 * saved result or an error then fan out to every subscribed Observer. The syncRunning flag and the
 * cached syncObservable, both guarded by the class lock, queue at most one follow-up sync while a
 * run is active. News checks are throttled with in-memory and SharedPreferences timestamps, and
 * their result is announced on the event bus.
 */
package ru.dalretra.android.controlaouth;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.cert.CertPathValidatorException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import okhttp3.Authenticator;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import kotlin.Lazy;
import utils.CloseUtils;

import app.session.SessionStorage;

import ru.dalretra.android.FileProvider;
import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.network.NetworkHosts;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionReceipt;

/**
 * Holds only static members; being abstract, it is never instantiated, and all state lives in the
 * static fields below.
 */
public abstract class DalreTraAPI {

    /**
     * Created lazily by getSyncHandler and kept for the life of the process, so every DiffSyncTask
     * runs one after another on this one thread.
     */
    private static HandlerThread syncThread;
    private static Handler syncHandler;
    /**
     * True from the moment a sync is claimed in subscribe until resetSyncRunning; guarded by the
     * DalreTraAPI class lock and used to stop two syncs from overlapping.
     */
    private static boolean syncRunning;
    /**
     * The observable the next getSyncObservable call returns; startSyncThread sets it to null when
     * a run begins, so a call during a run creates a fresh observable that acts as the queued next
     * sync.
     */
    private static Observable syncObservable;
    /**
     * In-memory time in milliseconds of the last news check attempt; zero until the first call in
     * this process, so the first call always evaluates the stored check conditions.
     */
    private static long lastNewsCheckTime;

    /**
     * Volatile so the double-checked locking in getHttpClient publishes a fully built client to
     * other threads.
     */
    private static volatile OkHttpClient httpClient;
    /**
     * Lazily resolved API base URL; buildRequest appends each request path directly to its value.
     */
    public static final Lazy sharedClient = NetworkHosts.getHostResolver().getApiBaseUrl();
    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");


    /**
     * Lazily starts the sync thread under the class lock, so concurrent first callers still get
     * one thread and one Handler bound to its Looper.
     */
    @NonNull
    private static synchronized Handler getSyncHandler() {
        if (syncThread == null) {
            syncThread = new HandlerThread("ru.dalretra.android.SyncThread");
            syncThread.start();
            syncHandler = new Handler(syncThread.getLooper());
        }
        return syncHandler;
    }

    @NonNull
    public static Single<JSONObject> post(@NonNull String path, Object body) {
        return requestObservable(null, path, body);
    }

    @Nullable
    public static Date getNewsDate() {
        long savedDate = DalreTra.getPreferences().getLong("ZenNewsDate", 0);
        Date now = new Date();
        // The lastNewsCheckTime - now < -60000 test means more than a minute has passed since the
        // last attempt; for example, a last attempt at 10:00:00 and a call at 10:00:30 gives
        // -30000, so nothing is checked.
        if (lastNewsCheckTime == 0 || lastNewsCheckTime - now.getTime() < -1000 * 60) {
            lastNewsCheckTime = now.getTime();
            String savedAppVersion = DalreTra.getPreferences().getString("ZenAppVersion", "");
            long lastCheckDate = DalreTra.getPreferences().getLong("ZenNewsCheckDate", 0);
            // Fetches when never checked, when the stored version string differs from the one
            // hard-coded here, or when at least 24 hours (86,400,000 ms) have passed since the
            // last successful check.
            if (lastCheckDate == 0 || !"7.4.0".equals(savedAppVersion)
                || now.getTime() - lastCheckDate >= 1000 * 60 * 60 * 24) {
                fetchNews();
            }
        }
        // A stored value of 0 means no news date was ever saved, so null is returned.
        return savedDate != 0 ? new Date(savedDate) : null;
    }

    private static void fetchNews() {
        post("/news/", null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> handleNewsResponse(response), error -> ignoreError(error));
    }

    /**
     * Runs on the main thread because fetchNews observes there; any failure, including a missing
     * "changed" field, is reported instead of thrown.
     */
    private static void handleNewsResponse(@Nullable JSONObject response) {
        try {
            // The server sends "changed" in seconds and preferences store milliseconds, so 1000
            // becomes 1,000,000.
            long changed = response.getLong("changed") * 1000;
            long checkDate = new Date().getTime();
            // All three keys are written in one edit so the version, news date and check date stay
            // consistent; NewsEvent is posted only after the edit is queued.
            DalreTra.getPreferences().edit()
                .putString("ZenAppVersion", "7.4.0")
                .putLong("ZenNewsDate", changed)
                .putLong("ZenNewsCheckDate", checkDate)
                .apply();
            DalreTra.getEventBus().post(new NewsEvent());
        } catch (Exception e) {
            DalreTra.reportError(e);
        }
    }

    private static void ignoreError(@Nullable Throwable e) {
        // ignored
    }

    @NonNull
    public static Single<String> requestOauthCode() {
        return post("/oauth2/code/", null)
            .map(response -> getOauthCode(response));
    }

    @NonNull
    private static String getOauthCode(@NonNull JSONObject response) {
        try {
            return response.getString("code");
        } catch (Exception e) {
            // Exceptions.propagate wraps checked exceptions such as JSONException in a
            // RuntimeException so they can leave the map lambda and reach the subscriber as
            // onError.
            throw Exceptions.propagate(e);
        }
    }

    @NonNull
    public static Single<String> requestBotCode() {
        return post("/bot/code/", null)
            .map(response -> getBotCode(response));
    }

    @NonNull
    private static String getBotCode(@NonNull JSONObject response) {
        try {
            return response.getString("code");
        } catch (Exception e) {
            throw Exceptions.propagate(e);
        }
    }

    @NonNull
    public static Single<JSONObject> parseQrCode(@NonNull String code) {
        // Passing a BodySupplier delays building the JSON until buildRequest runs inside the
        // subscription, not at call time.
        return post("/parse_qr_code/", (BodySupplier) () -> buildCodeBody(code));
    }

    @NonNull
    @SneakyThrows
    private static Object buildCodeBody(@NonNull String code) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        return body;
    }

    /**
     * Fire-and-forget: the result is observed on the main thread and both success and error are
     * dropped by emptyCallback.
     */
    public static void registerDevice(@NonNull String deviceToken) {
        post("/device/", (BodySupplier) () -> buildDeviceBody(deviceToken))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(emptyCallback);
    }

    @NonNull
    @SneakyThrows
    private static Object buildDeviceBody(@NonNull String deviceToken) {
        JSONObject body = new JSONObject();
        body.put("token", deviceToken);
        body.put("type", "android");
        return body;
    }

    @NonNull
    public static Single<JSONObject> requestObservable(String method, String path, Object body) {
        return observeRequest(method, path, body).map(response -> parseResponseBody(response));
    }

    @NonNull
    public static Single<Response> observeRequest(@Nullable String method, @NonNull String path, @Nullable Object body) {
        // Single.create does nothing until subscribed, and the request runs on whichever thread
        // subscribes, because no scheduler is applied here.
        return Single.<Response>create(emitter -> performRequest(method, path, body, emitter));
    }

    private static void performRequest(@Nullable String method,
                                       @NonNull String path,
                                       @Nullable Object body,
                                       SingleEmitter<Response> emitter) {

        try {
            Request.Builder request = buildRequest(method, path, body);
            Response response = execute(request);
            emitter.onSuccess(response);
        } catch (Exception e) {
            // tryOnError, unlike onError, does not forward the exception to RxJava's global error
            // handler when the subscriber has already disposed.
            emitter.tryOnError(e);
        }
    }

    @NonNull
    private static JSONObject parseResponseBody(@NonNull final Response response) {
        try {
            String body = response.body().string();
            JSONObject json = body != null && body.length() > 0 ? new JSONObject(body) : new JSONObject();
            // The parsed JSON is passed in so throwIfError does not read the already consumed body
            // a second time.
            checkResponse(response, json);
            return json;
        } catch (Exception e) {
            throw Exceptions.propagate(e);
        } finally {
            CloseUtils.closeQuietly(response);
        }
    }

    public static void markNewsSeen() {
        // Stores the later of now and the current news date, so a news date in the future still
        // counts as seen; calling getNewsDate here may also start a news check.
        saveNewsSeenDate(ZenUtils.maxOf(new Date[]{new Date(), getNewsDate()}));
    }

    /**
     * A null date clears the stored seen date rather than writing 0.
     */
    private static void saveNewsSeenDate(@Nullable Date date) {
        if (date != null) {
            DalreTra.getPreferences()
                .edit()
                .putLong("ZenNewsSeenDate", date.getTime())
                .apply();
        } else {
            DalreTra.getPreferences()
                .edit()
                .remove("ZenNewsSeenDate")
                .apply();
        }
    }

    /**
     * Sends the caller's body as-is and expects a JSON array back; the connect timeout is in
     * seconds, while reads and writes get 10 minutes because suggestions can take long.
     */
    public static JSONArray suggestV9(Object body, long timeout) throws IOException, JSONException {
        Request.Builder request = buildRequest(null, "/v9/suggest/", body);
        // newBuilder derives a one-off client that keeps the shared client's cookie jar and
        // settings but uses the timeouts given here.
        OkHttpClient client = getHttpClient().newBuilder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.MINUTES)
            .writeTimeout(10, TimeUnit.MINUTES)
            .build();
        Response response;
        try {
            response = client.newCall(request.build()).execute();
        } catch (Throwable e) {
            // Any failure of the call, checked or not, is turned into an IOException so callers
            // handle a single exception type.
            throw toIOException(e);
        }
        try {
            // Passing null makes throwIfError read and parse the body itself on a non-2xx status.
            checkResponse(response, null);
            JSONArray array = new JSONArray(response.body().string());
            return array;
        } finally {
            CloseUtils.closeQuietly(response);
        }
    }

    @NonNull
    public static JSONArray suggestTransactionsDefault(final List<Transaction> transactions) throws IOException, JSONException {
        // Uses a 60-second connect timeout.
        return suggestTransactions(transactions, 60);
    }

    @NonNull
    public static JSONArray suggestTransactions(final List<Transaction> transactions, long timeout) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (Transaction t : transactions) {
            // A transaction counts as income only when income is non-null and non-zero; a zero
            // income falls back to the outcome branch.
            boolean isIncome = t.income != null && t.income.signum() != 0;
            JSONObject t_json = new JSONObject();
            ObjectTable.putJsonValue(t_json, "id", t.id);
            ObjectTable.putJsonValue(t_json, "payee", t.payee);
            ObjectTable.putJsonValue(t_json, "originalPayee", t.originalPayee);
            ObjectTable.putJsonValue(t_json, "comment", t.comment);
            ObjectTable.putJsonValue(t_json, "mcc", t.mcc);
            ObjectTable.putJsonValue(t_json, "latitude", t.latitude);
            ObjectTable.putJsonValue(t_json, "longitude", t.longitude);
            // In both branches all four account keys are written; the side that does not apply
            // gets a null bank ID.
            if (isIncome) {
                ObjectTable.putJsonValue(t_json, "incomeAccount", t.incomeAccount);
                ObjectTable.putJsonValue(t_json, "incomeBankID", t.incomeBankID);
                ObjectTable.putJsonValue(t_json, "outcomeAccount", t.incomeAccount);
                ObjectTable.putJsonValue(t_json, "outcomeBankID", null);
            } else {
                ObjectTable.putJsonValue(t_json, "incomeAccount", t.outcomeAccount);
                ObjectTable.putJsonValue(t_json, "incomeBankID", null);
                ObjectTable.putJsonValue(t_json, "outcomeAccount", t.outcomeAccount);
                ObjectTable.putJsonValue(t_json, "outcomeBankID", t.outcomeBankID);
            }
            TransactionReceipt r = t.receipt;
            // INN is sent only when a receipt exists and carries one; otherwise the key is left
            // out.
            if (r != null && r.getInn() != null) {
                ObjectTable.putJsonValue(t_json, "inn", r.getInn());
            }
            array.put(t_json);
        }
        Request.Builder request = buildRequest(null, "/v8/suggest/", array);
        OkHttpClient client = getHttpClient().newBuilder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.MINUTES)
            .writeTimeout(10, TimeUnit.MINUTES)
            .build();
        Response response;
        try {
            response = client.newCall(request.build()).execute();
        } catch (Throwable e) {
            throw toIOException(e);
        }
        try {
            checkResponse(response, null);
            JSONArray res = new JSONArray(response.body().string());
            return res;
        } finally {
            CloseUtils.closeQuietly(response);
        }
    }

    @NonNull
    public static JSONObject suggestTransaction(final Transaction transaction, long timeout) throws IOException, JSONException {
        List<Transaction> transactions = new ArrayList<>();
        transactions.add(transaction);
        JSONArray array = suggestTransactions(transactions, timeout);
        return (JSONObject) array.get(0);
    }

    /**
     * Returns the cached observable while no run has started, so repeated calls before the sync
     * thread starts join the same sync instead of starting another.
     */
    public static synchronized Observable getSyncObservable() {
        if (syncObservable != null) {
            return syncObservable;
        }
        // A hand-written ObservableSource keeps one shared state (progress, error, observers) per
        // sync run and replays the latest state to late subscribers.
        Observable observable = Observable.wrap(new ObservableSource<SyncProgress>() {

            // Every subscriber of this run; updates go to all of them under the syncObserver lock.
            private final List<Observer<? super SyncProgress>> observers = new LinkedList<>();
            private final SyncProgress progress = new SyncProgress();
            // First error of the run; once set, later progress and saves are ignored.
            private Throwable error;
            // Set once this observable has claimed the sync slot; later subscribers are only
            // replayed the current state.
            private boolean started;

            // Callback handed to DiffSyncTask; each method takes the syncObserver lock so updates
            // from the sync thread and subscribes from other threads are serialized.
            private final SyncObserver syncObserver = new SyncObserver() {
                @Override
                public void onError(Throwable ex) {
                    synchronized (syncObserver) {
                        // A run that already saved or failed ignores further errors, so observers
                        // see exactly one terminal signal.
                        if (progress.progress >= 1) {
                            return;
                        }
                        if (error != null) {
                            return;
                        }
                        error = ex;
                        notifyObservers();
                    }
                    // Called outside the syncObserver lock so it never holds that lock while
                    // taking the class lock; subscribe takes them one after the other, never
                    // nested.
                    resetSyncRunning();
                }

                @Override
                public void onSaved(ObjectTable.SaveEvent event) {
                    synchronized (syncObserver) {
                        if (progress.progress >= 1) {
                            return;
                        }
                        if (error != null) {
                            return;
                        }
                        // Only onSaved sets progress to 1, which makes notifyObserver send onNext
                        // followed by onComplete.
                        progress.progress = 1;
                        progress.event = event;
                        notifyObservers();
                    }
                    resetSyncRunning();
                }

                @Override
                public void onProgress(float p) {
                    // Clamps to [0, 0.999] so progress alone can never look complete; for example,
                    // 1.2 becomes 0.999 and -0.5 becomes 0.
                    p = Math.min(Math.max(p, 0), 0.999f);
                    synchronized (syncObserver) {
                        // Progress only rises: after 0.5, a report of 0.4 or 0.5 is dropped.
                        if (progress.progress >= p) {
                            return;
                        }
                        if (error != null) {
                            return;
                        }
                        progress.progress = p;
                        notifyObservers();
                    }
                }
            };

            private void notifyObservers() {
                for (Observer<? super SyncProgress> observer : observers) {
                    notifyObserver(observer);
                }
            }

            // Sends the error if any, else the current progress when above zero, with onComplete
            // when it has reached 1; at progress 0 nothing is sent.
            private void notifyObserver(@NonNull Observer<? super SyncProgress> observer) {
                if (error != null) {
                    observer.onError(error);
                } else if (progress.progress > 0) {
                    observer.onNext(progress);
                    if (progress.progress >= 1) {
                        observer.onComplete();
                    }
                }
            }

            // Frees the sync slot and, if getSyncObservable was called during the run, subscribes
            // to that waiting observable so the queued sync starts now.
            private void resetSyncRunning() {
                synchronized (DalreTraAPI.class) {
                    syncRunning = false;
                    if (syncObservable != null) {
                        syncObservable.subscribe(emptyObserver);
                    }
                }
            }

            @Override
            public void subscribe(@NonNull Observer<? super SyncProgress> observer) {

                synchronized (syncObserver) {
                    // The observer is recorded even when another sync holds the slot, so it gets
                    // this run's events once it starts.
                    observers.add(observer);
                    if (started) {
                        notifyObserver(observer);
                        return;
                    }
                }
                synchronized (DalreTraAPI.class) {
                    // When another run is active, this observable stays unstarted and waits for
                    // resetSyncRunning to subscribe to it again.
                    if (syncRunning) {
                        return;
                    }
                    syncRunning = true;
                }
                synchronized (syncObserver) {
                    started = true;
                }
                // On the main thread the start is posted to run after the current call returns, so
                // callers can finish subscribing first; elsewhere it starts right away.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    DalreTra.getMainHandler().post(() -> startSyncThread());
                } else {
                    startSyncThread();
                }
            }

            private void startSyncThread() {
                synchronized (DalreTraAPI.class) {
                    syncRunning = true;
                    // Clearing the cache here means the next getSyncObservable call builds a new
                    // observable, which is the follow-up sync.
                    syncObservable = null;
                }
                getSyncHandler().post(new DiffSyncTask(syncObserver));
            }
        });
        // The observable is cached before the first subscribe, so resetSyncRunning and later
        // callers can find it.
        syncObservable = observable;
        // This subscription is what claims the slot and starts the sync; real listeners subscribe
        // afterwards and get replayed state.
        observable.subscribe(emptyObserver);
        return observable;
    }

    public static void sync(@Nullable final SyncListener listener) {
        // Without a listener, errors are shown as throttled toasts by newsErrorObserver; otherwise
        // events are turned into SyncListener calls.
        getSyncObservable().subscribe(listener == null ? newsErrorObserver : new Observer<SyncProgress>() {

            private boolean finished = false;

            // Guarantees listener.finish is called once, on the first event of any kind.
            private void finishOnce() {
                if (!finished) {
                    finished = true;
                    listener.finish();
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // no-op
            }

            @Override
            public void onNext(SyncProgress syncProgress) {
                handleProgress(syncProgress);
            }

            protected void handleProgress(SyncProgress syncProgress) {
                finishOnce();
                listener.progress(syncProgress.progress);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Unwraps to the root cause so network failures wrapped by RxJava or other
                // exceptions are still seen as IOException.
                e = ZenUtils.findRootCause(e);
                finishOnce();
                String message;
                // Network errors get a generic message and are not reported; any other error is
                // reported as a sync error.
                if (e instanceof IOException) {
                    message = ZenUtils.getLocalizedString(R.string.error_network);
                } else {
                    message = ZenUtils.getLocalizedString(R.string.sync_error);
                    DalreTra.reportError(e);
                }
                listener.error(message);
            }

            @Override
            public void onComplete() {
                finishOnce();
                listener.progress(1);
                // All-null status makes SyncListener.status pass a null SyncStatus on the UI
                // thread.
                listener.status(null, null, null);
            }
        });
    }

    @NonNull
    private static final Observer newsErrorObserver = new Observer<SyncProgress>() {

        // Seconds from DateHelper.nowSeconds of the latest error, shown or not.
        private long lastErrorTime = 0;

        @Override
        public void onSubscribe(Disposable d) {
            // no-op
        }

        @Override
        public void onNext(SyncProgress o) {
            reportProgress(o);
        }

        public void reportProgress(SyncProgress value) {
            /* no-op */
        }

        @Override
        public void onError(@NonNull Throwable e) {
            long now = DateHelper.nowSeconds();
            long last = lastErrorTime;
            lastErrorTime = now;
            // Drops errors less than 3 seconds after the previous one; the time is updated even
            // for dropped errors, so errors at 100, 102 and 106 show toasts at 100 and 106 only.
            if (now - last < 3) {
                return;
            }
            e = ZenUtils.findRootCause(e);
            final String message;
            if (e instanceof IOException) {
                message = ZenUtils.getLocalizedString(R.string.error_network);
            } else {
                message = ZenUtils.getLocalizedString(R.string.sync_error);
                DalreTra.reportError(e);
            }
            DalreTra.runOnUiThread(() -> showToastMessage(message));
        }

        private static void showToastMessage(String message) {
            ZenUtils.showToast(message);
        }

        @Override
        public void onComplete() {
            // no-op
        }
    };

    /**
     * Adds the stored referrer and the system locale code to a caller's JSON object.
     */
    public static void addAppInfo(JSONObject json) throws JSONException {
        ObjectTable.putJsonValue(json, "referrer", DalreTra.getPreferences().getString("ZenReferrer", null));
        ObjectTable.putJsonValue(json, "locale", ZenUtils.getSystemLocaleCode());
    }

    @NonNull
    static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (DalreTraAPI.class) {
                if (httpClient == null) {
                    CookieManager cookieManager = new CookieManager();
                    // Cookies are kept only for the host that set them and are shared by every
                    // request through this client and clients derived from it.
                    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
                    JavaNetCookieJar cookieJar = new JavaNetCookieJar(cookieManager);
                    httpClient = new OkHttpClient.Builder()
                        .authenticator(Authenticator.NONE)
                        .proxyAuthenticator(Authenticator.NONE)
                        .cookieJar(cookieJar)
                        .followRedirects(false)
                        .retryOnConnectionFailure(true)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();
                }
            }
        }
        return httpClient;
    }

    @NonNull
    public static Request.Builder buildRequest(@Nullable String method, @NonNull String path, @Nullable Object body) {
        Request.Builder request = new Request.Builder();
        String token = SessionStorage.getAccessToken();
        // Requests go out without an Authorization header when no access token is stored.
        if (token != null) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        String url = (String) sharedClient.getValue() + path;
        request.url(url);
        request.addHeader("User-Agent", "Dalretra/a7.4.0-880-" + "GP");
        // A BodySupplier is resolved first, so what it returns goes through the same type dispatch
        // below.
        if (body instanceof BodySupplier) {
            body = ((BodySupplier) body).get();
        }
        RequestBody requestBody;
        // Streams are sent chunked, byte arrays as-is, and any other object through
        // ObjectTable.toJsonCompatible as JSON text, all labelled as JSON.
        if (body instanceof InputStream) {
            requestBody = streamBody(jsonMediaType, (InputStream) body);
        } else if (body instanceof byte[]) {
            requestBody = RequestBody.create(jsonMediaType, (byte[]) body);
        } else if (body != null) {
            requestBody = RequestBody.create(jsonMediaType, ObjectTable.toJsonCompatible(body).toString());
        } else if (method == null || method.equalsIgnoreCase("POST")) {
            requestBody = RequestBody.create(null, new byte[0]);
        } else {
            requestBody = null;
        }
        request.method(method != null ? method.toUpperCase() : "POST", requestBody);
        return request;
    }

    /**
     * Returns the response open on success; the caller must close it.
     */
    public static Response executeAndCheck(@Nullable String method, @NonNull String path, @Nullable Object body) throws IOException {
        Response r = execute(buildRequest(method, path, body));
        checkResponse(r, null);
        return r;
    }

    public static Response execute(@NonNull Request.Builder request) throws IOException {
        return executeCall(request.build());
    }

    /**
     * Runs synchronously on the calling thread, so it must not be called on the main thread.
     */
    public static Response executeCall(@NonNull Request request) throws IOException {
        try {
            return getHttpClient().newCall(request).execute();
        } catch (Throwable e) {
            throw toIOException(e);
        }
    }

    /**
     * Returns a root IOException as-is; other errors are wrapped, and ones that look like network
     * failures, by certificate path failure or message text, get no cause.
     */
    static IOException toIOException(@NonNull Throwable e) {
        e = ZenUtils.findRootCause(e);
        if (e instanceof IOException) {
            return (IOException) e;
        } else {
            String message = e.getMessage();
            // For example, a message containing "ETIMEDOUT" or "Unable to resolve host" counts as
            // network, giving new IOException((Throwable) null), while an unrelated
            // RuntimeException is kept as the cause.
            boolean network = e instanceof CertPathValidatorException || message != null
                && (message.matches(".*ETIMEDOUT.*") || message.matches(".*ENETUNREACH.*") || message.matches(".*EAI_NODATA.*")
                || message.matches(".*ECONNREFUSED.*") || message.matches(".*Unable to resolve host.*")
                || message.matches(".*getaddrinfo failed.*") || message.matches(".*timed out.*") || message.matches(".*timeout.*")
                || message.matches(".*closed.*"));
            return new IOException(network ? null : e);
        }
    }

    static void checkResponse(@NonNull Response response, @Nullable JSONObject json) {
        throwIfError(response, json, null);
    }

    @SneakyThrows
    static void throwIfError(@NonNull Response response, @Nullable JSONObject json, @Nullable String code) {
        if (response.code() < 200 || response.code() > 299) {
            // The body is read only when the caller passed neither JSON nor a code, since a
            // response body can be read once.
            if (code == null && json == null) {
                String body = response.body().string();
                if (body != null) {
                    try {
                        json = new JSONObject(body);
                    } catch (Exception e) {
                        json = null;
                        // A body that is not JSON is used as the error code itself, so a
                        // plain-text "invalid_grant" still maps below.
                        code = body;
                    }
                }
            }
            if (code == null && json != null) {
                try {
                    // "error" may be a string code or an object holding "code"; in the object
                    // case, that nested object becomes the exception body.
                    Object value = json.get("error");
                    if (value instanceof String) {
                        code = (String) value;
                    } else if (value instanceof JSONObject) {
                        json = (JSONObject) value;
                        try {
                            code = json.getString("code");
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
            ApiException exception;
            // 413 always becomes a ValidationException, even when no code could be found.
            if (response.code() == 413) {
                exception = new ValidationException();
            } else if (code == null) {
                throw new IOException();
            } else {
                // Codes match case-insensitively; for example, a 401 with
                // {"error":"invalid_grant"} gives an AuthorizationException with code
                // "invalid_grant" and status 401, while unknown codes become a plain IOException.
                switch (code.toLowerCase()) {
                    case "unsupported_response_type":
                    case "access_denied":
                    case "accessdenied":
                    case "invalid_client":
                    case "invalid_grant":
                    case "unsupported_grant_type":
                    case "unauthorized":
                    case "userexists":
                        exception = new AuthorizationException();
                        break;
                    case "validation_error":
                    case "validationerror":
                    case "invalid_request":
                        exception = new ValidationException();
                        break;
                    case "server_error":
                    case "servererror":
                        exception = new ServerException();
                        break;
                    default:
                        throw new IOException();
                }
            }
            exception.body = json;
            exception.code = code;
            exception.status = response.code();
            throw exception;
        }
    }

    /**
     * The stream is consumed and closed after the first writeTo, so the body can be written only
     * once.
     */
    public static RequestBody streamBody(@NonNull MediaType type, @NonNull final InputStream stream) {
        return new RequestBody() {
            @NonNull
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                // The full size of a stream is not known in advance, so the body is sent chunked.
                return -1;
            }

            @Override
            public void writeTo(@NonNull BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(stream);
                    sink.writeAll(source);
                } finally {
                    CloseUtils.closeQuietly(source);
                }
            }
        };
    }

    public static Single saveDiffFileObservable(@Nullable File file) {
        // Runs on the subscribing thread and emits the file written, or the write error.
        return Single.<File>create(emitter -> saveDiffFile(file, emitter));
    }

    private static void saveDiffFile(@Nullable File file, SingleEmitter<File> emitter) {
        FileOutputStream fos = null;
        try {
            if (file == null) {
                // Without a file, one is made in the shared documents directory, named from the
                // current date and the local session timestamp.
                file = new File(FileProvider.getSharedDirectoryDocumentFile(DalreTra.getAppContext()) + "/zen_diff_"
                        + DateHelper.formatDate("yyyy-MM-dd", new Date()) + "_" + SessionStorage.getLocalTimestamp() + ".json");
            }
            fos = new FileOutputStream(file);
            // Writes local changes from 0 to the last server timestamp.
            DiffSyncTask.writeLocalChanges(fos, 0L, SessionStorage.getLastServerTimestamp(), null);
            emitter.onSuccess(file);
        } catch (Exception e) {
            emitter.onError(e);
        } finally {
            // Closed in finally so the file handle is released after both success and failure.
            CloseUtils.closeQuietly(fos);
        }
    }

    public interface SyncObserver {
        void onError(@NonNull Throwable e);
        void onSaved(ObjectTable.SaveEvent event);
        void onProgress(float progress);
    }

    /**
     * Lets callers delay building a request body until buildRequest runs.
     */
    public interface BodySupplier {
        Object get();
    }

    /**
     * Subclasses override the callbacks they need; with no parent, error and status are sent to
     * report on the UI thread.
     */
    public abstract static class SyncListener {
        private final SyncListener parent = null;

        public void report(@Nullable String message, @Nullable SyncStatus status) {
            if (parent != null) {
                parent.report(message, status);
            }
        }

        private void reportMessage(String message) {
            report(message, null);
        }

        private void reportStatus(SyncStatus info) {
            report(null, info);
        }

        public void error(@NonNull String message) {
            if (parent != null) {
                parent.error(message);
            } else {
                // Posted to the UI thread so report overrides can touch views.
                DalreTra.runOnUiThread(() -> reportMessage(message));
            }
        }

        public void progress(float progress) {
            if (parent != null) {
                parent.progress(progress);
            }
        }

        public void finish() {
            if (parent != null) {
                parent.finish();
            }
        }

        public void status(@Nullable Long nextSync, @Nullable String group, @Nullable Boolean verified) {
            if (parent != null) {
                parent.status(nextSync, group, verified);
            } else {
                // A SyncStatus is built only when at least one argument is non-null; otherwise
                // report gets a null status.
                SyncStatus info = nextSync != null || group != null || verified != null ? new SyncStatus() : null;
                if (info != null) {
                    info.delayMillis = nextSync;
                    info.text = group;
                    info.enabled = verified;
                }
                DalreTra.runOnUiThread(() -> reportStatus(info));
            }
        }
    }

    public static class SyncStatus {
        public Long delayMillis;
        public String text;
        public Boolean enabled;
    }

    public static class SyncProgress {
        /**
         * Ranges from just above 0 to 0.999 during a run and is 1 only after a successful save.
         */
        public float progress;
        @Nullable
        public ObjectTable.SaveEvent event;
    }

    public static class NewsEvent {
        // intentionally empty
    }

    public static class ApiException extends Exception {
        /**
         * The parsed error JSON, or the nested "error" object when the server sent one.
         */
        public JSONObject body;
        public String code;
        public int status;
    }

    public static class ServerException extends ApiException {
    }

    public static class AuthorizationException extends ApiException {
    }

    public static class ValidationException extends ApiException {
    }

    /**
     * Ignores both success and failure; used for requests whose results do not matter.
     */
    public static final SingleObserver<Object> emptyCallback = new SingleObserver<Object>() {
        @Override
        public void onSubscribe(Disposable d) {
            // no-op
        }

        @Override
        public void onSuccess(Object o) {
            // no-op
        }

        @Override
        public void onError(@NonNull Throwable e) {
            // no-op
        }
    };

    public enum SyncEvent {
        OK,
        ERROR;

        /**
         * Maps OK to 0 and ERROR to 1.
         */
        public int exitCode() {
            return this == OK ? 0 : 1;
        }
    }

    /**
     * Used as the first subscriber that starts a sync; it ignores every event it receives.
     */
    public static final Observer emptyObserver = new Observer() {
        @Override
        public void onSubscribe(Disposable d) {
            // no-op
        }

        @Override
        public void onError(@NonNull Throwable e) {
            // no-op
        }

        @Override
        public void onComplete() {
            // no-op
        }

        @Override
        public void onNext(Object o) {

        }
    };

}
