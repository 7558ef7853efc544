/*
 * Checked exception that always carries both a message and an underlying cause.
 */
package ru.dalretra.mobile.domain.network;

public final class NoHostAvailableException extends Exception {
    public NoHostAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
