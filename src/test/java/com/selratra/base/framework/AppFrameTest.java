/*
 * Robolectric tests of the framework pieces wired through GameCenter. They cover the splash
 * launcher's hand-off, deep-link query capture into Util, the photo viewer's loading indicator,
 * and the order in which Cocos2dxApp passes callbacks to its beans. Statics outlive a single test,
 * so the query string is reset before use and the shared instance is checked after destroy.
 */
package com.selratra.base.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selratra.base.util.Util;
import com.selratra.gamecenter.GameCenter;
import com.selratra.gamecenter.PhotoViewActivity;
import com.selratra.gamecenter.SplashActivity;
import com.selratra.kkkk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {

    @Test
    public void launcherStartsGameCenterWithItsExtrasAndSetsUpTheApp() {
        // Starts from the package's own launch intent, so SplashActivity receives the action and
        // categories of a real launch, plus the extra added below.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch.putExtra("messageCode", "m7");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Robolectric records the started intent without running it, so the test can inspect it
        // and then build GameCenter from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(GameCenter.class.getName(), next.getComponent().getClassName());
        assertEquals("m7", next.getStringExtra("messageCode"));

        // Built from the recorded intent, so the extras pass through exactly as SplashActivity
        // copied them.
        GameCenter game = Robolectric.buildActivity(GameCenter.class, next).setup().get();
        assertSame(game, Cocos2dxApp.getContext());
        // Setup must leave the image loader initialised, which the photo viewer test depends on.
        assertTrue(ImageLoader.getInstance().isInited());
        View decor = game.getWindow().getDecorView();
        // Setup hides the navigation bar. Clearing the flags and then regaining focus must hide it
        // again.
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decor.setSystemUiVisibility(0);
        game.onWindowFocusChanged(true);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void deepLinkStoresItsQueryAndAPlainStartStoresNothing() {
        // Reset first, because an earlier test may have left a query in the static field.
        Util.setBrowserQueryString(null);
        Robolectric.buildActivity(GameCenter.class, new Intent()).setup();
        assertNull(Util.getBrowserQueryString());

        // Only the part after "?" is expected to be stored, without the scheme, host or question
        // mark.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("thaipokdeng://open?room=12&code=ab"));
        Robolectric.buildActivity(GameCenter.class, view).setup();
        assertEquals("room=12&code=ab", Util.getBrowserQueryString());
    }

    @Test
    public void photoViewerHidesItsIndicatorOnceTheImageLoadsOrFails() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(image);
        // An 8x8 PNG that decodes. The second URI names no file, so that load fails.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String[] uris = {Uri.fromFile(image).toString(), "file:///no/such/photo.png"};
        for (String uri : uris) {
            Intent intent = new Intent().putExtra("imageUri", uri);
            PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
            View indicator = viewer.findViewById(R.id.avi_Indicator);
            // Polls at most 100 times with 50 ms sleeps, about 5 s. Each pass idles the main
            // looper so that load callbacks posted back to it can run.
            for (int i = 0; i < 100 && indicator.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The indicator must be gone after both a success and a failure.
            assertEquals(uri, View.GONE, indicator.getVisibility());
            ImageView photo = viewer.findViewById(R.id.iv_photoNet);
            // Only the real file may leave a drawable in the view; the missing file must leave
            // none.
            assertEquals(uri, uri == uris[0], photo.getDrawable() != null);
        }
    }

    @Test
    public void lifecycleAndResultsReachEveryBeanInOrder() {
        final List<String> seen = new ArrayList<String>();
        ActivityController<GameCenter> controller = Robolectric.buildActivity(GameCenter.class, new Intent());
        // Both beans are added before setup, so they are already registered when onCreate passes
        // to the manager.
        for (final String name : new String[]{"a", "b"}) {
            controller.get().beanManager.add(new IBean() {
                public void onCreate(Activity activity, Bundle state) { seen.add(name + ":create"); }
                public void onRestoreInstanceState(Activity activity, Bundle state) { seen.add(name + ":restore"); }
                public void onStart(Activity activity) { seen.add(name + ":start"); }
                public void onRestart(Activity activity) { seen.add(name + ":restart"); }
                public void onSaveInstanceState(Activity activity, Bundle state) { seen.add(name + ":save"); }
                public void onPause(Activity activity) { seen.add(name + ":pause"); }
                public void onResume(Activity activity) { seen.add(name + ":resume"); }
                public void onStop(Activity activity) { seen.add(name + ":stop"); }
                public void onDestroy(Activity activity) { seen.add(name + ":destroy"); }
                public void onActivityResult(Activity activity, int request, int result, Intent data) {
                    seen.add(name + ":result" + request);
                }
                public void onRequestPermissionsResult(int request, String[] permissions, int[] grants) {
                    seen.add(name + ":permissions" + request);
                }
            });
        }
        // Drives a full first run, then pause, stop, restart and resume, which the expected list
        // below records step by step.
        controller.setup().pause().stop().restart().resume();
        controller.get().startActivityForResult(new Intent(Intent.ACTION_PICK), 5);
        // Robolectric matches the result to request code 5 by the same intent, which must reach
        // the beans as result5.
        shadowOf(controller.get()).receiveResult(new Intent(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent());
        controller.get().onRequestPermissionsResult(6, new String[0], new int[0]);
        // The state is saved before the final pause, so save appears ahead of the last pause, stop
        // and destroy.
        controller.saveInstanceState(new Bundle()).pause().stop().destroy();
        // Each event reaches a before b, following the order the beans were added.
        assertEquals("[a:create, b:create, a:start, b:start, a:resume, b:resume, a:pause, b:pause, a:stop, b:stop,"
                + " a:restart, b:restart, a:start, b:start, a:resume, b:resume, a:result5, b:result5,"
                + " a:permissions6, b:permissions6, a:save, b:save, a:pause, b:pause, a:stop, b:stop,"
                + " a:destroy, b:destroy]", seen.toString());
        // Destroying the only instance must clear the shared context.
        assertNull(Cocos2dxApp.getContext());
    }
}
