/*
 * Shows one account per widget instance: its title, a balance masked as "*****" unless revealed,
 * and a plus button. Per-widget state lives in a private preferences file under keys made of the
 * widget id and a suffix. Taps come back as broadcasts to onReceive: the title cycles through a
 * cached, title-sorted account order, and the sum reveals the balance. A reveal records a
 * timestamp and enqueues UpdateWorker, which waits SPAM_INTERVAL and then masks widgets whose
 * reveal is that old. onUpdate and events with priority 10000 redraw every widget through
 * updateAllWidgets.
 */
package ru.dalretra.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.greenrobot.event.EventBusException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.presentation.view.auth.SignInActivity;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.ObjectTable;

public class SuggestWidget extends AppWidget {

    /**
     * Key suffixes prefixed with the widget id, so widget 42's account is stored under
     * "42accountWidget.accountId".
     */
    final static private String PREFKEY_ACCOUNTID = "accountWidget.accountId";
    final static private String PREFKEY_TIMESTAMP = "accountWidget.timestamp";

    /**
     * Also used as the work-data key for widget ids.
     */
    final static private String EXTRAKEY_WIDGETID = "accountWidget.widgetId";
    /**
     * Work-data key carrying the action that scheduled the worker.
     */
    final static private String KEY_ACTION = "accountWidget.action";

    /**
     * Milliseconds a revealed balance stays visible; a tap within this time of the last reveal
     * masks it instead.
     */
    final static private long SPAM_INTERVAL = 5000;
    /**
     * Runs in one of two modes chosen by KEY_ACTION: ACTION_SHOWBALANCE means the delayed masking
     * after a reveal; anything else redraws the given widgets, or all of this provider's widgets
     * if none are given, with balances shown.
     */
    public static class UpdateWorker extends CoroutineWorker {
        public UpdateWorker(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @Override
        public Object doWork(kotlin.coroutines.Continuation continuation) {
            int[] appWidgetIds = getInputData().getIntArray(EXTRAKEY_WIDGETID);

            boolean enforceUpdate = ACTION_SHOWBALANCE.equals(getInputData().getString(KEY_ACTION));

            AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
            if (appWidgetIds == null || appWidgetIds.length <= 0) {
                appWidgetIds = manager.getAppWidgetIds(new ComponentName(getApplicationContext(), SuggestWidget.class));
            }

            if (enforceUpdate) {
                /* Ждём истечения интервала и скрываем баланс. */
                try {
                    // Blocks the worker thread for the interval; an interrupt only ends the wait
                    // early.
                    Thread.sleep(SPAM_INTERVAL);
                } catch (InterruptedException ignored) {
                }

                // Update only those widgets that haven't been updated for a long enough time.
                for (int id : appWidgetIds) {
                    long lastUpd = getPrefs().getLong(id + PREFKEY_TIMESTAMP, 0);
                    // A widget revealed again during the wait has a newer timestamp and is
                    // skipped; after a reveal at 0 and another at 3000, the check at about 5000
                    // sees 3000 + 5000 > 5000.
                    if (lastUpd + SPAM_INTERVAL <= DateHelper.nowMillis()) {
                        updateWidget(getApplicationContext(), manager, null, id, null, false);
                    }
                }
            } else {
                // Update all widgets forced.
                updateAllWidgets(getApplicationContext(), manager, appWidgetIds);
            }

            return ListenableWorker.Result.success();
        }
    }

    private static final String ACTION_NEXTACCOUNT = "ru.dalretra.android.action.nextAccount";
    private static final String ACTION_SHOWBALANCE = "ru.dalretra.android.action.showBalance";
    /**
     * Null means not built yet; findAccount builds it and the priority-10000 event clears it. An
     * empty list means no eligible accounts.
     */
    public static ArrayList cachedAccountIds; /* Список счетов в порядке отображения. */
    /**
     * Instance registered on the event bus in onEnabled, kept so onDisabled can unregister it.
     */
    private static SuggestWidget registeredWidget;

