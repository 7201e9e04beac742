/*
 * Signs bytes with the device identity key held by DeviceKeyStore and reports the outcome as an
 * AppResult instead of throwing.
 */
package app.pritanix.data.identity;

/** Peer signer backed by the Keystore identity key. */
@javax.inject.Singleton
public final class KeystorePeerSigner {
    public final DeviceKeyStore keys;

    public final kotlinx.coroutines.CoroutineDispatcher io;

    @javax.inject.Inject()
    public KeystorePeerSigner(@org.jetbrains.annotations.NotNull()
    DeviceKeyStore keys, @org.jetbrains.annotations.NotNull()
    @javax.inject.Named(value = "io")
    kotlinx.coroutines.CoroutineDispatcher io) {
        super();
        this.keys = keys;
        this.io = io;
    }

    /** Signs [preimage] with this device's identity key (SHA256withECDSA); a keystore failure is a Storage failure. */
    public final app.pritanix.domain.error.AppResult<byte[]> sign(byte[] preimage) {
        try {
            // Ensuring the key first means the very first signature on a device creates it, so no
            // separate setup call is needed.
            keys.ensureIdentityKey();
            // Android Keystore entries have no password, hence null.
            java.security.PrivateKey key = (java.security.PrivateKey) keys.keyStore.getKey("nibi_device_identity", null);
            java.security.Signature signature = java.security.Signature.getInstance("SHA256withECDSA");
            signature.initSign(key);
            signature.update(preimage);
            return new app.pritanix.domain.error.AppResult.Success<>(signature.sign());
        } catch (Exception e) {
            // Every exception, including ones rethrown unchecked by ensureIdentityKey, collapses
            // into the single Storage error, and the cause is dropped.
            return new app.pritanix.domain.error.AppResult.Failure(app.pritanix.domain.error.DomainError.Storage.INSTANCE);
        }
    }
}
