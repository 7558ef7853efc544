/*
 * Builds a modified copy of an OkHttpClient. Each configuration method edits one lazily created
 * builder and returns the configurator for chaining, and getBuiltClient produces the result.
 * setTlsCertificates loads an optional PKCS12 client keystore and adds explicitly trusted server
 * certificates. It then installs a trust manager that tries the platform defaults first and falls
 * back to those certificates. FallbackTrustManager records the leaf certificates it accepts only
 * through that fallback, and the hostname verifier checks that record during the same handshake.
 */
package ru.dalretra.android.zenplugin

import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Collections
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.jvm.internal.Ref
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier

class HttpClientConfigurator(val client: OkHttpClient) {
    /**
     * Stays null until the first configuration call, so an untouched configurator hands back the
     * original client.
     */
    private var clientBuilder: OkHttpClient.Builder? = null
    private val builder: OkHttpClient.Builder
        get() {
            val builder = clientBuilder ?: client.newBuilder().also { clientBuilder = it }
            return builder!!
        }

    /**
     * Each call builds a fresh client from the shared builder, so later configuration calls affect
     * only clients built afterwards.
     */
    fun getBuiltClient(): OkHttpClient {
        return clientBuilder?.build() ?: client
    }

    fun disableRedirects(): HttpClientConfigurator {
        builder.followRedirects(false).followSslRedirects(false)
        return this
    }

    /**
     * Cookies from responses still go to the original client's jar, but every request sends
     * exactly the given list, whatever its URL.
     */
    fun setCookies(cookies: List<Cookie>): HttpClientConfigurator {
        builder.cookieJar(object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                client.cookieJar.saveFromResponse(url, cookies)
            }

            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                return cookies
            }
        })
        return this
    }

    fun setTlsCertificates(
        keystore: ByteArray?,
        trustedServerCertificates: List<X509Certificate?>?
    ): HttpClientConfigurator {
        // With neither a keystore nor a non-empty certificate list there is nothing to install, so
        // the client's TLS setup is left alone.
        if (keystore == null && (trustedServerCertificates == null || trustedServerCertificates.isEmpty())) {
            return this
        }
        val password = "".toCharArray()
        // Without a keystore, an empty store of the platform's default type is created just to
        // hold the trusted certificates added below.
        val store = if (keystore == null) {
            KeyStore.getInstance(KeyStore.getDefaultType()).also { it.load(null, password) }
        } else {
            ByteArrayInputStream(keystore).use { stream ->
                KeyStore.getInstance("pkcs12")
                    .apply { load(stream, password) }
            }
        }
        // Indexed aliases keep the entries distinct: for example, two certificates become
        // trustedServerCertificate_0 and trustedServerCertificate_1.
        trustedServerCertificates?.forEachIndexed { index, file ->
            store.setCertificateEntry("trustedServerCertificate_$index", file)
        }
        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).also {
            it.init(store, password)
        }
        val isLastServerExplicitlyTrusted = Ref.BooleanRef()
        val defaultTrustManager = getTrustManager(null)
        val fallbackTrustManager = if (trustedServerCertificates != null && trustedServerCertificates.isNotEmpty()) {
            FallbackTrustManager(defaultTrustManager, isLastServerExplicitlyTrusted, getTrustManager(store), trustedServerCertificates)
        } else {
            null
        }
        val trustManager: X509TrustManager = fallbackTrustManager ?: defaultTrustManager
        val sslContext = SSLContext.getInstance("TLS")
        // Client key material is offered only when a keystore was given, and the null random
        // source lets SSLContext pick its default.
        sslContext.init(if (keystore == null) null else keyManagerFactory.keyManagers, arrayOf(trustManager), null)
        // Servers trusted only through the explicit certificates skip hostname verification when their own certificate is one of them
        builder.sslSocketFactory(sslContext.socketFactory, trustManager).hostnameVerifier { hostname: String, session: SSLSession ->
            fallbackTrustManager?.isExplicitlyTrusted(session) == true || OkHostnameVerifier.verify(
                hostname,
                session
            )
        }
        return this
    }

    /**
     * Passing null initializes the factory with the platform's default trust anchors, while
     * passing the store trusts its certificate entries. If the first manager isn't an
     * X509TrustManager, this throws IllegalStateException.
     */
    private fun getTrustManager(store: KeyStore?): X509TrustManager {
        return TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(store) }
            .let { factory ->
                val trustManagers = factory.trustManagers
                return@let trustManagers.firstOrNull() as? X509TrustManager
                    ?: throw IllegalStateException("unexpected trust managers $trustManagers")
            }
    }

    /**
     * Wraps the default manager so that any server chain it rejects gets a second check against
     * the extra manager. It remembers which leaf certificates passed only that way.
     */
    private class FallbackTrustManager(
        private val delegate: X509TrustManager,
        private val isLastServerExplicitlyTrusted: Ref.BooleanRef,
        private val extra: X509TrustManager,
        private val trustedServerCertificates: List<X509Certificate?>
    ) : X509TrustManager {

        /**
         * Shared by every connection of the built client, so access to it is synchronized.
         */
        private val explicitlyTrustedServers: MutableSet<X509Certificate> =
            Collections.synchronizedSet(HashSet<X509Certificate>())

        /**
         * True only when the peer's leaf certificate was accepted through the fallback and is one
         * of the given certificates. An unverified session yields false.
         */
        fun isExplicitlyTrusted(session: SSLSession): Boolean {
            val leaf = try {
                session.peerCertificates.firstOrNull() as? X509Certificate
            } catch (error: SSLPeerUnverifiedException) {
                null
            }
            return leaf != null && explicitlyTrustedServers.contains(leaf) && trustedServerCertificates.contains(leaf)
        }

        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            delegate.checkClientTrusted(chain, authType)
        }

        /**
         * If the extra manager also rejects the chain, its exception propagates and the handshake
         * fails without recording anything.
         */
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            isLastServerExplicitlyTrusted.element = false
            try {
                delegate.checkServerTrusted(chain, authType)
            } catch (error: Throwable) {
                extra.checkServerTrusted(chain, authType)
                chain.firstOrNull()?.let { explicitlyTrustedServers.add(it) }
                isLastServerExplicitlyTrusted.element = true
            }
        }

        /**
         * Prepends the given certificates that verify against their own public key, that is,
         * self-signed ones. Other certificates and null entries are dropped by the catch.
         */
        override fun getAcceptedIssuers(): Array<X509Certificate> {
            val issuers = delegate.acceptedIssuers
            val additional = trustedServerCertificates.filter {
                try {
                    it!!.verify(it.publicKey)
                    return@filter true
                } catch (error: Throwable) {
                    return@filter false
                }
            }
            return if (additional.isEmpty()) issuers else (additional + issuers).toTypedArray()
        }

    }

}
