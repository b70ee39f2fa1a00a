/*
 * Follows the chain of activities the app starts when it is launched, building each one under
 * Robolectric until an activity starts nothing more.
 */
package com.selratra.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a launcher would: the manifest's launcher activity, then each
 * activity it starts, printing the app's log. Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Routes android.util.Log output to standard output, so the app's log prints alongside
        // these lines.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest; it is null when no launcher activity is declared, and then
        // the loop never runs.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null) {
            System.out.println("AppLauncher: starting " + intent.getComponent().getClassName());
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            System.out.println("AppLauncher: " + activity.getClass().getSimpleName() + " running, finishing=" + activity.isFinishing());
            // Only the first activity each one started is followed, and null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
