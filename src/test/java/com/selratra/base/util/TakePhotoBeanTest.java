/*
 * Drives TakePhotoBean through a fresh GameCenter activity under Robolectric. Each test plays the
 * picker, the camera and the permission dialog by answering the activities the bean starts for
 * result, then checks what reached Lua in the shared Cocos2dxLuaJavaBridge.CALLS list. launch must
 * run first in every test, because it resets the bean's statics and builds the activity that
 * nextPicker, takePicture and answer work on. Results come back on a background thread, so
 * awaitRelease pumps the main looper until the "release N" entry shows up. assertThumbnail then
 * checks the path handed to Lua and clears CALLS, so the next pick counts only its own entries.
 */
package com.selratra.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.selratra.gamecenter.GameCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.CALLS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoBeanTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Built anew by launch; its shadow records each activity started for result and feeds results
     * back into onActivityResult.
     */
    private GameCenter game;

    @Test
    public void galleryPickHandsLuaAThumbnailJpeg() throws Exception {
        // Both permissions are granted up front, so the first activity started is the picker
        // itself and not a permission request.
        launch(CAMERA, STORAGE);
        // setCallback and pickPicture go to separate create() results, and the test expects them
        // to act on one shared bean.
        TakePhotoBean.create().setCallback(7);
        TakePhotoBean.create().pickPicture(TakePhotoBean.FROM_GALLARY);
        Intent picker = nextPicker(Intent.ACTION_PICK);
        // A 1300x650 PNG is expected back as a JPEG 650 wide, and so is the 1300x1300 square
        // below, while the 400- and 300-wide pictures in the next test keep their width.
        answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("big.png", 1300, 650))));
        assertThumbnail(7, 650);

        TakePhotoBean.create().setCallback(6);
        TakePhotoBean.create().pickPicture(TakePhotoBean.FROM_GALLARY);
        answer(nextPicker(Intent.ACTION_PICK), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image("square.png", 1300, 1300))));
        assertThumbnail(6, 650);
    }

    @Test
    public void cameraAndCropPicksHandThumbnails() throws Exception {
        launch(CAMERA, STORAGE);
        TakePhotoBean bean = TakePhotoBean.create();
        bean.setCallback(8);
        bean.pickPicture(TakePhotoBean.FROM_CAPTURE);
        // No result intent is needed, because takePicture has already written the picture to the
        // file named in EXTRA_OUTPUT.
        answer(takePicture(), Activity.RESULT_OK, null);
        assertThumbnail(8, 400);

        // With default crop and compress settings, the test expects both gallery and camera picks
        // to keep giving thumbnails at their source widths of 300 and 400.
        bean.initData(new CropOptions(), new CompressConfig());
        bean.setCallback(9);
        bean.pickPicture(TakePhotoBean.FROM_GALLARY);
        Intent picker = nextPicker(Intent.ACTION_PICK);
        answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("small.jpg", 300, 200))));
        assertThumbnail(9, 300);

        bean.setCallback(10);
        bean.pickPicture(TakePhotoBean.FROM_CAPTURE);
        answer(takePicture(), Activity.RESULT_OK, null);
        assertThumbnail(10, 400);
    }

    @Test
    public void cancelReleasesTheHandleAndAResultWithoutImageHandsError() throws Exception {
        launch(CAMERA, STORAGE);
        TakePhotoBean bean = TakePhotoBean.create();
        bean.setCallback(11);
        bean.pickPicture(TakePhotoBean.FROM_DOCUMENTS);
        // A cancelled document picker (ACTION_GET_CONTENT) is expected only to release handle 11,
        // with no call to Lua.
        answer(nextPicker(Intent.ACTION_GET_CONTENT), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("release 11"), awaitRelease(11));

        CALLS.clear();
        bean.setCallback(12);
        bean.pickPicture(TakePhotoBean.FROM_GALLARY);
        // RESULT_OK with an intent that carries no data Uri is expected to give "call 12 error"
        // before the release.
        answer(nextPicker(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("call 12 error", "release 12"), awaitRelease(12));
    }

    @Test
    public void missingPermissionIsAskedThenThePickGoesOnOrFails() throws Exception {
        // Only storage is granted, so the camera pick has to ask for CAMERA first.
        launch(STORAGE);
        TakePhotoBean bean = TakePhotoBean.create();
        bean.setCallback(13);
        bean.pickPicture(TakePhotoBean.FROM_CAPTURE);
        // Only CAMERA is expected in the request, since storage is already granted.
        askedThenAnswered(PackageManager.PERMISSION_GRANTED, CAMERA);
        answer(takePicture(), Activity.RESULT_OK, null);
        assertThumbnail(13, 400);

        CALLS.clear();
        // Both permissions are now denied, yet the gallery pick is expected to ask for STORAGE
        // alone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA, STORAGE);
        bean.setCallback(14);
        bean.pickPicture(TakePhotoBean.FROM_GALLARY);
        askedThenAnswered(PackageManager.PERMISSION_DENIED, STORAGE);
        assertEquals(Arrays.asList("call 14 error", "release 14"), awaitRelease(14));
        // After the denial no picker may have been started.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    /**
     * TakePhotoBean keeps its bean and its TakePhoto (bound to the first Cocos2dxApp made) in statics,
     * which Robolectric keeps from test to test while it gives each test new activities; they are
     * dropped so that each test starts as a new process of the game would.
     */
    private void launch(String... granted) throws Exception {
        // The names must match TakePhotoBean's static fields, or getDeclaredField throws
        // NoSuchFieldException and the test fails before it starts.
        for (String name : new String[]{"instance", "takePhoto"}) {
            Field field = TakePhotoBean.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        CALLS.clear();
        // With no arguments this grants nothing, which leaves every permission to be asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // setup takes the activity through create, start and resume, so it can start pickers and
        // receive results.
        game = Robolectric.buildActivity(GameCenter.class, new Intent()).setup().get();
    }

    /**
     * The permissions were asked for and no picker was started; the platform's answer goes back
     * through the activity's onRequestPermissionsResult.
     */
    private void askedThenAnswered(int result, String... permissions) {
        // Robolectric records Activity.requestPermissions as an activity started for result, whose
        // intent lists the asked names in EXTRA_REQUEST_PERMISSIONS_NAMES.
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(permissions, names);
        // The picker must wait for the answer, so nothing else can have been started yet.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant is made before the answer arrives, so a permission check made while
            // handling it already sees the permission; a denial leaves the shadow unchanged.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // One result per name, all the same value; for example, STORAGE denied gives
        // {PERMISSION_DENIED}.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        answer(request, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private Intent nextPicker(String action) {
        // getNextStartedActivityForResult takes the entry off the shadow's queue, so each picker
        // is answered once; if nothing was started it returns null and the test fails on .intent.
        Intent picker = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        return picker;
    }

    /** Plays the camera: writes a picture where the capture intent asks for it. */
    private Intent takePicture() throws Exception {
        Intent picker = nextPicker(MediaStore.ACTION_IMAGE_CAPTURE);
        // The Uri is treated as a file Uri, and the camera is played by writing a 400x300 JPEG at
        // its path.
        Uri output = picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(output.getPath()), 400, 300, Bitmap.CompressFormat.JPEG);
        return picker;
    }

    private void answer(Intent picker, int resultCode, Intent data) {
        // The shadow matches the intent to the request code it was started with and passes the
        // result to the activity's onActivityResult.
        shadowOf(game).receiveResult(picker, resultCode, data);
    }

    private static File image(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A name ending in ".png" is written as PNG and anything else as JPEG; for example,
        // "small.jpg" becomes a JPEG.
        write(file, width, height, name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        return file;
    }

    private static void write(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        // Creates the folder of the camera's output file, which the bean names.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Writes a blank bitmap at quality 90, since the checks look only at size and format.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        out.close();
    }

    /** Lua got the path of a JPEG of the given width, then its handle was released. */
    private static void assertThumbnail(int handle, int width) throws Exception {
        awaitRelease(handle);
        // Exactly two entries are expected, "call N <path>" followed by "release N"; the list is
        // passed as the message so a failure shows it.
        assertEquals(CALLS.toString(), 2, CALLS.size());
        String call = "call " + handle + " ";
        assertTrue(CALLS.toString(), CALLS.get(0).startsWith(call) && CALLS.get(1).equals("release " + handle));
        String path = CALLS.get(0).substring(call.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reading only the bounds fills outWidth without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        // The output name is expected to be tmp_upload_img.jpg whatever the source, and the bytes
        // must start with FF D8, the JPEG start-of-image marker.
        assertTrue(path, path.endsWith("tmp_upload_img.jpg") && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        assertEquals(width, bounds.outWidth);
        CALLS.clear();
    }

    /** Runs the main looper, while the background thread works, until the handle is released. */
    private static List<String> awaitRelease(int handle) throws Exception {
        // Gives up after 500 rounds, about 5 seconds of real sleep plus 50 ms of looper time each,
        // and returns anyway, so a handle that is never released fails in the caller's assertion.
        for (int i = 0; i < 500 && !CALLS.contains("release " + handle); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Returns the shared static list itself, which the caller then compares or clears.
        return CALLS;
    }
}
