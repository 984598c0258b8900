// Stand-in for io.github.muntashirakon:libadb-android (AdbMdns), which no registry serves. Only the
// members the app calls: it looks for the wireless-debugging service through Android's own
// NsdManager and reports the address and port it resolves to.
package io.github.muntashirakon.adb.android;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;

public class AdbMdns {
    public static final String SERVICE_TYPE_TLS_PAIRING = "adb-tls-pairing";
    public static final String SERVICE_TYPE_TLS_CONNECT = "adb-tls-connect";

    public interface OnAdbDaemonDiscoveredListener {
        void onPortChanged(@Nullable InetAddress hostAddress, int port);
    }

    private final NsdManager nsdManager;
    private final String serviceType;
    private final OnAdbDaemonDiscoveredListener listener;
    private volatile boolean running = false;

    private final NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onStartDiscoveryFailed(String type, int errorCode) {
            running = false;
        }

        @Override
        public void onStopDiscoveryFailed(String type, int errorCode) {
        }

        @Override
        public void onDiscoveryStarted(String type) {
        }

        @Override
        public void onDiscoveryStopped(String type) {
        }

        @Override
        public void onServiceFound(NsdServiceInfo info) {
            if (running) nsdManager.resolveService(info, new Resolver());
        }

        @Override
        public void onServiceLost(NsdServiceInfo info) {
            if (running) listener.onPortChanged(null, -1);
        }
    };

    private final class Resolver implements NsdManager.ResolveListener {
        @Override
        public void onResolveFailed(NsdServiceInfo info, int errorCode) {
        }

        @Override
        public void onServiceResolved(NsdServiceInfo info) {
            if (running) listener.onPortChanged(info.getHost(), info.getPort());
        }
    }

    public AdbMdns(@NonNull Context context, @NonNull String serviceType,
            @NonNull OnAdbDaemonDiscoveredListener listener) {
        this.nsdManager = context.getSystemService(NsdManager.class);
        this.serviceType = "_" + serviceType + "._tcp";
        this.listener = listener;
    }

    public void start() {
        if (running) return;
        running = true;
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    public void stop() {
        if (!running) return;
        running = false;
        nsdManager.stopServiceDiscovery(discoveryListener);
    }
}
