package com.selratra.base.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A part of the app that follows the activity's lifecycle and receives its activity and permission
 * results; Cocos2dxApp hands every callback to its beans through a BeanManager.
 */
public interface IBean {
    /**
     * Cocos2dxApp calls each method on every bean, in the order the beans were added.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * The only callback that carries no activity.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
