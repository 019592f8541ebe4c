package com.pax.renvanix.aidl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.pax.renvanix.RenvaNixCommon;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import terminal.PaymentApp;

/**
 * Puts payment-app stand-ins on the Robolectric device and runs the blocking link calls the way
 * the app does: off the main thread, while the main looper (where binds complete) runs.
 */
public final class PaymentApps {
    private PaymentApps() {
    }

    /** A payment app under the package, found by the given actions and bindable by each of them. */
    public static PaymentApp install(String pkg, String... actions) {
        Application context = RuntimeEnvironment.getApplication();
        PaymentApp app = Robolectric.setupService(PaymentApp.class);
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, PaymentApp.class.getName());
        pm.addServiceIfNotPresent(component);
        for (String action : actions) {
            pm.addIntentFilterForService(component, new IntentFilter(action));
            // bindable by package or by the class found
            for (Intent intent : new Intent[]{new Intent(action).setPackage(pkg), new Intent(action).setComponent(component)}) {
                shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, component, app.onBind(intent));
            }
        }
        return app;
    }

    public static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = start(call);
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    public static <T> FutureTask<T> start(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "link-call").start();
        return task;
    }

    /** A sale frame: amount, ECR reference. */
    public static String sale(String amount, String ecrRef) {
        String body = String.join("\u001c", "T00", "1.64", "01", amount, "", ecrRef, "") + "\u0003";
        return "\u0002" + body + RenvaNixCommon.lrc(body);
    }
}
