/*
 * Stand-in for the AmneziaWG library's crypto (a native Go library and a device, which can't be had
 * here): only what the app calls.
 */
package org.amnezia.awg.crypto;

/** Key material that is not a 32-byte key. */
public final class KeyFormatException extends Exception {
    public KeyFormatException() {
        super("a key is 32 bytes");
    }
}
