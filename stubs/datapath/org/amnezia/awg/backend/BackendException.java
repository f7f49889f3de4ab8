/*
 * Stand-in for the AmneziaWG datapath (a native Go library and a device, which can't be had here):
 * only what the app calls.
 */
package org.amnezia.awg.backend;

import java.util.Arrays;

/** The datapath refused a request; [getReason] says why and [getFormat] gives the details. */
public final class BackendException extends Exception {
    /**
     * The library has more reasons than these five.
     */
    public enum Reason { VPN_NOT_AUTHORIZED, UNABLE_TO_START_VPN, TUN_CREATION_ERROR, TUNNEL_MISSING_CONFIG, TUNNEL_NOT_UP }

    private final Reason reason;
    private final Object[] format;

    public BackendException(Reason reason, Object... format) {
        super(reason + (format.length == 0 ? "" : " " + Arrays.toString(format)));
        this.reason = reason;
        this.format = format;
    }

    public Reason getReason() {
        return reason;
    }

    public Object[] getFormat() {
        return format;
    }
}
