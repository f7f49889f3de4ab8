/*
 * Stand-in for the AmneziaWG library's crypto (a native Go library and a device, which can't be had
 * here): only what the app calls.
 */
package org.amnezia.awg.crypto;

import java.util.Arrays;
import java.util.Base64;

/** A 32-byte Curve25519 key. */
public final class Key {
    public static final int LENGTH = 32;

    private final byte[] bytes;

    private Key(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public static Key fromBytes(byte[] bytes) throws KeyFormatException {
        if (bytes == null || bytes.length != LENGTH) throw new KeyFormatException();
        return new Key(bytes);
    }

    public static Key fromBase64(String base64) throws KeyFormatException {
        try {
            return fromBytes(Base64.getDecoder().decode(base64.trim()));
        } catch (IllegalArgumentException notBase64) {
            throw new KeyFormatException();
        }
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Key && Arrays.equals(bytes, ((Key) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
