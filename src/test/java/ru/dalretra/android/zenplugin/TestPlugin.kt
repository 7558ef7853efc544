package ru.dalretra.android.zenplugin

import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import ru.dalretra.android.infrastructure.db.DatabaseManager

/**
 * A bank plugin as the plugin store ships one (manifest, preferences, script and the script's
 * signature), signed with a key of the test's own that the verifier is given to trust; its bank is
 * in the companies, as the server's sync brings them.
 */
object TestPlugin {
    const val COMPANY = 4624L

    private val signer by lazy {
        KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().also { pair ->
            SignatureVerifier::class.java.getDeclaredField("publicKey").apply { isAccessible = true }.set(null, pair.public)
        }
    }

    fun files(id: String, script: String, preferences: String = ""): Map<String, ByteArray> {
        SoftAndroidKeyStore.install()
        DatabaseManager.getDatabase().execSQL("INSERT OR REPLACE INTO company (id, title, countryCode, changed) VALUES (?, ?, ?, ?)",
            arrayOf<Any>(COMPANY, "Test Bank", "RU", 1))
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(signer.private); update(script.toByteArray()) }.sign()
        return mapOf(
            "DalretraManifest.xml" to ("<provider><id>$id</id><build>1</build><company>$COMPANY</company><codeRequired>false</codeRequired>" +
                "<files><js>main.js</js><preferences>preferences.xml</preferences></files></provider>").toByteArray(),
            "preferences.xml" to "<PreferenceScreen>$preferences</PreferenceScreen>".toByteArray(),
            "main.js" to script.toByteArray(),
            "main.js.sign" to Base64.getEncoder().encode(signature),
        )
    }

    /** Laid out as ZenPluginManager unpacks a downloaded plugin. */
    fun install(id: String, script: String, preferences: String = "") {
        val dir = File(ZenPluginManager.getPluginDirectory(id)).apply { mkdirs() }
        files(id, script, preferences).forEach { (name, bytes) -> File(dir, name).writeBytes(bytes) }
    }

    fun archive(id: String, script: String, preferences: String = ""): ByteArray =
        ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { zip ->
                files(id, script, preferences).forEach { (name, content) -> zip.putNextEntry(ZipEntry(name)); zip.write(content); zip.closeEntry() }
            }
        }.toByteArray()
}
