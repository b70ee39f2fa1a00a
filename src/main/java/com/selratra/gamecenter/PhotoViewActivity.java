/*
 * Full-screen viewer for one image whose URI arrives in the "imageUri" intent extra. After the
 * layout is set, the URI goes to the shared ImageLoader, which fills a zoomable PhotoView while a
 * loading indicator shows from start until success or failure.
 */
package com.selratra.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selratra.kkkk.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends Activity {

    private final static String TAG = PhotoViewActivity.class.getSimpleName();
    private PhotoView photoViewNet;
    private AVLoadingIndicatorView aviIndicator;
    String imageUri;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get intent data

        Intent i = getIntent();
        // A missing extra gives null, which is passed on unchanged to the loader.
        setImageUri(i.getStringExtra("imageUri"));

        Log.d(TAG, "imageUri: " + getImageUri());
        setContentView(R.layout.photoview);
        asyncLoadImage(getImageUri(), 0);

    }


    /**
     * Looks up its views itself, so it only works after setContentView. The second argument is not
     * read.
     */
    public void asyncLoadImage(String imageUri, final int callback) {
        Log.d(TAG, "Util:asyncLoadImage DEBUG: imageUri = " + imageUri);
        photoViewNet = findViewById(R.id.iv_photoNet);
        photoViewNet.setPadding(0, 0, 0, 0);
        aviIndicator = findViewById(R.id.avi_Indicator);
        aviIndicator.setPadding(0, 0, 0, 0);
        imageLoader = ImageLoader.getInstance();
        // Initializes the shared loader with a default configuration before every display call.
        imageLoader.init(ImageLoaderConfiguration.createDefault(PhotoViewActivity.this));

        // Start shows the indicator and failure or completion hides it. Cancellation does nothing,
        // so the indicator keeps its current state.
        imageLoader.displayImage(imageUri, photoViewNet, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
                showLoadingIndicator(view);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                hideLoadingIndicator(view);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                hideLoadingIndicator(view);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

        // Registered with an empty body, so taps on the photo have no effect.
        photoViewNet.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
            }
        });

    }
    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getImageUri() {
        return this.imageUri;
    }

    /**
     * Ignores the view argument and always acts on aviIndicator.
     */
    public void hideLoadingIndicator(View v) {
        aviIndicator.smoothToHide();
    }

    public void showLoadingIndicator(View v) {
        aviIndicator.smoothToShow();
    }


}
