/*
 * Opens the Android Keystore once at construction and creates a P-256 signing key under the alias
 * nibi_device_identity on first need. The key is generated by the Keystore provider itself, and
 * callers reach it by alias. Any checked failure is rethrown unchecked to the caller.
 */
package app.pritanix.data.identity;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.spec.ECGenParameterSpec;

/**
 * Creates and manages non-extractable P-256 device identity keys in Android Keystore.
 */
@javax.inject.Singleton
public final class DeviceKeyStore {
    public final java.security.KeyStore keyStore;

    @javax.inject.Inject
    public DeviceKeyStore() {
        try {
            KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            // load(null) is required before any lookup, because the Android Keystore takes no
            // stream or password.
            instance.load(null);
            keyStore = instance;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /** Creates the platform-held P-256 device key if it does not already exist. */
    public final void ensureIdentityKey() {
        try {
            // Returning early keeps an existing key, so repeated calls never replace the device
            // identity.
            if (keyStore.containsAlias("nibi_device_identity")) {
                return;
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder("nibi_device_identity",
                    KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build());
            // The provider stores the pair under the alias itself. The returned pair is not needed
            // because callers read the key back by alias.
            generator.generateKeyPair();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
