/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package ru.dalretra.android.domain.auth;

public interface AuthCallback {
}
