/*
 * Maps a string key to its localized text through one method.
 */
package ru.dalretra.mobile.platform;

public interface Localizer {
    String localize(String key);
}
