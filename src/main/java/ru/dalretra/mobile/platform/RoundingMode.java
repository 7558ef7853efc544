/*
 * Seven rounding strategies held as plain constants with no attached behaviour.
 */
package ru.dalretra.mobile.platform;

public enum RoundingMode {
    UP,
    DOWN,
    CEILING,
    FLOOR,
    HALF_UP,
    HALF_DOWN,
    HALF_EVEN;
}
