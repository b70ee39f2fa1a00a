/*
 * Lets Lua code read or write a text file in a fixed folder on external storage, after first
 * asking for storage permissions. readFromSD or writeToSD records the operation, the file name,
 * the content and the Lua callback handle on this instance, then asks for read and write
 * permission through RxPermissions on the UI thread. The permission result leads to
 * onPermissionsGranted, which runs the file operation synchronously, or to onPermissionsDenied,
 * which reports "fail". In both cases the result string reaches the stored Lua function through
 * the app context's runOnResume and runOnGLThreadDelay. Every IBean lifecycle callback is left
 * empty.
 */
package com.selratra.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.selratra.base.framework.Cocos2dxApp;
import com.selratra.base.framework.IBean;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PermissionsBean implements IBean {
    private static String TAG = PermissionsBean.class.getSimpleName();
    /**
     * Appended to the storage root's canonical path, so its leading and trailing slashes separate
     * the parts. For example, "/storage/emulated/0" plus this plus "save.txt" gives
     * "/storage/emulated/0/selratra/save.txt".
     */
    private static String rootpath = "/selratra/";
    private static final int READ = 1;
    private static final int WRITE = 2;

    /**
     * Lua function handles shared by all instances. -1 means none is held.
     */
    protected static int readSDCardCallback = -1;
    protected static int writeSDCardCallback = -1;

    /**
     * Only one pending operation is tracked. A later readFromSD or writeToSD call made before the
     * permission result arrives replaces the operation, the file name and the content.
     */
    private int curOperation = 1;
    private String writeContent = "";
    private String filename = "";

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void reqSDCardPermission() {
        RxPermissions rxPermissions = new RxPermissions(Cocos2dxApp.getContext());
        // RxPermissions emits one Boolean, true only if both permissions are granted. The result
        // goes to the bean held by the app context rather than to this instance.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    Log.i(TAG, "get permission success!");
                    Cocos2dxApp.getContext().getPermissionsBean().onPermissionsGranted();
                }
                else {
                    Log.i(TAG, "get permission failed!");
                    Cocos2dxApp.getContext().getPermissionsBean().onPermissionsDenied();
                }
            }
        });

    }

    /**
     * Reads the request state that was stored before the permission prompt, so the file name and
     * the operation must be set first.
     */
    public void onPermissionsGranted() {
        Log.i(TAG, "get permission success: ");
            if (curOperation == READ) {
                // read file here!
                reallyReadFromSD(filename, new ReadSDCardCallback() {
                    public void call(final String fileContent) {
                        Log.d(TAG, "ReadSDCardCallback," + Thread.currentThread().getId());

                        final Cocos2dxApp context = Cocos2dxApp.getContext();
                        // With no context the result is dropped and the Lua function is never
                        // called.
                        if (context != null) {
                            Cocos2dxApp.getContext().runOnResume(new Runnable() {
                                @Override
                                public void run() {
                                    // Lua is invoked from the callback that runOnGLThreadDelay
                                    // receives, with a delay argument of 48.
                                    Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(PermissionsBean.TAG,
                                                    "Call lua function readSDCardCallback " + readSDCardCallback + ", SDFileContent=" + fileContent);

                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(readSDCardCallback, fileContent);
                                        }
                                    }, 48L);
                                }
                            });
                        }
                    }
                });
            } else if (curOperation == WRITE) {
                // write file here!
                reallyWriteToSD(filename, writeContent, new WriteSDCardCallback() {
                    // Gets "success" or "fail" from reallyWriteToSD.
                    @Override
                    public void call(final String retString) {
                        Log.d(TAG, "WriteSDCardCallback," + Thread.currentThread().getId());

                        final Cocos2dxApp context = Cocos2dxApp.getContext();
                        if (context != null) {
                            Cocos2dxApp.getContext().runOnResume(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(PermissionsBean.TAG,
                                                    "Call lua function WriteSDCardCallback " + writeSDCardCallback);

                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(writeSDCardCallback, retString);
                                        }
                                    }, 48L);
                                }
                            });
                        }
                    }
                });
                Log.i(TAG, "write file to SD Card complete.");
            }
    }

    /**
     * Sends the literal "fail" to the Lua handle for the pending operation. Here, unlike the
     * granted path, the main handler first waits 48 ms before the same runOnResume and
     * runOnGLThreadDelay chain begins.
     */
    public void onPermissionsDenied() {
        if (curOperation == READ) {
            Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxApp.getContext().runOnResume(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(PermissionsBean.TAG,
                                            "Call lua function readSDCardCallback " + readSDCardCallback + ", permission Read SD denied");

                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(readSDCardCallback, "fail");
                                }
                            }, 48L);
                        }
                    });
                }
            }, 48L);
        } else if (curOperation == WRITE) {
            // The write branch mirrors the read branch above but targets writeSDCardCallback.
            Cocos2dxApp.getContext().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxApp.getContext().runOnResume(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(PermissionsBean.TAG,
                                            "Call lua function writeSDCardCallback " + writeSDCardCallback + ", permission Read SD denied");

                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(writeSDCardCallback, "fail");
                                }
                            }, 48L);
                        }
                    });
                }
            }, 48L);
        }
    }

    /**
     * callback is a Lua function handle. Storing it releases any read handle held before.
     */
    public void readFromSD(String filename, int callback) {
        curOperation = READ;
        this.filename = filename;
        setReadSDCardCallback(callback);
        // The permission request is made on the UI thread, so this method may be called from
        // another thread such as the Lua thread.
        Cocos2dxApp.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxApp.getContext().getPermissionsBean().reqSDCardPermission();
            }
        });
    }

    /**
     * Reports the file text, or "fail" when the file is missing, no storage is mounted or an
     * exception is thrown.
     */
    public static void reallyReadFromSD(String filename, ReadSDCardCallback callback){

        String res="";
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCard = Environment.getExternalStorageDirectory();
                // This path is not under the storage root, and the check only logs: reading goes
                // on whatever its result.
                File dir = new File(rootpath);
                if (!dir.exists()) {
                    Log.i(TAG, "read file failed, cannot find directory: " + dir);
                }

                File targetFile = new File(sdCard.getCanonicalPath() + rootpath + filename);
                if (!targetFile.exists()) {
                    Log.i(TAG, "read file failed, cannot find file: " + targetFile);
                    callback.call("fail");
                } else {
                    FileInputStream fis = new FileInputStream(targetFile);
                    // The buffer is sized from available(), and a single read() fills it.
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    fis.close();
                    // The bytes are decoded as UTF-8, so a write using another charset may read
                    // back differently.
                    res = EncodingUtils.getString(buffer, "UTF-8");
                    Log.i(TAG, "read file ok  content is: " + res);
                    callback.call(res);
                }
            } else {
                Log.i(TAG, "no SD card");
                callback.call("fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.call("fail");
        }
    }

    /**
     * Sets no callback. The write result goes to whatever writeSDCardCallback already holds, or to
     * handle -1 if none was ever set.
     */
    public void writeToSD(String filename, String content) {
        Log.i(TAG, "writeToSD in PermissionBean executed");

        curOperation = WRITE;
        this.filename = filename;
        this.writeContent = content;
        Cocos2dxApp.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Cocos2dxApp.getContext().getPermissionsBean().reqSDCardPermission();
            }
        });
    }

    /**
     * Same as the two-argument overload, but it first replaces and releases the stored write
     * handle.
     */
    public void writeToSD(String filename, String content, int callback) {
        Log.i(TAG, "writeToSD in PermissionBean executed");

        curOperation = WRITE;
        this.filename = filename;
        this.writeContent = content;
        setWriteSDCardCallback(callback);
        Cocos2dxApp.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxApp.getContext().getPermissionsBean().reqSDCardPermission();
            }
        });
    }

    /**
     * Creates the storage-root folder on demand and overwrites any file that already exists.
     * Reports "success", or "fail" when no storage is mounted or an exception is thrown.
     */
    public static void reallyWriteToSD(String filename, String content, WriteSDCardCallback callback) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCard = Environment.getExternalStorageDirectory();

                // mkdirs also creates any missing parent folders. Its result is not checked, so a
                // failure shows up as an exception from the stream below, which turns into "fail".
                File dir = new File(sdCard.getCanonicalPath() + rootpath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File targetFile = new File(sdCard.getCanonicalPath() + rootpath + filename);

                // FileOutputStream truncates an existing file. The try-with-resources closes the
                // stream even when write throws.
                try (OutputStream outStream = new FileOutputStream(targetFile)) {
                    outStream.write(content.getBytes());
                    outStream.flush();
                }
                Log.i(TAG, "reallyWriteToSD, write file ok, and content is : " + content);
                callback.call("success");
            } else {
                Log.i(TAG, "no SD card");
                callback.call("fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.call("fail");
        }
    }

    /**
     * Releases the previous Lua handle before replacing it so that the handle is not leaked.
     * Passing the handle already stored would release it and then store it again.
     */
    public void setReadSDCardCallback(final int callback) {
        if (readSDCardCallback != -1) {
            Log.d(TAG, "Release lua function readSDCardCallback :" + readSDCardCallback);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(readSDCardCallback);
            readSDCardCallback = -1;
        }
        readSDCardCallback = callback;
    }

    public void setWriteSDCardCallback(final int callback) {
        if (writeSDCardCallback != -1) {
            Log.d(TAG, "Release lua function writeSDCardCallback :" + writeSDCardCallback);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(writeSDCardCallback);
            writeSDCardCallback = -1;
        }
        writeSDCardCallback = callback;
    }
    /**
     * Each callback is given the file text or "fail", which the code treats alike, so a file whose
     * content is exactly "fail" cannot be told apart from an error.
     */
    public interface ReadSDCardCallback {
        void call(String fileContent);
    }

    /**
     * Each callback is given "success" or "fail".
     */
    public interface WriteSDCardCallback {
        void call(String retString);
    }
}
