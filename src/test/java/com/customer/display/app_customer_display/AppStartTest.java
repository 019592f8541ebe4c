package com.customer.display.app_customer_display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiManager;

/** G1, G2 and G13: the start, the device channel, and what the code leaves unimplemented. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** G1: the locks are taken on start, not again on resume, and let go on destroy. */
    @Test
    public void startTakesTheNetworkLocksOnce() {
        Channel app = new Channel();
        MainActivity activity = app.controller.get();
        ShadowWifiManager wifi = shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        WifiManager.MulticastLock multicast = activity.multicastLock;
        WifiManager.WifiLock wifiLock = activity.wifiLock;
        assertTrue(multicast.isHeld());
        assertTrue(wifiLock.isHeld());
        // one multicast lock and one Wi-Fi lock
        assertEquals(2, wifi.getActiveLockCount());

        app.controller.pause().resume();
        assertSame(multicast, activity.multicastLock);
        assertSame(wifiLock, activity.wifiLock);
        assertEquals(2, wifi.getActiveLockCount());

        app.close();
        assertFalse(multicast.isHeld());
        assertFalse(wifiLock.isHeld());
        assertEquals(0, wifi.getActiveLockCount());
    }

    /** G2: the device seed is the Android ID and the package name; other device calls are not implemented. */
    @Test
    public void deviceChannelGivesTheStableSeed() throws Exception {
        Channel app = new Channel();
        MainActivity activity = app.controller.get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3|" + activity.getPackageName(), Channel.await(app.send("com.melleto.cds/device", "getStableDeviceSeed", null)));
        assertEquals("not implemented", Channel.await(app.send("com.melleto.cds/device", "pay", null)));
        app.close();
    }

    /** G13: printSummary stops with its reason; an unknown method is not implemented. */
    @Test
    public void printSummaryAndUnknownMethodsAreNotImplemented() throws Exception {
        Channel app = new Channel();
        assertEquals("error: An operation is not implemented: printSummary is not implemented", app.call("printSummary", null));
        assertEquals("not implemented", app.call("printReport", null));
        app.close();
    }
}
