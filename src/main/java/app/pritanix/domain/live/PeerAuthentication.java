/*
 * Checks a peer's signed challenge against an EC public key and a ledger of seen nonces, and
 * returns either a PeerRejection reason or null. The checks run in a fixed order: expiry, empty
 * signature, ECDSA verification over the challenge preimage, then replay detection. Because of
 * that order, a nonce is recorded only after its signature verifies.
 */
package app.pritanix.domain.live;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class PeerAuthentication {
    // Returns null when the signature is valid and the nonce has not been seen before.
    public static PeerRejection verify(PeerChallenge challenge, byte[] signature, String identityPublicKey, long nowMillis, WeakLedger seenNonces) {
        // Calling getClass on each reference argument throws NullPointerException for a null
        // argument before any work is done.
        challenge.getClass();
        signature.getClass();
        identityPublicKey.getClass();
        seenNonces.getClass();
        // The expiry bound is exclusive: a nowMillis equal to expiresAtMillis already counts as
        // expired.
        if (nowMillis >= challenge.getExpiresAtMillis()) {
            return PeerRejection.EXPIRED;
        }
        if (signature.length == 0) {
            return PeerRejection.INVALID_SIGNATURE;
        }
        try {
            // The key is expected as standard Base64 of an X.509 public key encoding; invalid
            // Base64 throws IllegalArgumentException, which is caught below and reported as
            // UNUSABLE_KEY.
            byte[] der = Base64.getDecoder().decode(identityPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(der));
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(challenge.preimage());
            if (!verifier.verify(signature)) {
                return PeerRejection.INVALID_SIGNATURE;
            }
            byte[] nonce = challenge.getNonce();
            nonce.getClass();
            Set<String> nonces = seenNonces.delegate;
            // Nonces are stored as URL-safe Base64 strings without padding; Set.add returns false
            // when the same string is already present, and that marks a replay.
            Base64.Encoder withoutPadding = Base64.getUrlEncoder().withoutPadding();
            byte[] nonce2 = nonce;
            String encodedToString = withoutPadding.encodeToString(nonce2);
            encodedToString.getClass();
            if (nonces.add(encodedToString)) {
                return null;
            }
            return PeerRejection.REPLAYED;
        } catch (IllegalArgumentException e2) {
            return PeerRejection.UNUSABLE_KEY;
        } catch (GeneralSecurityException e3) {
            // A key that still parses means the signature itself was bad.
            try {
                byte[] der2 = Base64.getDecoder().decode(identityPublicKey);
                KeyFactory keyFactory2 = KeyFactory.getInstance("EC");
                keyFactory2.generatePublic(new X509EncodedKeySpec(der2));
                return PeerRejection.INVALID_SIGNATURE;
            } catch (Exception e4) {
                return PeerRejection.UNUSABLE_KEY;
            }
        }
    }
}
