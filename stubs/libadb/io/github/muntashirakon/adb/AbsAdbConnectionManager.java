// Stand-in for io.github.muntashirakon:libadb-android (AbsAdbConnectionManager), which no registry
// serves. Only the members the app calls. It talks to no adbd: pairing succeeds for a reachable-looking
// endpoint and a six-digit code, connecting succeeds for a valid endpoint once paired, and streams
// opened on the connection carry no data.
package io.github.muntashirakon.adb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.github.muntashirakon.adb.android.AdbMdns;

import java.io.IOException;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbsAdbConnectionManager {
    private volatile boolean paired = false;
    private volatile boolean connected = false;

    @NonNull
    protected abstract PrivateKey getPrivateKey();

    @NonNull
    protected abstract Certificate getCertificate();

    @NonNull
    protected abstract String getDeviceName();

    /** Pairs with the wireless-debugging pairing service at host:port using the six-digit code. */
    public boolean pair(@NonNull String host, int port, @NonNull String pairingCode) throws Exception {
        // The key and certificate are what a pairing would exchange.
        getPrivateKey();
        getCertificate();
        paired = validEndpoint(host, port) && pairingCode.matches("\\d{6}");
        return paired;
    }

    /** Connects to adbd at host:port; only a paired key can connect. */
    public boolean connect(@NonNull String host, int port) throws Exception {
        connected = paired && validEndpoint(host, port);
        return connected;
    }

    /** Finds adbd's TLS connect service on this phone and connects to it, waiting up to timeoutMillis. */
    public boolean autoConnect(@NonNull Context context, long timeoutMillis) throws Exception {
        AtomicReference<InetAddress> host = new AtomicReference<>();
        AtomicReference<Integer> port = new AtomicReference<>();
        CountDownLatch found = new CountDownLatch(1);
        AdbMdns mdns = new AdbMdns(context, AdbMdns.SERVICE_TYPE_TLS_CONNECT, (hostAddress, p) -> {
            if (hostAddress != null && p > 0) {
                host.set(hostAddress);
                port.set(p);
                found.countDown();
            }
        });
        mdns.start();
        try {
            if (!found.await(timeoutMillis, TimeUnit.MILLISECONDS)) return false;
        } finally {
            mdns.stop();
        }
        return connect(host.get().getHostAddress(), port.get());
    }

    public boolean isConnected() {
        return connected;
    }

    @NonNull
    public AdbStream openStream(@NonNull String destination) throws IOException, InterruptedException {
        if (!connected) throw new IOException("Not connected to adbd");
        return new AdbStream();
    }

    public void disconnect() throws Exception {
        connected = false;
    }

    private static boolean validEndpoint(@Nullable String host, int port) {
        return host != null && !host.trim().isEmpty() && port > 0 && port <= 65535;
    }
}
