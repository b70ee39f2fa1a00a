/*
 * Main game activity that stores itself in a static field, passes the launch URI's query string to
 * Util, and sets up the global ImageLoader. It also reapplies full-screen system UI flags on every
 * resume and whenever window focus returns.
 */
package com.selratra.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.selratra.base.framework.Cocos2dxApp;
import com.selratra.base.util.Util;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class GameCenter  extends Cocos2dxApp {
	/**
	 * Assigned in onCreate; null until the first onCreate completes its super call.
	 */
	public static String TAG = GameCenter.class.getSimpleName();
	public static Context STATIC_REF;
	
	private static boolean isRegisterReceiver = false;
	/**
	 * Current activity instance.
	 * @return current activity reference
	 */
	public static Cocos2dxApp getContext() {
        // A static method with the same signature hides Cocos2dxApp.getContext. Calls through
        // GameCenter return STATIC_REF, while hideNavigationBar explicitly uses the parent's
        // version.
        return (Cocos2dxApp) GameCenter.STATIC_REF;
    }
	/**
	 * Acts only when the launch intent has both a scheme and a data URI. A URI without a query
	 * still passes null to Util.
	 */
	private void onReceiveBrowseParameter() {
		Intent intent = getIntent();
	    String queryStr = null;
        String scheme = intent.getScheme();
        Uri schemeUri = intent.getData();
        Log.d("cocos", "scheme: " + scheme);
        if (scheme != null && schemeUri != null) {
            queryStr = schemeUri.getQuery();
            Util.setBrowserQueryString(queryStr);
            Log.d("cocos", "Browser Query String = " + queryStr);
        }		
	}
	@Override
	 public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so code inside the super call that reads GameCenter.getContext
        // sees the previous value, which is null on first launch.
        GameCenter.STATIC_REF = this;

        // Get the browse parameter
        onReceiveBrowseParameter();
        
		// Create imageLoaderConfig
		this.initializeImageLoader();		
	}
    /**
     * On API 19 and up, IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide
     * again. On 16 to 18 the flags omit it, so the bars stay until the next resume or focus gain.
     * Below 16 nothing changes.
     */
    public static void hideNavigationBar() {
        Activity appActivity = Cocos2dxApp.getContext();
        if(appActivity!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                appActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                appActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
         }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // The system can clear these flags while the window is unfocused, so they are reapplied when
    // focus returns.
    if (hasFocus) {
        hideNavigationBar();
        }
    }

    protected void onResume() {
        super.onResume();

        hideNavigationBar();
    }
	public void initializeImageLoader() {

        // Later calls to the same setter replace earlier ones, so the Md5 name generator is used.
        // Three low-priority threads serve newest requests first. The disk cache lives in
        // myApp/imgCache on external storage, and downloads use 5 s connect and 30 s read
        // timeouts.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheExtraOptions(480, 800)
                .memoryCacheSizePercentage(60)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .diskCache(new UnlimitedDiskCache(new File(Environment.getExternalStorageDirectory(), "myApp/imgCache")))
                .diskCacheFileCount(100)
                .denyCacheImageMultipleSizesInMemory()
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .memoryCacheExtraOptions(480, 800)
                .defaultDisplayImageOptions(this.getDisplayOptions())
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Later displayer and scale-type calls replace earlier ones, so SimpleBitmapDisplayer and
     * IN_SAMPLE_INT take effect. RGB_565 uses 2 bytes per pixel instead of 4.
     */
    private DisplayImageOptions getDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(100))
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }


}
