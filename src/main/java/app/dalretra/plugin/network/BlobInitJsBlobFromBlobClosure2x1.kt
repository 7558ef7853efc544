package app.dalretra.plugin.network

import unnamed.ll8
import unnamed.n94
import unnamed.rp0
import unnamed.yab

/** Reads the blob's bytes and hands their converted form to the given JS context. */
internal class BlobInitJsBlobFromBlobClosure2x1(
    private val blob: rp0,
) : suspend (n94) -> Any? {
    /**
     * Unlike the 1x1 closure, the bytes pass through ll8.g0 before reaching yab.g.
     */
    override suspend fun invoke(context: n94): Any? =
        yab.g(context, ll8.g0(blob.b()))
}
