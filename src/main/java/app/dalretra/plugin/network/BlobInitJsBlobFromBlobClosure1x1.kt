package app.dalretra.plugin.network

import unnamed.n94
import unnamed.obb
import unnamed.rp0

/** Reads the blob's bytes and turns them into a JS value in the given context. */
internal class BlobInitJsBlobFromBlobClosure1x1(
    private val blob: rp0,
) : suspend (n94) -> Any? {
    /**
     * The blob's bytes are read on every call, not once when the closure is built.
     */
    override suspend fun invoke(context: n94): Any? =
        obb.e(context, blob.b())
}