    /**
     * Returns the account after accountId in the cycle order, or the first one when the id is
     * null, missing or last, which makes the cycle wrap. Builds the order on first use.
     */
    static private Account findAccount(String accountId) {
        Account account = null;
        if (accountId != null && accountId.equals("00000000-0000-0000-0000-000000000000")) {
            /* Ноль - это тоже нулл. */
            accountId = null;
        }

        if (cachedAccountIds == null) {
            /* Порядок счетов кэшируем, чтобы переключать по кругу, */
            SessionCache.ensureInitialized();

            // With no user or no accounts it returns null without caching, so the next call tries
            // again.
            if (SessionCache.getCurrentUser() == null || SessionCache.accounts.size() == 0) {
                return null;
            }

            // Built apart and published whole: another worker may read the cached order meanwhile.
            ArrayList<String> ids = new ArrayList<String>();

            ArrayList<Account> accounts = new ArrayList<Account>();
            for (Account a : (Collection<Account>) SessionCache.accounts.values()) {
                // Eligible accounts count in the balance and have no role or the current user's
                // lid as role.
                if (a.isInBalance() && (a.role == null || a.role.equals(SessionCache.getCurrentUser().lid))) {
                    accounts.add(a);
                }
            }

            // An empty list is cached, so later calls return null until the cache is cleared.
            if (accounts.size() <= 0) {
                cachedAccountIds = ids;
                return null;
            }

            Collections.sort(accounts, new Comparator<Account>() {

                @Override
                public int compare(Account a1, Account a2) {
                    return a1.title.compareToIgnoreCase(a2.title);
                }
            });

            // Chooses while building the list: titles A, B, C with accountId of B give C; a null
            // id gives A.
            for (Account a : accounts) {
                if (account == null) {
                    if (accountId != null) {
                        if (ids.size() > 0) {
                            if (ids.get(ids.size() - 1).equals(accountId)) {
                                account = a;
                            }
                        }
                    } else {
                        account = a;
                    }
                }
                ids.add(a.id);
            }
            cachedAccountIds = ids;

            if (account == null) {
                account = accounts.get(0);
            }
        } else if (cachedAccountIds.size() > 0) {
            SessionCache.ensureInitialized();

            /* Найти счёт, следующий за accountId в списке (или первый, если не нашли) */
            ObjectTable previous = null;
            for (Object id : cachedAccountIds) {
                Account a = SessionCache.getAccountById((String) id);
                if (a != null) {
                    if (accountId == null || (previous != null && accountId.equals(previous.id))) {
                        return a;
                    }
                    if (account == null) {
                        account = a;
                    }
                    previous = a;
                }
            }
        }

        return account;
    }

