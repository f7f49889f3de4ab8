/*
 * Stand-in for the AmneziaWG library's crypto (a native Go library and a device, which can't be had
 * here): only what the app calls. X25519 comes from BouncyCastle.
 */
package org.amnezia.awg.crypto;

import org.bouncycastle.math.ec.rfc7748.X25519;

/** A private key and the X25519 public key derived from it. */
public final class KeyPair {
    private final Key publicKey;

    public KeyPair(Key privateKey) {
        byte[] pub = new byte[Key.LENGTH];
        X25519.scalarMultBase(privateKey.getBytes(), 0, pub, 0);
        try {
            this.publicKey = Key.fromBytes(pub);
        } catch (KeyFormatException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    public Key getPublicKey() {
        return publicKey;
    }
}
