/*
 * Checks what destroying a FlutterActivity does to its engine. The cleanup callbacks run,
 * onDestroy before cleanup. The views held by both view hosts are detached from their parent and
 * the hosts are emptied. The held state and the activity binding are cleared.
 */
package app.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import io.flutter.embedding.android.FlutterActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EngineCleanupTest {
    @Test
    public void engineAttachesTheActivityAndCleansUpWhenDestroyed() {
        ActivityController<FlutterActivity> controller = Robolectric.buildActivity(FlutterActivity.class).setup();
        FlutterActivity activity = controller.get();
        Config engine = activity.flutterEngine;
        // setup has already bound this activity into the engine.
        assertSame(activity, engine.activityBinding.activity);

        FrameLayout parent = new FrameLayout(activity);
        View first = new View(activity);
        View second = new View(activity);
        View third = new View(activity);
        parent.addView(first);
        parent.addView(second);
        parent.addView(third);
        // The keys are arbitrary ids; views in two hosts let the test see that both hosts are
        // emptied.
        engine.primaryViewHost.o.put(3, first);
        engine.primaryViewHost.o.put(8, second);
        engine.secondaryViewHost.k.put(1, third);
        // Any non-null value works here, since the test only checks that it is cleared to null.
        engine.stateHolder.value = new byte[] {1};
        List<String> events = new ArrayList<>();
        engine.cleanupCallbacks.add(new CleanupCallback() {
            @Override
            public void onDestroy() {
                events.add("destroy");
            }

            @Override
            public void cleanup() {
                events.add("cleanup");
            }
        });

        controller.destroy();

        assertEquals(List.of("destroy", "cleanup"), events);
        assertEquals(0, engine.primaryViewHost.o.size());
        assertEquals(0, engine.secondaryViewHost.k.size());
        // The parent was built by the test itself, so its empty child list shows the engine
        // removes views from whatever parent holds them.
        assertEquals(0, parent.getChildCount());
        assertNull(engine.stateHolder.value);
        assertNull(engine.activityBinding);
    }
}
