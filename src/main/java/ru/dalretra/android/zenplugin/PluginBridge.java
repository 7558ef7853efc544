/*
 * Declares what a plugin host offers: sending a command with a byte slice for an id, delivering a
 * text message to a client id, showing a dialog, picking documents by MIME type, and running an
 * OkHttp request whose response a ResponseProcessor handles.
 */
package ru.dalretra.android.zenplugin;

import java.util.List;

import okhttp3.Request;

import ru.dalretra.android.support.QueuedCallback;

public interface PluginBridge {
    interface ByteContent {
        byte[] toBytes();

        String getMimeType();
    }

    interface ResponseProcessor {
        int process(final Request request, final QueuedCallback callback) throws Throwable;
    }

    /**
     * Only the range from offset, length bytes long, of data is meant to be used.
     */
    String exchangeData(final Long id, final String command, final byte[] data, final int offset, final int length) throws Exception;

    void deliverMessage(final Long clientId, final String message) throws Exception;

    void showDialog(final String message, final QueuedCallback callback);

    void pickDocuments(final List<String> mimeTypes, final boolean allowMultipleSelection, final QueuedCallback callback);

    void runRequest(final Request request, final ResponseProcessor responseProcessor, final QueuedCallback callback);

}
