/*
 * Runs the launch test through JUnitCore from a plain main method, prints each failure's stack
 * trace, and exits with status 0 on success or 1 otherwise. The test resolves the package's
 * launcher activity from the manifest as the system would, drives it to resumed, and prints its
 * class name, whether the flash alert button shows the on drawable, and the text under that
 * button.
 */
package com.norsaZa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as Android does, on Robolectric, and prints what its screen shows.
 * Run it with: mvn -q test-compile exec:java -Dexec.mainClass=com.norsaZa.Start -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        if (!result.wasSuccessful()) {
            result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // The first match is taken, and the class is loaded by name, so the test follows whichever
        // activity the manifest marks as launcher; get(0) throws if none matches.
        Class<? extends Activity> launched = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launched, launcher).create().start().resume().get();

        // getCreatedFromResId gives the drawable resource the background was inflated from, so on
        // is true only for the on drawable.
        boolean on = shadowOf(activity.findViewById(R.id.onBtn).getBackground()).getCreatedFromResId() == R.drawable.on;
        System.out.println("Running: " + activity.getClass().getName());
        System.out.println("Flash alert: " + (on ? "ON" : "OFF") + " (button shows drawable/" + (on ? "on" : "off")
                + ", text \"" + ((TextView) activity.findViewById(R.id.onText)).getText() + "\")");
    }
}
