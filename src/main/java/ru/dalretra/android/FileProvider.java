/*
 * Extends the AndroidX FileProvider with static helpers: one turns a File into a Uri that can be
 * shared, and the others read a stored shared-folder Uri string and open it as a DocumentFile
 * tree.
 */
package ru.dalretra.android;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import ru.dalretra.android.support.ZenUtils;

import preferences2.DisposableBag;

/**
 * Реализация FileProvider для доступа к файлам приложения.
 */

public class FileProvider extends androidx.core.content.FileProvider {
    /**
     * The lookup key is a mutable static, so changing it redirects every later lookup.
     */
    public static String sharedDirectoryKey = "shared_directory_uri";

    /**
     * @return Uri общей папки или null, если она не задана.
     */
    public static Uri getSharedDirectoryUri() {
        DisposableBag db = new DisposableBag();
        String uri = (String) db.get(sharedDirectoryKey);
        return uri != null ? Uri.parse(uri) : null;
    }

    public static Uri getUriForFile(File file) {
        Uri fileUri;
        // From Android N, file Uris passed to other apps are refused, so a content Uri under the
        // provider authority is used; older versions get a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = androidx.core.content.FileProvider.getUriForFile(
                    ZenUtils.getAppContext(),
                    "ru.dalretra.android.fileprovider",
                    file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    public static androidx.documentfile.provider.DocumentFile getSharedDirectoryDocumentFile(Context ctx) {
        Uri uri = getSharedDirectoryUri();
        // Returns null when no folder was stored; the stored string must be a tree Uri for
        // fromTreeUri.
        return uri != null ? androidx.documentfile.provider.DocumentFile.fromTreeUri(ctx, uri) : null;
    }
}
