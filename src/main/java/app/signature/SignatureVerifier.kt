/*
 * Reports whether the running package is signed by a certificate whose SHA-256 digest equals one
 * fixed hex value. getSignatures reads the certificates through the API that fits the OS version
 * and returns an empty array when the lookup fails. isTrustedApp hashes each certificate with
 * sha256Hex and compares the result, so a failed lookup yields false.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import ru.dalretra.mobile.platform.toHexString
import java.security.MessageDigest

object SignatureVerifier {
    private fun getSignatures(context: Context, packageName: String): Array<Signature> {
        return try {
            // From Android P the signingInfo field is used, which can hold rotated certificate
            // history; older versions fall back to the deprecated signatures field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val info = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo
                if (info.hasMultipleSigners()) {
                    // Если приложение подписывалось несколькими ключами, сверяем их все
                    info.apkContentsSigners!!
                } else {
                    // With a single signer the whole rotation history is checked, so a match on an
                    // earlier certificate still counts.
                    info.signingCertificateHistory!!
                }
            } else {
                @Suppress("PackageManagerGetSignatures")
                val packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                packageInfo.signatures!!
            }
        } catch (ex: Throwable) {
            emptyArray()
        }
    }

    @JvmStatic
    fun isTrustedApp(context: Context): Boolean {
        val packageName = context.packageName
        return getSignatures(context, packageName)
            .any { sha256Hex(it) == "c9e35f35ec49d8600607951e404dafde4342d55d73d19b0b78e1db10ffd95ffc" }
    }

    private fun sha256Hex(signature: Signature): String {
        // The hash covers the certificate's encoded bytes from toByteArray.
        val digest = MessageDigest.getInstance("SHA256")
        digest.update(signature.toByteArray())
        val hashBytes = digest.digest()
        return hashBytes.toHexString()
    }
}
