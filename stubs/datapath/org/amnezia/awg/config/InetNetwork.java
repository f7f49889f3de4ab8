/*
 * Stand-in for the AmneziaWG library's config (a native Go library and a device, which can't be had
 * here): only what the app calls. Builders parse and check their input for real.
 */
package org.amnezia.awg.config;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/** An IP address with a prefix length, such as 10.0.0.2/32 or ::/0. */
public final class InetNetwork {
    private static final Pattern IPV4 = Pattern.compile("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");

    private final InetAddress address;
    private final int mask;

    private InetNetwork(InetAddress address, int mask) {
        this.address = address;
        this.mask = mask;
    }

    /** "address" or "address/prefix"; a missing prefix covers the single address. */
    public static InetNetwork parse(String network) {
        String text = network.trim();
        int slash = text.indexOf('/');
        InetAddress address = parseAddress(slash < 0 ? text : text.substring(0, slash));
        int max = address instanceof Inet4Address ? 32 : 128;
        int mask = max;
        if (slash >= 0) {
            try {
                mask = Integer.parseInt(text.substring(slash + 1));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad prefix length in " + network);
            }
            if (mask < 0 || mask > max) throw new IllegalArgumentException("prefix length out of range in " + network);
        }
        return new InetNetwork(address, mask);
    }

    /** A numeric IPv4 or IPv6 address; names are refused, so nothing is looked up. */
    static InetAddress parseAddress(String literal) {
        String text = literal.trim();
        if (text.startsWith("[") && text.endsWith("]")) text = text.substring(1, text.length() - 1);
        if (!IPV4.matcher(text).matches() && !(text.indexOf(':') >= 0 && text.matches("[0-9A-Fa-f:.]+"))) {
            throw new IllegalArgumentException("not a numeric address: " + literal);
        }
        try {
            return InetAddress.getByName(text);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("not a numeric address: " + literal, e);
        }
    }
}
