/*
 * Stand-in for the AmneziaWG datapath (a native Go library and a device, which can't be had here):
 * only what the app calls.
 */
package org.amnezia.awg.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import org.amnezia.awg.crypto.Key;

/** Bytes and handshakes per peer of one tunnel, as read at one moment. */
public final class Statistics {
    private final Map<Key, PeerStats> peers = new LinkedHashMap<>();

    void add(Key peer, long rxBytes, long txBytes, long latestHandshakeEpochMillis) {
        peers.put(peer, new PeerStats(rxBytes, txBytes, latestHandshakeEpochMillis));
    }

    public Key[] peers() {
        return peers.keySet().toArray(new Key[0]);
    }

    public PeerStats peer(Key peer) {
        return peers.get(peer);
    }

    public long totalRx() {
        return peers.values().stream().mapToLong(PeerStats::getRxBytes).sum();
    }

    public long totalTx() {
        return peers.values().stream().mapToLong(PeerStats::getTxBytes).sum();
    }

    public static final class PeerStats {
        private final long rxBytes;
        private final long txBytes;
        private final long latestHandshakeEpochMillis;

        PeerStats(long rxBytes, long txBytes, long latestHandshakeEpochMillis) {
            this.rxBytes = rxBytes;
            this.txBytes = txBytes;
            this.latestHandshakeEpochMillis = latestHandshakeEpochMillis;
        }

        public long getRxBytes() {
            return rxBytes;
        }

        public long getTxBytes() {
            return txBytes;
        }

        /** 0 until the peer has answered a handshake. */
        public long getLatestHandshakeEpochMillis() {
            return latestHandshakeEpochMillis;
        }
    }
}
