/*
 * Stand-in for the AmneziaWG datapath (a native Go library and a device, which can't be had here):
 * only what the app calls. It keeps the tunnel's state and config, speaks a small UDP handshake
 * with the peer endpoint (a handshake counts only when the endpoint answers), sends keepalives
 * while up and counts the bytes both ways. No packets of the device are carried.
 */
package org.amnezia.awg.backend;

import android.content.Context;
import android.content.Intent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Map;
import org.amnezia.awg.config.Config;
import org.amnezia.awg.config.Peer;

public final class GoBackend {
    /** Called when the system starts the VPN by itself (always-on). */
    public interface AlwaysOnCallback {
        void alwaysOnTriggered();
    }

    private static volatile AlwaysOnCallback alwaysOnCallback;
    /** The running VPN service, registered by its onCreate. */
    private static volatile VpnService vpnService;

    private final Context context;
    private Datapath running;

    public GoBackend(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void setAlwaysOnCallback(AlwaysOnCallback callback) {
        alwaysOnCallback = callback;
    }

    /**
     * This stub returns a fixed string; the library reports the version of its native backend.
     */
    public String getVersion() {
        return "stand-in 1";
    }

    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws BackendException {
        if (state == Tunnel.State.DOWN) {
            stop();
        } else {
            Config use = config != null ? config : running != null ? running.config : null;
            if (use == null) throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
            start(use);
        }
        tunnel.onStateChange(state);
        return state;
    }

    /** Applies [config] to the interface that is up, keeping the interface. */
    public synchronized void setConfig(Tunnel tunnel, Config config) throws BackendException {
        if (running == null) throw new BackendException(BackendException.Reason.TUNNEL_NOT_UP);
        running.reconfigure(config);
    }

    /** Brings up a new interface for [config] in place of the one that is up. */
    public synchronized void replaceInterface(Tunnel tunnel, Config config) throws BackendException {
        if (running == null) throw new BackendException(BackendException.Reason.TUNNEL_NOT_UP);
        start(config);
    }

    public synchronized Statistics getStatistics(Tunnel tunnel) {
        Statistics stats = new Statistics();
        if (running != null) running.report(stats);
        return stats;
    }

    private void start(Config config) throws BackendException {
        if (android.net.VpnService.prepare(context) != null) {
            throw new BackendException(BackendException.Reason.VPN_NOT_AUTHORIZED);
        }
        // This stub throws at once when the service is not running; the library starts the service
        // and waits briefly for it to come up.
        VpnService service = vpnService;
        if (service == null) throw new BackendException(BackendException.Reason.UNABLE_TO_START_VPN);
        stop();
        try {
            running = new Datapath(config);
        } catch (IOException e) {
            throw new BackendException(BackendException.Reason.TUN_CREATION_ERROR, e.getMessage());
        }
    }

    private void stop() {
        if (running != null) running.stop();
        running = null;
    }

    /** The app's VPN service; the datapath runs while it does. */
    public static class VpnService extends android.net.VpnService {
        @Override
        public void onCreate() {
            super.onCreate();
            vpnService = this;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // The system starts an always-on VPN with the VpnService action.
            AlwaysOnCallback callback = alwaysOnCallback;
            if (intent != null && SERVICE_INTERFACE.equals(intent.getAction()) && callback != null) {
                callback.alwaysOnTriggered();
            }
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public void onDestroy() {
            if (vpnService == this) vpnService = null;
            super.onDestroy();
        }
    }

    /**
     * One interface that is up: a thread that handshakes with the peer endpoint, retrying every
     * second until it answers and again after two minutes, and sends keepalives in between. With
     * AmneziaWG settings, junk packets go before each initiation and the message types are the
     * magic headers.
     */
    private static final class Datapath implements Runnable {
        private static final int INITIATION = 1;
        private static final int RESPONSE = 2;
        private static final int DATA = 4;
        private static final long RETRY_MS = 1_000;
        private static final long REKEY_MS = 120_000;

        private final SecureRandom random = new SecureRandom();
        private final DatagramSocket socket;
        private final Thread thread;
        private volatile Config config;
        private volatile boolean stopped;
        private boolean handshakeWanted = true;
        /** A new config handshakes at once, not at the next retry. */
        private boolean configChanged;
        private long rxBytes;
        private long txBytes;
        private long handshakeAtMs;

        Datapath(Config config) throws IOException {
            this.config = config;
            // No interface is made, so this socket's traffic can't loop back into one.
            socket = new DatagramSocket();
            socket.setSoTimeout(100);
            thread = new Thread(this, "awg-datapath");
            thread.setDaemon(true);
            thread.start();
        }

        synchronized void reconfigure(Config next) {
            config = next;
            handshakeWanted = true;
            configChanged = true;
        }

        void stop() {
            stopped = true;
            socket.close();
        }

        synchronized void report(Statistics stats) {
            // Every peer gets the same counters here, so totals add them once per peer; the
            // library counts each peer on its own.
            for (Peer peer : config.getPeers()) stats.add(peer.getPublicKey(), rxBytes, txBytes, handshakeAtMs);
        }

        @Override
        public void run() {
            long lastInitiationMs = 0;
            long lastKeepaliveMs = 0;
            byte[] buffer = new byte[2048];
            while (!stopped) {
                Config current = config;
                if (current.getPeers().isEmpty()) {
                    sleep();
                    continue;
                }
                Peer peer = current.getPeers().get(0);
                Map<String, String> awg = current.getInterface().getObfuscation();
                long now = System.currentTimeMillis();
                InetSocketAddress endpoint;
                try {
                    endpoint = new InetSocketAddress(InetAddress.getByName(peer.getEndpointHost()), peer.getEndpointPort());
                    boolean wanted;
                    boolean changed;
                    synchronized (this) {
                        wanted = handshakeWanted || now - handshakeAtMs > REKEY_MS;
                        changed = configChanged;
                        configChanged = false;
                    }
                    if (wanted && (changed || now - lastInitiationMs >= RETRY_MS)) {
                        lastInitiationMs = now;
                        int junk = number(awg, "Jc", 0);
                        for (int i = 0; i < junk; i++) {
                            int low = number(awg, "Jmin", 0);
                            send(endpoint, randomBytes(low + random.nextInt(Math.max(1, number(awg, "Jmax", low) - low + 1))));
                        }
                        byte[] key = current.getInterface().getKeyPair().getPublicKey().getBytes();
                        send(endpoint, message(awg, "S1", type(awg, "H1", INITIATION), key));
                    } else if (!wanted && peer.getPersistentKeepalive() > 0
                            && now - lastKeepaliveMs >= peer.getPersistentKeepalive() * 1000L) {
                        lastKeepaliveMs = now;
                        send(endpoint, message(awg, "S4", type(awg, "H4", DATA), new byte[0]));
                    }
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    if (!endpoint.equals(packet.getSocketAddress())) continue;
                    synchronized (this) {
                        rxBytes += packet.getLength();
                        int skip = number(awg, "S2", 0);
                        if (packet.getLength() >= skip + 4 && matches(awg, "H2", RESPONSE,
                                ByteBuffer.wrap(buffer, skip, 4).order(ByteOrder.LITTLE_ENDIAN).getInt())) {
                            handshakeAtMs = System.currentTimeMillis();
                            handshakeWanted = false;
                        }
                    }
                } catch (SocketTimeoutException quiet) {
                    // nothing came back in this slice
                } catch (IOException e) {
                    if (!stopped) sleep();
                }
            }
        }

        private void send(InetSocketAddress to, byte[] data) throws IOException {
            socket.send(new DatagramPacket(data, data.length, to));
            synchronized (this) {
                txBytes += data.length;
            }
        }

        /** [junk of the named size][type, 4 bytes little-endian][payload]. */
        private byte[] message(Map<String, String> awg, String junkName, int type, byte[] payload) {
            int junk = number(awg, junkName, 0);
            ByteBuffer out = ByteBuffer.allocate(junk + 4 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
            out.put(randomBytes(junk)).putInt(type).put(payload);
            return out.array();
        }

        /** The magic header's value (a random one of a range), else the plain WireGuard type. */
        private int type(Map<String, String> awg, String header, int plain) {
            String value = awg.get(header);
            if (value == null) return plain;
            String[] range = value.split("-");
            long low = Long.parseLong(range[0]);
            long high = Long.parseLong(range[range.length - 1]);
            return (int) (low + (long) (random.nextDouble() * (high - low + 1)));
        }

        private static boolean matches(Map<String, String> awg, String header, int plain, int type) {
            String value = awg.get(header);
            if (value == null) return type == plain;
            String[] range = value.split("-");
            long unsigned = type & 0xFFFFFFFFL;
            return unsigned >= Long.parseLong(range[0]) && unsigned <= Long.parseLong(range[range.length - 1]);
        }

        private static int number(Map<String, String> awg, String name, int fallback) {
            String value = awg.get(name);
            return value == null ? fallback : Integer.parseInt(value);
        }

        private byte[] randomBytes(int count) {
            byte[] bytes = new byte[count];
            random.nextBytes(bytes);
            return bytes;
        }

        private static void sleep() {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
