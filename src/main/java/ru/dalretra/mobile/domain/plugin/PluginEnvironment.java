/*
 * Gives plugin code access to the app's account data. It resolves plugin accounts and account
 * references to PluginAccountState, finds or creates accounts, and reads preferences and settings.
 * It can also re-key amounts from Account to PluginAccountState.
 */
package ru.dalretra.mobile.domain.plugin;

import java.util.List;
import java.util.Map;

import app.budget.Instrument2;
import ru.dalretra.mobile.util.Either;
import ru.dalretra.mobile.data.plugin.PluginAccount;
import ru.dalretra.mobile.data.plugin.PluginAccountSkipped;
import ru.dalretra.mobile.platform.Decimal;
import ru.dalretra.mobile.data.plugin.PluginTransaction;
import ru.dalretra.mobile.domain.model.entity.Account;

public interface PluginEnvironment {
    public abstract Instrument2 findAccount(String id);

    /**
     * The result is either a String or a PluginAccountState, so callers must handle both sides of
     * the Either.
     */
    public abstract Either<String, PluginAccountState> accountOf(PluginAccount account);

    public abstract Either<String, PluginAccountState> accountOfReference(PluginTransaction.AccountReference reference);

    public abstract Account createAccount(String id, boolean flag, Instrument2 instrument);

    public abstract Map<String, String> getPreferences();

    public abstract Account getDefaultAccount();

    public abstract PluginTransaction.AccountReference parseAccountReference(String value);

    public abstract boolean hasAccount(String id);

    public abstract Map<PluginAccountState, Decimal> normalizeParams(Map<Account, Decimal> params);

    public abstract Map<String, PluginAccountSkipped> getSettings();

    /**
     * Declared to throw InterruptedException, so an implementation may block the calling thread
     * while it waits.
     */
    public abstract String awaitResult(List<PluginAccount> items) throws InterruptedException;

    public abstract boolean isValidName(String name);
}
