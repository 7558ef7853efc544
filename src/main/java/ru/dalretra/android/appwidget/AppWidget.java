/*
 * Handles taps on widget buttons. getPlusIntent builds broadcasts back to a widget class, and
 * onReceive turns them into an editor for a new outcome transaction, or into the sign-in screen
 * when no user is logged in. The source extra marks broadcasts built here, and intents without it
 * go straight to the base provider.
 */
package ru.dalretra.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.presentation.view.auth.SignInActivity;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.Transaction;

public class AppWidget extends AppWidgetProvider {

    protected static final String ADD_TRANSACTION_ACTION_ACCOUNT = "addTransactionActionTag";

    protected static final String ADD_TRANSACTION_ACTION_SOURCE = "addTransactionActionSource";

    protected static PendingIntent getPlusIntent(Context context, Class clazz, int widgetId, String tagId) {
        Intent i = new Intent(context, clazz);

        String action = (clazz == SuggestWidget.class) ? "ru.dalretra.android.suggestPlus" : "ru.dalretra.android.plus";

        i.putExtra(ADD_TRANSACTION_ACTION_SOURCE, action);

        if (tagId != null) {
            // PendingIntents are matched by action, not by extras, so appending the widget id
            // stops one widget's account from overwriting another's under FLAG_UPDATE_CURRENT. For
            // example, SuggestWidget id 7 gets the action ru.dalretra.android.suggestPlus7.
            i.setAction(action + widgetId);

            // счет для новой операции
            i.putExtra(ADD_TRANSACTION_ACTION_ACCOUNT, tagId);
        } else
            i.setAction(action);

        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra(ADD_TRANSACTION_ACTION_SOURCE);
        if (action != null) {

            Intent i;

            SessionCache.ensureInitialized();

            if (SessionCache.getCurrentUser() == null) {
                i = new Intent(context, SignInActivity.class);
            } else {

                Transaction transaction = Transaction.createForDirection(MoneyObject.Direction.outcome);

                Account account = SessionCache.getAccountById(intent.getStringExtra(ADD_TRANSACTION_ACTION_ACCOUNT));
                if (account != null) {

                    // The chosen account is set as the income side. It is also set as the outcome
                    // side unless it is a debt account, in which case the outcome side stays as
                    // createForDirection left it. When no account is found, neither side is
                    // touched.
                    transaction.incomeAccount = account.id;

                    if (!account.isDebt())
                        transaction.outcomeAccount = account.id;
                }

                i = EditActivity.createIntentForTable(context, transaction, Transaction.class);
            }
            // Required because the activity is started from a receiver context rather than an
            // activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // аналитика

            if ("ru.dalretra.android.plus".equals(action))
                DalreTra.logAnalyticsEvent("Widgets", "Нажата кнопка", "1" + "\u04451");
            else if ("ru.dalretra.android.suggest".equals(action))
                DalreTra.logAnalyticsEvent("Widgets", "Нажата рекомендация", "4" + "\u04451");
            else if ("ru.dalretra.android.suggestPlus".equals(action))
                DalreTra.logAnalyticsEvent("Widgets", "Нажата кнопка", "4" + "\u04451");

            context.startActivity(i);
        }

        // Called for every intent so the base provider still dispatches its own widget broadcasts.
        super.onReceive(context, intent);
    }
}
