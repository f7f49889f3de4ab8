/*
 * Stand-in for the AmneziaWG library's config (a native Go library and a device, which can't be had
 * here): only what the app calls. Builders parse and check their input for real.
 */
package org.amnezia.awg.config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import org.amnezia.awg.crypto.KeyPair;

/** This side of the tunnel: key, addresses, DNS, MTU and the AmneziaWG obfuscation settings. */
public final class Interface {
    private final KeyPair keyPair;
    private final List<InetNetwork> addresses;
    private final List<InetAddress> dnsServers;
    private final int mtu;
    private final Map<String, String> obfuscation;

    private Interface(Builder b) {
        keyPair = b.keyPair;
        addresses = Collections.unmodifiableList(new ArrayList<>(b.addresses));
        dnsServers = Collections.unmodifiableList(new ArrayList<>(b.dnsServers));
        mtu = b.mtu;
        obfuscation = Collections.unmodifiableMap(new TreeMap<>(b.obfuscation));
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    /** The AmneziaWG settings that were set, by their config-file names (Jc, Jmin, S1, H1, I1, ...). */
    public Map<String, String> getObfuscation() {
        return obfuscation;
    }

    public static final class Builder {
        /** A magic header: a 32-bit number, or a range of them "low-high". */
        private static final Pattern MAGIC = Pattern.compile("\\d{1,10}(-\\d{1,10})?");

        private KeyPair keyPair;
        private final List<InetNetwork> addresses = new ArrayList<>();
        private final List<InetAddress> dnsServers = new ArrayList<>();
        /**
         * An MTU left unset stays 1420 in this stub, while the library's Interface keeps an unset
         * MTU empty, its getMtu() giving an empty Optional.
         */
        private int mtu = 1420;
        private final Map<String, String> obfuscation = new TreeMap<>();

        public Builder setKeyPair(KeyPair keyPair) {
            this.keyPair = keyPair;
            return this;
        }

        public Builder setMtu(int mtu) {
            // Bad values throw IllegalArgumentException throughout this stub, while the library's
            // builders throw its checked BadConfigException.
            if (mtu < 576 || mtu > 65535) throw new IllegalArgumentException("MTU out of range: " + mtu);
            this.mtu = mtu;
            return this;
        }

        public Builder addAddress(InetNetwork address) {
            addresses.add(address);
            return this;
        }

        /** A comma-separated list of numeric resolver addresses. */
        public Builder parseDnsServers(String dnsServers) {
            for (String server : dnsServers.split(",")) {
                // A name that is not a numeric address throws here, while the library's
                // parseDnsServers keeps such a name as a DNS search domain.
                if (!server.trim().isEmpty()) this.dnsServers.add(InetNetwork.parseAddress(server));
            }
            return this;
        }

        public Builder setJunkPacketCount(int count) {
            return size("Jc", count, 0, 128);
        }

        public Builder setJunkPacketMinSize(int size) {
            return size("Jmin", size, 0, 1280);
        }

        public Builder setJunkPacketMaxSize(int size) {
            return size("Jmax", size, 0, 1280);
        }

        public Builder setInitPacketJunkSize(int size) {
            return size("S1", size, 0, 1132);
        }

        public Builder setResponsePacketJunkSize(int size) {
            return size("S2", size, 0, 1188);
        }

        public Builder setCookieReplyPacketJunkSize(int size) {
            return size("S3", size, 0, 1216);
        }

        public Builder setTransportPacketJunkSize(int size) {
            return size("S4", size, 0, 1216);
        }

        public Builder setInitPacketMagicHeader(String header) {
            return magic("H1", header);
        }

        public Builder setResponsePacketMagicHeader(String header) {
            return magic("H2", header);
        }

        public Builder setUnderloadPacketMagicHeader(String header) {
            return magic("H3", header);
        }

        public Builder setTransportPacketMagicHeader(String header) {
            return magic("H4", header);
        }

        public Builder setSpecialJunkI1(String junk) {
            return junk("I1", junk);
        }

        public Builder setSpecialJunkI2(String junk) {
            return junk("I2", junk);
        }

        public Builder setSpecialJunkI3(String junk) {
            return junk("I3", junk);
        }

        public Builder setSpecialJunkI4(String junk) {
            return junk("I4", junk);
        }

        public Builder setSpecialJunkI5(String junk) {
            return junk("I5", junk);
        }

        private Builder size(String name, int value, int min, int max) {
            if (value < min || value > max) throw new IllegalArgumentException(name + " out of range: " + value);
            obfuscation.put(name, Integer.toString(value));
            return this;
        }

        private Builder magic(String name, String value) {
            String text = value.trim();
            if (!MAGIC.matcher(text).matches()) throw new IllegalArgumentException(name + " is not a magic header: " + value);
            for (String part : text.split("-")) {
                if (Long.parseLong(part) > 0xFFFFFFFFL) throw new IllegalArgumentException(name + " is over 32 bits: " + value);
            }
            obfuscation.put(name, text);
            return this;
        }

        private Builder junk(String name, String value) {
            // Special junk is a tag list such as "<b 0x1234><r 16>"; a blank one is not sent.
            String text = value.trim();
            if (!text.isEmpty() && !(text.startsWith("<") && text.endsWith(">"))) {
                throw new IllegalArgumentException(name + " is not a tag list: " + value);
            }
            obfuscation.put(name, text);
            return this;
        }

        public Interface build() {
            if (keyPair == null) throw new IllegalArgumentException("an interface needs a key pair");
            String jmin = obfuscation.get("Jmin");
            String jmax = obfuscation.get("Jmax");
            if (jmin != null && jmax != null && Integer.parseInt(jmin) > Integer.parseInt(jmax)) {
                throw new IllegalArgumentException("Jmin is above Jmax");
            }
            return new Interface(this);
        }
    }
}