    /**
     * Broadcast back to this provider carrying the widget id and the shown account id. Appending
     * the widget id to the action keeps each widget's PendingIntent distinct, since extras are not
     * compared when matching, and FLAG_UPDATE_CURRENT refreshes the extras.
     */
    private static PendingIntent nextAccountIntent(Context context, int widgetId, String accountId) {
        Intent intent = new Intent(context, SuggestWidget.class);

        intent.setAction(ACTION_NEXTACCOUNT + widgetId);
        intent.putExtra(PREFKEY_ACCOUNTID, accountId);
        intent.putExtra(EXTRAKEY_WIDGETID, widgetId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* Начиная с API 23 помечаем pending intent как неизменяемый. */
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A single private file holds the state of every widget of this provider.
     */
    private static SharedPreferences getPrefs() {
        return DalreTra.getAppContext().getSharedPreferences("accountWidget", Context.MODE_PRIVATE);
    }

    /** Pending intent to update and show current balance */
    private static PendingIntent balanceIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, SuggestWidget.class);

        intent.setAction(ACTION_SHOWBALANCE + widgetId);

        intent.putExtra(EXTRAKEY_WIDGETID, widgetId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* Начиная с API 23 помечаем pending intent как неизменяемый. */
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Renders one widget. With a null editor it opens one and applies it itself; otherwise the
     * caller batches and applies. With a null account it uses the widget's stored account, falling
     * back to the first in cycle order, and stores whatever it shows.
     */
    static private void updateWidget(Context context, AppWidgetManager manager, SharedPreferences.Editor edit, int widgetId, Account account, boolean showBalance) {
        boolean applyChanges = false;
        if (edit == null) {
            applyChanges = true;
        }
        if (manager == null) {
            // TODO: Check if application context or global context reference.
            manager = AppWidgetManager.getInstance(context.getApplicationContext());
        }
        if (edit == null) {
            edit = getPrefs().edit();
        }
        if (account == null) {
            SessionCache.ensureInitialized();
            String accountId = getPrefs().getString(widgetId + PREFKEY_ACCOUNTID, null);
            account = SessionCache.getAccountById(accountId);
            if (account == null) {
                account = findAccount(null);
            }
        }

        if (account != null) {
            edit.putString(widgetId + PREFKEY_ACCOUNTID, account.id);
        } else {
            edit.remove(widgetId + PREFKEY_ACCOUNTID);
        }

        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.suggest_widget);

        // Sum tap reveals the balance, plus tap opens the plus intent for the shown account, title
        // tap moves to the next account.
        PendingIntent pendingIntentSum = balanceIntent(context, widgetId);
        widgetView.setOnClickPendingIntent(R.id.sum_label, pendingIntentSum);

        PendingIntent pendingIntentAdd = getPlusIntent(context, SuggestWidget.class, widgetId, account != null ? account.id : null);
        widgetView.setOnClickPendingIntent(R.id.plus_button, pendingIntentAdd);

        PendingIntent pendingIntentAccount = nextAccountIntent(context, widgetId,account != null ? account.id : null);
        widgetView.setOnClickPendingIntent(R.id.text_label, pendingIntentAccount);

        widgetView.setTextViewText(R.id.text_label, account != null ? account.title : "");
        widgetView.setTextViewText(R.id.sum_label, account != null ?
                showBalance
                        ? ZenUtils.formatDecimal(account.balance) + " " + account.getInstrument().getSymbol()
                        : "*****"
                : ""
        );

        manager.updateAppWidget(widgetId, widgetView);

        // A reveal stores its time; masking stores 0, so the next tap reveals at once because 0 +
        // 5000 is already in the past.
        edit.putLong(widgetId + PREFKEY_TIMESTAMP, showBalance ? DateHelper.nowMillis() : 0);

        // Schedules the masking worker for this widget alone.
        if (showBalance) {
            final Data inputData = new Data.Builder()
                    .putIntArray(EXTRAKEY_WIDGETID, new int[] { widgetId })
                    .putString(KEY_ACTION, ACTION_SHOWBALANCE)
                    .build();
            final OneTimeWorkRequest action = new OneTimeWorkRequest.Builder(UpdateWorker.class)
                    .setInputData(inputData)
                    .build();
            final WorkManager queue = WorkManager.getInstance(context.getApplicationContext());
            queue.enqueue(action);
        }

        // Only an editor opened here is applied here.
        if (applyChanges) {
            edit.apply();
        }
    }

    /**
     * One shared editor is applied once for all widgets; each widget shows its balance and so
     * schedules its own masking worker.
     */
    static private void updateAllWidgets(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        SharedPreferences.Editor edit = getPrefs().edit();

        for (int appWidget: appWidgetIds) {
            updateWidget(context, manager, edit, appWidget, null, true);
        }

        edit.apply();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Blanks the text at once, then leaves the account lookup and real content to UpdateWorker
        // outside the broadcast.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.suggest_widget);
        updateViews.setTextViewText(R.id.text_label, null);
        updateViews.setTextViewText(R.id.sum_label, null);

        /* Заполним интерфейс значениями-затычками */
        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);

        /* Обновим виджеты данными по всем зарегистрированным выше виджетам */
        final Data inputData = new Data.Builder().putIntArray(EXTRAKEY_WIDGETID, appWidgetIds).build();
        final OneTimeWorkRequest action = new OneTimeWorkRequest.Builder(UpdateWorker.class).setInputData(inputData).build();
        final WorkManager queue = WorkManager.getInstance(context.getApplicationContext());
        queue.enqueue(action);
    }

