/*
 * The two target platforms the code tells apart: IOS and ANDROID.
 */
package ru.dalretra.mobile.platform;

public enum Platform {
    IOS,
    ANDROID;
}
