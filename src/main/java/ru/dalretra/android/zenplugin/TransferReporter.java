package ru.dalretra.android.zenplugin;

import java.math.BigDecimal;

import ru.dalretra.android.infrastructure.playservices.PlayServicesModule;

/**
 * Writes a transfer that a plugin made between two accounts to the plugin engine's log.
 */
final class TransferReporter {
    private TransferReporter() {
    }

    static void reportTransfer(String fromAccountId, String toAccountId, BigDecimal amount) {
        PlayServicesModule.getPlayServicesCallback().logMessage("Plugin transfer from " + fromAccountId + " to " + toAccountId + " amount " + amount);
    }
}
