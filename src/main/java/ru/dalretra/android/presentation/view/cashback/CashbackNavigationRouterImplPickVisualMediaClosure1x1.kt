/*
 * Reads each picked content URI fully into memory and passes the results to a callback. On the IO
 * dispatcher, every URI gets its own async job that resolves its MIME type, file name and bytes.
 * The jobs are awaited in list order, so results keep the order of uris.
 */
package ru.dalretra.android.presentation.view.cashback

import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import unnamed.CashbackNavigationRouterImpl
import unnamed.PickedMedia

internal class CashbackNavigationRouterImplPickVisualMediaClosure1x1(
    private val callback: (List<PickedMedia>) -> Unit,
    private val uris: List<Uri>,
    private val router: CashbackNavigationRouterImpl,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // withContext returns only after every async child started inside it has finished, so the
        // callback never sees a partial list.
        val pickedMedia = withContext(Dispatchers.IO) {
            uris.map { uri ->
                async {
                    val context = router.context
                    val contentResolver = context.contentResolver
                    // A provider that reports no type gets a generic binary MIME type instead of
                    // failing.
                    val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
                    // The provider's display name wins over the last path segment when it can be read
                    var fileName: String? = uri.lastPathSegment
                    val cursor: Cursor? = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    cursor?.use {
                        if (it.moveToFirst()) {
                            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            if (nameIndex >= 0) {
                                fileName = it.getString(nameIndex)
                            }
                        }
                    }

                    // If both the display name and the last path segment are null, the name falls
                    // back to "image".
                    val finalFileName = fileName ?: "image"
                    // When openInputStream returns null, this job yields null and mapNotNull drops
                    // that URI from the result.
                    contentResolver.openInputStream(uri)?.use { input ->
                        val buffer = ByteArrayOutputStream()
                        // The whole stream is buffered in memory with no size limit.
                        input.copyTo(buffer)
                        val bytes = buffer.toByteArray()
                        PickedMedia(
                            bytes = bytes,
                            fileName = finalFileName,
                            mimeType = mimeType
                        )
                    }
                }
            }.mapNotNull { it.await() }
        }


        // If no URI could be read, the callback is not called at all.
        if (pickedMedia.isNotEmpty()) {
            callback.invoke(pickedMedia)
        }

    }
}
