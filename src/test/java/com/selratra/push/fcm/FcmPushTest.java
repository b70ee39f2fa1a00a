/*
 * Checks Firebase push handling by starting FcmPushIDService and FcmPushReceiver directly with the
 * intents Firebase delivers, after a GameCenter activity has been set up. Token tests read the Lua
 * calls recorded in Cocos2dxLuaJavaBridge.CALLS and drive the activity's lifecycle to show when
 * the token is delivered, held or dropped. Message tests read the posted notifications from the
 * NotificationManager shadow, including the PendingIntent each one opens and its custom
 * RemoteViews. idle pumps the main looper, so work posted there runs before each assertion.
 */
package com.selratra.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selratra.gamecenter.GameCenter;
import com.selratra.gamecenter.SplashActivity;
import com.selratra.kkkk.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FcmPushTest {

    private static void refreshToken() {
        // create runs onCreate, then startCommand hands the intent over as a started service would
        // receive it, with flags 0 and start id 1.
        Robolectric.buildService(FcmPushIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    }

    private static void push(String... extras) {
        // Every message carries a "from" extra; the varargs are key/value pairs, so push("title",
        // "A") puts title=A, and an odd count throws ArrayIndexOutOfBoundsException.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(FcmPushReceiver.class, intent).create().startCommand(0, 1);
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void tokenRefreshHandsTheTokenToTheLuaCallback() {
        // Resets the token handle left by an earlier test; any entry this produces is cleared on
        // the next line.
        FcmPushInterface.setTokenCallback(-1);
        Cocos2dxLuaJavaBridge.CALLS.clear();
        Robolectric.buildActivity(GameCenter.class, new Intent()).setup();
        FcmPushInterface.setTokenCallback(5);
        // Replacing handle 5 with 7 is expected to release 5, and only 7 receives the token.
        FcmPushInterface.setTokenCallback(7);
        refreshToken();
        idle();
        // Read after the refresh, the same token the service is expected to have passed on.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(Arrays.asList("release 5", "call 7 " + token), Cocos2dxLuaJavaBridge.CALLS);
    }

    @Test
    public void tokenWaitsForTheResumedAppAndIsDroppedWithoutIt() {
        FcmPushInterface.setTokenCallback(8);
        Cocos2dxLuaJavaBridge.CALLS.clear();
        ActivityController<GameCenter> app = Robolectric.buildActivity(GameCenter.class, new Intent()).setup();
        // While the activity is paused, the refreshed token is expected to be held rather than
        // sent.
        app.pause();
        refreshToken();
        idle();
        assertEquals(0, Cocos2dxLuaJavaBridge.CALLS.size());
        // Resuming is expected to deliver the held token exactly once.
        app.resume();
        idle();
        assertEquals(Arrays.asList("call 8 " + FirebaseInstanceId.getInstance().getToken()),
                Cocos2dxLuaJavaBridge.CALLS);

        // Once the activity is destroyed, a further refresh is expected to add nothing, so CALLS
        // keeps only the earlier call.
        app.pause().stop().destroy();
        refreshToken();
        idle();
        assertEquals(1, Cocos2dxLuaJavaBridge.CALLS.size());
    }

    @Test
    public void dataMessagePostsANotificationOpeningSplashWithItsMessageCode() {
        Robolectric.buildActivity(GameCenter.class, new Intent()).setup();
        // A data message uses the keys title, content and messageCode.
        push("title", "Table open", "content", "Come and play", "messageCode", "m42");
        idle();
        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Table open", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and play", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the intent the PendingIntent wraps, which is expected to open
        // SplashActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("m42", open.getStringExtra("messageCode"));

        push("title", "Next table", "content", "Join", "messageCode", "m43");
        idle();
        // A second push must not change the first notification's intent, which still carries m42.
        assertEquals("m42", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("messageCode"));
    }

    @Test
    public void notificationPayloadIsTheFallbackAndNoTitlePostsNothing() {
        Robolectric.buildActivity(GameCenter.class, new Intent()).setup();
        // A data message without a title, and a notification payload with only a body, are both
        // expected to post nothing.
        push("content", "no title here");
        push("gcm.notification.body", "body only");
        idle();
        assertEquals(0, notifications().size());

        // Without data keys, the gcm.notification title and body are used instead.
        push("gcm.notification.title", "Bonus", "gcm.notification.body", "Free chips");
        idle();
        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Bonus", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Free chips", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void backgroundImageMessageAlsoPostsACustomNotificationThatPicassoRepostsWithTheImage()
            throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File image = new File(app.getCacheDir(), "push_bg.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Robolectric.buildActivity(GameCenter.class, new Intent()).setup();

        push("title", "Jackpot", "content", "Big win", "messageCode", "m9",
                "bgImageUrl", Uri.fromFile(image).toString());
        // Checked without idling: the plain notification and the custom one are both expected to
        // be posted at once.
        assertEquals(2, notifications().size());
        StatusBarNotification custom = null;
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            // The custom notification is the one carrying a contentView.
            if (posted.getNotification().contentView != null) {
                custom = posted;
            }
        }
        assertNotNull(custom);
        // apply inflates the RemoteViews into real views, so their text and image can be read.
        View view = custom.getNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals("Jackpot", ((TextView) view.findViewById(R.id.notif_title)).getText().toString());
        assertEquals("Big win", ((TextView) view.findViewById(R.id.notif_content)).getText().toString());
        // The background image is not loaded yet when the notification is first posted.
        assertNull(((ImageView) view.findViewById(R.id.push_bg)).getDrawable());

        // Cancelling first means the count only returns to 2 when the image load reposts under the
        // same id.
        manager().cancel(custom.getId());
        // Picasso loads on its own threads, so the test sleeps and pumps the looper for up to
        // about 5 seconds of real time.
        for (int i = 0; i < 100 && notifications().size() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        Notification reposted = notifications().getNotification(custom.getId());
        assertNotNull(reposted);
        view = reposted.contentView.apply(app, new FrameLayout(app));
        assertNotNull(((ImageView) view.findViewById(R.id.push_bg)).getDrawable());
    }
}
