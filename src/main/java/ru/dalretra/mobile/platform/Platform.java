package ru.dalretra.mobile.platform;

/**
 * Platforms this shared code runs on.
 */
public enum Platform {
    IOS,
    ANDROID;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(Platform.values());
}
