package app.pritanix.data.identity;

/** Peer signer backed by the Keystore identity key. */
@javax.inject.Singleton
public final class KeystorePeerSigner {
    public final DeviceKeyStore keys;

    public final kotlinx.coroutines.CoroutineDispatcher io;

    /**
     * Both dependencies come from injection. The dispatcher is the one bound under the name "io".
     */
    @javax.inject.Inject()
    public KeystorePeerSigner(@org.jetbrains.annotations.NotNull()
    DeviceKeyStore keys, @org.jetbrains.annotations.NotNull()
    @javax.inject.Named(value = "io")
    kotlinx.coroutines.CoroutineDispatcher io) {
        super();
        this.keys = keys;
        this.io = io;
    }
}
