/*
 * Base for the Robolectric tests. Before each test it points app at the runtime application,
 * resets the non-final static fields of the listed classes, empties the camera's flash-mode log
 * and posts an 80% battery. After each test it stops the torch and then joins the threads that
 * blinks collected. Helpers let subclasses run the main looper, open the settings screen, wait on
 * work done by other threads and count how often the torch was switched on.
 */
package com.norsaZa;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.norsaZa.activities.MainActivity;
import com.norsaZa.activities.ProjectMain;
import com.norsaZa.alert.FlashManager;
import com.norsaZa.listener.CallEvent;
import com.norsaZa.utils.AdmobUtils;
import com.norsaZa.utils.SharePreferenceUtils;
import com.startapp.android.publish.adsCommon.StartAppAd;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test shares: the app's static state cleared, a charged battery, and the torch's
 * flash modes recorded in the order the camera received them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.RecordingCamera.class)
public abstract class AppTestCase {
    protected Application app;
    /**
     * Gathered by blinks over the whole test; stopTorch joins them so no such thread outlives its
     * test and adds flash modes to the next test's log.
     */
    private final Set<Thread> blinkThreads = new HashSet<>();

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test in one JVM, so without this reset, for example,
        // rateDialog's activity or a FlashManager instance from one test would still be set in the
        // next.
        clearStatics(SharePreferenceUtils.class, FlashManager.class, AdmobUtils.class, rateDialog.class,
                NotificationService.class, ProjectMain.class, AdRequest.class, StartAppAd.class, CallEvent.class);
        // The shadow's list is static as well, so it is emptied here; otherwise torchCount would
        // add up modes from earlier tests.
        RecordingCamera.flashModes.clear();
        // Readers of the sticky battery intent see 80% unless a test calls setBattery with another
        // level.
        setBattery(80);
    }

    @After
    public void stopTorch() throws InterruptedException {
        // instance is null when the test never started the torch; the torch is stopped before the
        // join below waits on the blink threads.
        if (FlashManager.instance != null) {
            FlashManager.instance.stop();
        }
        join(blinkThreads);
    }

    protected void setBattery(int level) {
        // Being sticky, this intent is what a later registerReceiver(null, filter) for
        // ACTION_BATTERY_CHANGED returns; for example, level 40 on scale 100 reads as 40%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper, such as posted Runnables and
        // dialog button messages; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings screen as the home screen's settings row opens it, its ads answered. */
    protected static MainActivity openSettings(ProjectMain home) {
        home.findViewById(R.id.settingLayout).performClick();
        // The click only records the started intent in the shadow, so the settings activity is
        // built from that same intent to see its extras.
        MainActivity settings = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return settings;
    }

    /** Waits, never longer than 10 s, for what a blink on its own thread does. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls with Thread.yield rather than sleeping; the assertion fails the test once 10 000
        // ms of wall-clock time pass without the condition holding.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.yield();
        }
    }

    /** Runs the action and gives the threads that it started as the blinks do, unnamed. */
    protected Set<Thread> blinks(Runnable action) {
        // Threads in the later snapshot but not in this one were started by the action; a thread
        // that ends before the second snapshot is not caught.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // Java names unnamed threads Thread-N, so this drops looper and pool threads that have
        // their own names.
        started.removeIf(thread -> !thread.getName().startsWith("Thread-"));
        blinkThreads.addAll(started);
        return started;
    }

    /** Waits for the blinks to end: their sleeps take no real time under Robolectric. */
    protected static void join(Set<Thread> threads) throws InterruptedException {
        for (Thread thread : threads) {
            // Each thread gets up to 10 s; a thread still alive then fails the test instead of
            // hanging the run.
            thread.join(10_000);
            assertFalse("a blink still runs", thread.isAlive());
        }
    }

    protected static int torchCount() {
        // The lock is needed because blink threads add to the synchronized list while frequency
        // iterates it; for example, modes [torch, off, torch] give 2.
        synchronized (RecordingCamera.flashModes) {
            return Collections.frequency(RecordingCamera.flashModes, Camera.Parameters.FLASH_MODE_TORCH);
        }
    }

    private static void clearStatics(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Final fields are skipped because set would throw on them; synthetic fields are
                // left as they are.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    // Only boolean and int get a typed default; a field of any other type is set
                    // to null.
                    f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : null);
                }
            }
        }
    }

    /** Robolectric's camera, keeping each flash mode that the torch is set to. */
    @Implements(Camera.class)
    public static class RecordingCamera extends ShadowCamera {
        /**
         * Static because Robolectric makes one shadow per Camera, and synchronized because blink
         * threads set parameters off the test thread.
         */
        public static final List<String> flashModes = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // The parent call still runs, so the shadow keeps the parameters it was given.
            super.setParameters(parameters);
            flashModes.add(parameters.getFlashMode());
        }
    }
}
