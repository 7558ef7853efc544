/*
 * Static setters that fill a PluginSession's dependency fields from outside, one field per method,
 * each writing straight into the session. Method names differ from the fields: setGateway fills
 * accountHandler, setScope fills accountParser and setHandler fills transactionParser.
 */
package ru.dalretra.android.zenplugin;

import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.plugin.PluginEnvironment;
import ru.dalretra.mobile.domain.plugin.PluginTransactionHandler;

public abstract class PluginFieldInjector {

    public static void setGateway(PluginSession session, PluginEnvironment gateway) {
        session.accountHandler = gateway;
    }

    public static void setScope(PluginSession session, PluginAccountMapper scope) {
        session.accountParser = scope;
    }

    public static void setManagedContext(PluginSession session, ManagedObjectContext context) {
        session.context = context;
    }

    public static void setTransactionHandler(PluginSession session, PluginTransactionHandler handler) {
        session.transactionHandler = handler;
    }

    public static void setHandler(PluginSession session, TransactionJsonParser handler) {
        session.transactionParser = handler;
    }

}
