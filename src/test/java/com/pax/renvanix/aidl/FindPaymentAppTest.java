package com.pax.renvanix.aidl;

import static com.pax.renvanix.aidl.PaymentApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import connection.MultipleHostException;
import terminal.PaymentApp;

/** H5: the payment app found by its service action, and "Multiple Host Found" when several are. */
@RunWith(RobolectricTestRunner.class)
public class FindPaymentAppTest {
    @Test
    public void oneHostIsFoundSeveralAreRefused() throws Exception {
        MessengerConnection.instance = null;
        PaxQChipAIDL.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        PaxAIDLConnection link = new PaxAIDLConnection(context, "");
        assertEquals("ERROR:BROADPOS NOT FOUND", link.connect(1000));
        install("com.example.a", PaymentApp.BRIDGE);
        assertEquals("com.example.a", PaxAIDLConnection.findBroadPosPackage(context));
        // a standard app beside it is set aside
        install(PaxAIDLConnection.PACKAGE_P2PE, PaymentApp.BRIDGE, PaymentApp.QCHIP);
        assertEquals("com.example.a", PaxAIDLConnection.findBroadPosPackage(context));
        install("com.example.b", PaymentApp.BRIDGE, PaymentApp.QCHIP);
        MultipleHostException e = assertThrows(MultipleHostException.class,
                () -> PaxAIDLConnection.findBroadPosPackage(context));
        assertEquals("Multiple Host Found", e.getMessage());
        assertEquals("ERROR:MULTIPLE BROADPOS NOT ALLOWED", link.connect(1000));
        // a package the caller names is taken, if it is installed
        new PaxAIDLConnection(context, "com.example.b");
        assertEquals("com.example.b", PaxAIDLConnection.findBroadPosPackage(context));
        new PaxAIDLConnection(context, "com.example.c");
        assertEquals("", PaxAIDLConnection.findBroadPosPackage(context));

        // QChip: no tie-break; an app without the QChip service is not enough
        PaxQChipAIDL.ConnectCallback[] callback = new PaxQChipAIDL.ConnectCallback[1];
        List<String> seen = PaxQChipAIDLTest.record(callback);
        PaxQChipAIDL.getInstance(context).connect(callback[0]);
        assertEquals("[ERROR:MULTIPLE BROADPOS NOT ALLOWED]", seen.toString());
    }
}
