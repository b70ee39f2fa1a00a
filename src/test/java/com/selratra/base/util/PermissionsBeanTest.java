/*
 * Robolectric tests of PermissionsBean's external-storage read and write calls. Results are
 * checked through files under the selratra directory and the last entry in
 * Cocos2dxLuaJavaBridge.CALLS. Setup mounts storage, grants both storage permissions and launches
 * GameCenter so the bean can be reached through Cocos2dxApp. Each failure test then undoes one of
 * those conditions.
 */
package com.selratra.base.util;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.selratra.base.framework.Cocos2dxApp;
import com.selratra.gamecenter.GameCenter;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsBeanTest {
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private PermissionsBean bean;
    private File dir;

    @Before
    public void launch() {
        // CALLS is static and outlives each test, so it is emptied before any test adds to it.
        Cocos2dxLuaJavaBridge.CALLS.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Robolectric.buildActivity(GameCenter.class, new Intent()).setup();
        bean = Cocos2dxApp.getContext().getPermissionsBean();
        dir = new File(Environment.getExternalStorageDirectory(), "selratra");
    }

    /** Runs the main looper past the result's delays and returns the last thing Lua was handed. */
    private String lastCall() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Takes the last entry only; if nothing was handed to Lua, get(-1) throws and the test
        // fails.
        return Cocos2dxLuaJavaBridge.CALLS.get(Cocos2dxLuaJavaBridge.CALLS.size() - 1);
    }

    @Test
    public void writeStoresTheFileAndTheTwoArgumentWriteAnswersOnTheLastCallback() throws Exception {
        bean.writeToSD("a.txt", "first", 7);
        assertEquals("call 7 success", lastCall());
        assertEquals("first", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));

        // No handle is passed, yet the success still arrives on 7, the handle the previous write
        // used. The file content is replaced, not appended.
        bean.writeToSD("a.txt", "second");
        assertEquals("call 7 success", lastCall());
        assertEquals("second", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
    }

    @Test
    public void readHandsTheFileTextBack() throws Exception {
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "a.txt"));
        // The bytes are written as UTF-8, so the text handed back matches only if the read decodes
        // them the same way.
        out.write("score=12 \u0e44\u0e17\u0e22".getBytes("UTF-8"));
        out.close();
        bean.readFromSD("a.txt", 8);
        assertEquals("call 8 score=12 \u0e44\u0e17\u0e22", lastCall());
    }

    @Test
    public void missingFileAndUnmountedStorageFail() {
        bean.readFromSD("none.txt", 3);
        assertEquals("call 3 fail", lastCall());

        // Storage is unmounted only after the read, so the write fails because of the storage
        // state, and no file may appear.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        bean.writeToSD("a.txt", "text", 4);
        assertEquals("call 4 fail", lastCall());
        assertFalse(new File(dir, "a.txt").exists());
    }

    @Test
    public void readAndWriteFailWithoutThePermission() throws Exception {
        dir.mkdirs();
        new File(dir, "a.txt").createNewFile();
        // The file already exists, so the read's fail comes from the missing permission and not
        // from a missing file.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        bean.readFromSD("a.txt", 5);
        assertEquals("call 5 fail", lastCall());
        bean.writeToSD("b.txt", "text", 6);
        assertEquals("call 6 fail", lastCall());
        assertFalse(new File(dir, "b.txt").exists());
    }
}
