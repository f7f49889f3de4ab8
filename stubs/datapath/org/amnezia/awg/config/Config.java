/*
 * Stand-in for the AmneziaWG library's config (a native Go library and a device, which can't be had
 * here): only what the app calls. Builders parse and check their input for real.
 */
package org.amnezia.awg.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A whole tunnel configuration: the interface and its peers. */
public final class Config {
    private final Interface iface;
    private final List<Peer> peers;

    private Config(Interface iface, List<Peer> peers) {
        this.iface = iface;
        this.peers = Collections.unmodifiableList(new ArrayList<>(peers));
    }

    public Interface getInterface() {
        return iface;
    }

    public List<Peer> getPeers() {
        return peers;
    }

    public static final class Builder {
        private Interface iface;
        private final List<Peer> peers = new ArrayList<>();

        public Builder setInterface(Interface iface) {
            this.iface = iface;
            return this;
        }

        public Builder addPeer(Peer peer) {
            for (Peer other : peers) {
                if (other.getPublicKey().equals(peer.getPublicKey())) throw new IllegalArgumentException("the same peer twice");
            }
            peers.add(peer);
            return this;
        }

        public Config build() {
            if (iface == null) throw new IllegalArgumentException("a config needs an interface");
            return new Config(iface, peers);
        }
    }
}
