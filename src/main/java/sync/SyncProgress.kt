package sync

import ru.dalretra.mobile.platform.Decimal

/**
 * How far an account import of a bank sync has come: done of total accounts (the plugin's account
 * handler counts them, the import screen shows them).
 */
data class SyncProgress(val done: Decimal, val total: Decimal)
