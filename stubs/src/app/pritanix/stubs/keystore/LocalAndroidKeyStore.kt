// Stand-in for the platform's "AndroidKeyStore" security provider, which the JVM and Robolectric lack: an in-memory
// key store for this process whose EC key pairs the JDK makes (under the alias and curve of the KeyGenParameterSpec),
// with a certificate that carries the public key. Only what DeviceKeyStore, AccountSessionStore and
// KeystorePeerSigner use. LocalBackend.start installs it; so may a test, with LocalAndroidKeyStore.install().
package app.pritanix.stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

object LocalAndroidKeyStore {
    private class Entry(val pair: KeyPair, val created: Date)

    /**
     * Entries live only in this map, so every key is lost when the process ends and all Store
     * instances share the same entries, unlike the device's key store, which keeps keys across
     * restarts.
     */
    private val entries = ConcurrentHashMap<String, Entry>()

    /** Registers the provider once for this process. */
    @JvmStatic
    fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(Provider())
    }

    class Provider : java.security.Provider("AndroidKeyStore", "1.0", "In-memory stand-in for the platform key store") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyPairGenerator.EC", Generator::class.java.name)
        }
    }

    /** A certificate that holds only the public key, as the app reads it. */
    class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        /**
         * The encoding is the public key's own bytes, not a DER certificate, and both verify
         * methods accept any key, whereas the platform store returns a self-signed X.509
         * certificate whose encoding and signature check are real.
         */
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = Unit
        override fun verify(key: PublicKey, sigProvider: String?) = Unit
        override fun toString(): String = "PublicKeyCertificate(${key.algorithm})"
        override fun getPublicKey(): PublicKey = key
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.pair?.private
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.let { PublicKeyCertificate(it.pair.public) }
        override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("Keys are made by the AndroidKeyStore KeyPairGenerator")
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("Keys are made by the AndroidKeyStore KeyPairGenerator")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("Certificates are made with their keys")
        override fun engineDeleteEntry(alias: String) { entries.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)
        override fun engineSize(): Int = entries.size
        override fun engineIsKeyEntry(alias: String): Boolean = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? =
            entries.entries.firstOrNull { it.value.pair.public == cert.publicKey }?.key
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class Generator : KeyPairGeneratorSpi() {
        private var alias: String? = null
        private var curve: AlgorithmParameterSpec = ECGenParameterSpec("secp256r1")

        override fun initialize(keysize: Int, random: SecureRandom?) = Unit

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            spec.algorithmParameterSpec?.let { curve = it }
        }

        override fun generateKeyPair(): KeyPair {
            // Only the alias and curve are taken from the spec; purposes, user-authentication and
            // other KeyGenParameterSpec rules are not enforced, and the private key is an ordinary
            // JDK key whose bytes can be read, unlike a platform key-store key.
            val pair = KeyPairGenerator.getInstance("EC").apply { initialize(curve) }.generateKeyPair()
            entries[checkNotNull(alias) { "No KeyGenParameterSpec given" }] = Entry(pair, Date())
            return pair
        }
    }
}
