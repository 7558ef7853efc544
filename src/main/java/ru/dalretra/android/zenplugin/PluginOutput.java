/*
 * Sink accepting text, numbered lines or raw bytes, and reporting its offset.
 */
package ru.dalretra.android.zenplugin;

public interface PluginOutput {
    void writeText(final String data);

    void writeLine(final int lineNum, final String data);

    void writeBytes(final byte[] data);

    long getOffset();
}
