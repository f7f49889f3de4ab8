/*
 * Stand-in for the AmneziaWG library's config (a native Go library and a device, which can't be had
 * here): only what the app calls. Builders parse and check their input for real.
 */
package org.amnezia.awg.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.amnezia.awg.crypto.Key;

/** The other side of the tunnel: its key, endpoint, keepalive and the routes sent through it. */
public final class Peer {
    private final Key publicKey;
    private final Key preSharedKey;
    private final String endpointHost;
    private final int endpointPort;
    private final int persistentKeepalive;
    private final List<InetNetwork> allowedIps;

    private Peer(Builder b) {
        publicKey = b.publicKey;
        preSharedKey = b.preSharedKey;
        endpointHost = b.endpointHost;
        endpointPort = b.endpointPort;
        persistentKeepalive = b.persistentKeepalive;
        allowedIps = Collections.unmodifiableList(new ArrayList<>(b.allowedIps));
    }

    public Key getPublicKey() {
        return publicKey;
    }

    /** The endpoint's host, a name or a numeric address without brackets; null when none is set. */
    public String getEndpointHost() {
        return endpointHost;
    }

    public int getEndpointPort() {
        return endpointPort;
    }

    /** Seconds between keepalives; 0 when off. */
    public int getPersistentKeepalive() {
        return persistentKeepalive;
    }

    public static final class Builder {
        private Key publicKey;
        private Key preSharedKey;
        private String endpointHost;
        private int endpointPort;
        private int persistentKeepalive;
        private final List<InetNetwork> allowedIps = new ArrayList<>();

        public Builder setPublicKey(Key publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder setPreSharedKey(Key preSharedKey) {
            this.preSharedKey = preSharedKey;
            return this;
        }

        /** "host:port", with an IPv6 address in brackets: "[2001:db8::1]:51820". */
        public Builder parseEndpoint(String endpoint) {
            String text = endpoint.trim();
            int colon = text.lastIndexOf(':');
            if (colon <= 0) throw new IllegalArgumentException("no port in endpoint " + endpoint);
            String host = text.substring(0, colon);
            if (host.startsWith("[") && host.endsWith("]")) {
                host = host.substring(1, host.length() - 1);
            } else if (host.indexOf(':') >= 0) {
                throw new IllegalArgumentException("an IPv6 endpoint needs brackets: " + endpoint);
            }
            int port;
            try {
                port = Integer.parseInt(text.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad port in endpoint " + endpoint);
            }
            if (host.isEmpty() || port < 1 || port > 65535) throw new IllegalArgumentException("bad endpoint " + endpoint);
            endpointHost = host;
            endpointPort = port;
            return this;
        }

        public Builder setPersistentKeepalive(int seconds) {
            if (seconds < 0 || seconds > 65535) throw new IllegalArgumentException("keepalive out of range: " + seconds);
            persistentKeepalive = seconds;
            return this;
        }

        public Builder addAllowedIp(InetNetwork network) {
            allowedIps.add(network);
            return this;
        }

        public Peer build() {
            if (publicKey == null) throw new IllegalArgumentException("a peer needs a public key");
            return new Peer(this);
        }
    }
}
