/*
 * Static wrapper that exposes the platform normalize function to Java; INSTANCE is its only
 * object.
 */
package ru.dalretra.android.support;

import ru.dalretra.mobile.platform.StringUtilsKt;

public final class StringHelper {
    public static final StringHelper INSTANCE = new StringHelper();

    public static final String normalizeString(String string) {
        return StringUtilsKt.normalize(string);
    }

    private StringHelper() {
    }
}
