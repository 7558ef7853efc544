/*
 * Three options for when a number's sign is shown: NEVER, AUTO, EXCEPT_ZERO.
 */
package ru.dalretra.mobile.platform;

public enum SignDisplay {
    NEVER,
    AUTO,
    EXCEPT_ZERO;
}
