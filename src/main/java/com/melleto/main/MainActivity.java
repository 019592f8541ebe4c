/*
 * Hosts the Flutter screen: after the base registration, a attaches two MethodChannels to the
 * executor's messenger, each with its own CallbackHandler. A Wi-Fi multicast lock and a Wi-Fi
 * performance lock live in two fields shared by the lifecycle methods. onCreate and each onResume
 * call acquireWifiLocks, which replaces a lock only when its field is null or no longer held.
 * onDestroy releases both locks and clears the fields before the base teardown.
 */
package com.melleto.main;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import bridge.CallbackHandler;

import plugin.MethodChannel;

import io.flutter.embedding.android.FlutterActivity;

import app.receipt.Config;

import w0.b;

public class MainActivity extends FlutterActivity {
    public static final int DEFAULT_VALUE = 0;
    public final String version = "1.3.13";
    public WifiManager.WifiLock wifiLock;
    public WifiManager.MulticastLock multicastLock;

    @Override
    public final void a(Config flutterEngine) {
        // Base registration runs first. Each channel name then gets its own CallbackHandler, built
        // with 0 or 1, so keep each number paired with its name.
        super.a(flutterEngine);
        // Both channels share this executor's messenger i.
        final b executor = flutterEngine.c;
        new MethodChannel(executor.i, "com.melleto.cds/device").setHandler(new CallbackHandler(this, 0));
        new MethodChannel(executor.i, "<poslinklib>").setHandler(new CallbackHandler(this, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        acquireWifiLocks();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming retries, so a lock that was lost or never taken is taken again, while held
        // locks are left alone.
        acquireWifiLocks();
    }

    public final void acquireWifiLocks() {
        final Object service = getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiManager wm = service instanceof WifiManager ? (WifiManager) service : null;
        // Without a WifiManager no lock is taken and the call ends quietly.
        if (wm == null) {
            return;
        }

        // Each lock has its own try, so a failure on the multicast lock still lets the Wi-Fi lock
        // be taken.
        try {
            if (multicastLock == null || !multicastLock.isHeld()) {
                final WifiManager.MulticastLock lock = wm.createMulticastLock("sampleco-cds-mdns");
                // Not reference counted, so the single release in onDestroy frees it however often
                // acquire was called on it.
                lock.setReferenceCounted(false);
                lock.acquire();
                multicastLock = lock;
            }
        } catch (Exception ignored) {
        }

        try {
            if (wifiLock == null || !wifiLock.isHeld()) {
                final int lockMode = Build.VERSION.SDK_INT >= 29
                    ? WifiManager.WIFI_MODE_FULL_LOW_LATENCY
                    : WifiManager.WIFI_MODE_FULL_HIGH_PERF;
                final WifiManager.WifiLock lock = wm.createWifiLock(lockMode, "sampleco-cds-ws");
                lock.setReferenceCounted(false);
                lock.acquire();
                wifiLock = lock;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onDestroy() {
        try {
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
        } catch (Exception ignored) {
        }
        try {
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception ignored) {
        }
        // Cleared so a later acquireWifiLocks call builds new locks instead of checking released
        // ones.
        multicastLock = null;
        wifiLock = null;
        super.onDestroy();
    }
}
