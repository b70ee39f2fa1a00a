/*
 * Lets Lua scripts pick or capture a photo and get back the path of a smaller JPEG copy. Lua first
 * stores a function handle with setCallback, then calls pickPicture, which starts capture, gallery
 * or documents through the shared TakePhoto proxy. The proxy routes each request through invoke
 * for a permission check, and a request left in WAIT is parked so onRequestPermissionsResult can
 * resume it. The activity lifecycle and result hooks forward to the proxy, which answers through
 * takeSuccess, takeFail or takeCancel; these call or release the Lua handle on the GL thread.
 * getTakePhoto binds the proxy to whatever instance holds and caches it, so create must run first.
 */
package com.selratra.base.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.selratra.base.framework.Cocos2dxApp;
import com.selratra.base.framework.IBean;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * takephoto and crop
 *
 */
public class TakePhotoBean implements IBean, TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Singleton set by create; the cached proxy in takePhoto is bound to it.
     */
    private static TakePhotoBean instance;
    /**
     * Built once by getTakePhoto and reused for the life of the process.
     */
    private static TakePhoto takePhoto;
    /**
     * Values Lua passes to pickPicture; any other value is only logged.
     */
    public static final int FROM_GALLARY = 1;
    public static final int FROM_CAPTURE = 2;
    public static final int FROM_DOCUMENTS = 3;
    private final static String TAG = "TakePhotoBean for cocos";
    /**
     * Holds the URI most recently made by getImageCropUri.
     */
    private Uri imageUri;
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    /**
     * Request parked by invoke when its permission check returns WAIT, handed back in
     * onRequestPermissionsResult.
     */
    private InvokeParam invokeParams;
    /**
     * Lua function handle. pickPicture rejects only -1, while a fresh instance holds 0 until
     * setCallback runs.
     */
    private int callback;
    /**
     * Read from Cocos2dxApp when the class loads, then replaced by the activity passed to onCreate
     * or onRestoreInstanceState.
     */
    public static Activity context = Cocos2dxApp.getContext();

    private TakePhotoBean() {
    }

    public static TakePhotoBean create() {
        if (instance == null) {
            instance = new TakePhotoBean();
        }
        return instance;
    }

    /**
     * get takephoto instance
     *
     * @return the shared TakePhoto proxy
     */
    public static TakePhoto getTakePhoto() {
        // The invocation handler wraps TakePhotoImpl so each TakePhoto call passes through this
        // instance's invoke first, with this instance also as the result listener.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(instance).bind(new
                    TakePhotoImpl(Cocos2dxApp.getContext(), instance));
        }
        return takePhoto;
    }

    /**
     * A non-null cropOptions makes pickPicture use the crop variants; compressConfig goes straight
     * to the proxy.
     */
    public void initData(CropOptions cropOptions, CompressConfig compressConfig) {
        this.cropOptions = cropOptions;
        this.compressConfig = compressConfig;
        getTakePhoto().onEnableCompress(compressConfig, false);
    }


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Assigns the static field, so the last activity created is used for permission checks.
        this.context = activity;
        getTakePhoto().onCreate(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle outState) {
        this.context = activity;
    }


    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        // Paired with the onCreate call so the library can restore its own state after the
        // activity is recreated.
        getTakePhoto().onSaveInstanceState(outState);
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
        Log.d(TAG, "onActivityResult() start");
        try {
            // The library turns results of its own requests into takeSuccess, takeFail or
            // takeCancel. An exception here is only logged, so Lua hears nothing for that attempt.
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Log.e(TAG, "onActivityResult() error");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()");
        // Maps the raw grant arrays to a type, then lets the library retry or fail the request
        // parked in invokeParams.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(context, type, invokeParams, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        Log.d(TAG, "PermissionManager.TPermissionType invoke");
        // Called by the proxy before each operation. Only a WAIT result is parked, because only
        // that case comes back later through onRequestPermissionsResult.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(context), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParams = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Path of the picked or cropped image. Decoding and writing happen on the background
        // handler, off the UI thread.
        final String iconPath = result.getImage().getOriginalPath();
        // thumbnail
        Cocos2dxApp.getContext().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                // thumbnail
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // Bounds-only pass: it returns no bitmap but fills outWidth and outHeight so the
                // sample size can be chosen.
                newOpts.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(iconPath, newOpts);
                newOpts.inJustDecodeBounds = false;

                int width = newOpts.outWidth;
                int height = newOpts.outHeight;
                // The longer side is scaled down toward 640. For 3000x2000, 3000/640 = 4.69 gives
                // 4, so the decode is about 750x500; sides of 640 or less keep 1.
                float maxSize = 640;
                int sampleSize = 1;
                if (width >= height && width > maxSize) {
                    sampleSize = (int) (width / maxSize);
                } else if (width < height && height > maxSize) {
                    sampleSize = (int) (height / maxSize);
                }
                // Keeps the sample size at least 1.
                if (sampleSize <= 0) {
                    sampleSize = 1;
                }
                newOpts.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeFile(iconPath, newOpts);
                // An unreadable file ends in takeFail, which passes "error" to Lua.
                if (bitmap == null) {
                    takeFail(result, "cannot decode " + iconPath);
                    return;
                }

                // A fixed name, so each success overwrites the previous upload copy.
                File tempFile = new File(Environment.getExternalStorageDirectory(), "/tmp_upload_img.jpg");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                // Falls back to the original path if writing the copy fails.
                String filePath = iconPath;
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(tempFile);
                    // JPEG quality 40 trades detail for a small upload.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fileOutputStream);
                    fileOutputStream.flush();
                    filePath = tempFile.getAbsolutePath();
                    tempFile.deleteOnExit();
                } catch (FileNotFoundException e) {
                    Log.e(TAG, e.getMessage(), e);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }

                // The inner runnables need an effectively final copy of the path.
                final String finalPicturePath = filePath;
                // Waits until the activity is resumed, then runs on the GL thread after 48 ms,
                // where Lua may be called. The handle is released right after the call, so each
                // pick needs a new setCallback.
                Cocos2dxApp.getContext().runOnResume(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, finalPicturePath);
                                Log.d(TAG, "takeSuccess() iconPath = ,callback =" + finalPicturePath + callback);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        }, 48L);
                    }
                });
            }
        });
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Failure sends the string "error" instead of a path after a 256 ms delay, then releases
        // the handle.
        Cocos2dxApp.getContext().runOnResume(new Runnable() {
            @Override
            public void run() {
                Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "error");
                        Log.e(TAG, "takeFail()");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                    }
                }, 256L);
            }
        });
    }

    @Override
    public void takeCancel() {
        // Cancel releases the handle without calling it, so Lua gets no reply.
        Cocos2dxApp.getContext().runOnResume(new Runnable() {
            @Override
            public void run() {
                Cocos2dxApp.getContext().runOnGLThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "takeCancel()");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                    }
                }, 256L);
            }
        });
    }

    /**
     * Must run before pickPicture; the handle is released after one result.
     */
    public void setCallback(int callback) {
        this.callback = callback;
    }

    /**
     * uri
     *
     * @return uri
     */
    public Uri getImageCropUri() {
        Log.d(TAG, "getImageCropUri()");
        // A timestamp-named file on external storage, kept in imageUri, is where capture or crop
        // output goes.
        File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(file);
        return imageUri;
    }

    /**
     * pick picture
     *
     * @param fromType one of FROM_GALLARY, FROM_CAPTURE, FROM_DOCUMENTS
     */
    public void pickPicture(int fromType) {
        // Returns without starting a pick when the handle is -1.
        if (callback == -1) {
            Log.e(TAG, "callback is default -1, no value");
            return;
        }
        switch (fromType) {
            case FROM_CAPTURE:
                if (cropOptions != null) {
                    // Capture always needs a target URI. Documents and gallery need one only when
                    // cropping.
                    getTakePhoto().onPickFromCaptureWithCrop(getImageCropUri(), cropOptions);
                } else {
                    getTakePhoto().onPickFromCapture(getImageCropUri());
                }
                break;
            case FROM_DOCUMENTS:
                if (cropOptions != null) {
                    getTakePhoto().onPickFromDocumentsWithCrop(getImageCropUri(), cropOptions);
                } else {
                    getTakePhoto().onPickFromDocuments();
                }
                break;
            case FROM_GALLARY:
                if (cropOptions != null) {
                    getTakePhoto().onPickFromGalleryWithCrop(getImageCropUri(), cropOptions);
                } else {
                    getTakePhoto().onPickFromGallery();
                }
                break;
            default:
                // An unknown type starts nothing and leaves the handle unreleased.
                Log.w(TakePhotoBean.TAG, "pickPicture type unknown");
                break;
        }
    }
}