    /**
     * Only priority-10000 events act: they drop the cached account order and redraw every widget.
     */
    public void onEventMainThread(DalreTra.Subscriber subscriber) {
        if (subscriber.priority == 10000) {
            /* Сбрасываем кэш счетов и обновляем все виджеты */
            cachedAccountIds = null;
            final Context context = DalreTra.getAppContext();
            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final int[] ids = manager.getAppWidgetIds(new ComponentName(context, SuggestWidget.class));
            if (ids != null && ids.length > 0) {
                updateAllWidgets(context, manager, ids);
            }
        }
    }

    /**
     * Enqueues a uniquely named request delayed by 5000 days, kept if one is already queued, and
     * registers this instance on the event bus; if registering throws, the exception is swallowed
     * and registeredWidget stays unset.
     */
    @Override
    public void onEnabled(Context context) {
        try {
            /* Добавляем виджет */
            final OneTimeWorkRequest action = new OneTimeWorkRequest.Builder(UpdateWorker.class)
                    .setInitialDelay(5000, TimeUnit.DAYS)
                    .build();
            final WorkManager queue = WorkManager.getInstance(context);
            queue.enqueueUniqueWork(
                    getClass().getName() + "_pendingWork",
                    ExistingWorkPolicy.KEEP,
                    action
            );
            DalreTra.getEventBus().register(this);
            registeredWidget = this;
        } catch (EventBusException ee) {
        }
    }

    @Override
    public void onDisabled(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(getClass().getName() + "_pendingWork");
        if (registeredWidget != null) {
            DalreTra.getEventBus().unregister(registeredWidget);
            registeredWidget = null;
        }
        final SharedPreferences.Editor edit = getPrefs().edit();
        edit.clear();
        edit.apply();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor edit = getPrefs().edit();
        for (int appWidgetId: appWidgetIds) {
            edit.remove(appWidgetId + PREFKEY_ACCOUNTID);
            edit.remove(appWidgetId + PREFKEY_TIMESTAMP);
        }
        edit.apply();
    }

    @Override
    public void onRestored (Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        SharedPreferences.Editor edit = getPrefs().edit();
        for (int index = 0; index < oldWidgetIds.length; ++index) {
            String key1 = oldWidgetIds[index] + PREFKEY_ACCOUNTID;
            String key2 = oldWidgetIds[index] + PREFKEY_TIMESTAMP;
            String key3 = newWidgetIds[index] + PREFKEY_ACCOUNTID;
            String key4 = newWidgetIds[index] + PREFKEY_TIMESTAMP;
            String value1 = getPrefs().getString(key1, "00000000-0000-0000-0000-000000000000");
            long value2 = getPrefs().getLong(key2, 0);
            edit.remove(key1);
            edit.remove(key2);
            edit.putString(key3, value1);
            edit.putLong(key4, value2);
        }
        edit.apply();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks a broadcast that is not a tap intent from this class, and such broadcasts go to
        // the base class.
        int widgetId = intent.getIntExtra(EXTRAKEY_WIDGETID, -1);

        if (widgetId != -1) {
            /* Обрабатываем нажатие на виджет */
            SessionCache.ensureInitialized();
            // Without a signed-in user a tap opens sign-in in a new task, which a receiver context
            // requires.
            if (SessionCache.getCurrentUser() == null) {
                Intent intent2 = new Intent(context, SignInActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
                return;
            }

            // Matched by prefix because the widget id is appended to the action.
            if (intent.getAction().startsWith(ACTION_NEXTACCOUNT)) {
                String internalAccountId = intent.getStringExtra(PREFKEY_ACCOUNTID);
                Account next = findAccount(internalAccountId);
                // Update only current widget.
                updateWidget(context, null, null, widgetId, next, true);
                return;
            }

            /* По умолчанию. */
            long millis = getPrefs().getLong(widgetId + PREFKEY_TIMESTAMP, 0);

            // Reveals if the last reveal is at least SPAM_INTERVAL old, otherwise masks.
            boolean showBalance = millis + SPAM_INTERVAL <= DateHelper.nowMillis();
            updateWidget(context, null, null, widgetId, null, showBalance);
        } else {
            /* Обработка по-умолчанию */
            super.onReceive(context, intent);
        }
    }
}
