/*
 * Hosts the game's Cocos2d-x activity and passes every lifecycle, activity-result and
 * permission-result callback to a BeanManager. The manager holds the permissions, photo and
 * Facebook beans, which onCreate adds before calling the manager's own onCreate. Static bridges
 * reach the live activity through a static field that onCreate sets and onDestroy clears, but only
 * while it still points at this object. Work can wait for the next resume through a lock-guarded
 * task list, or be delayed onto the GL thread through the main-thread handler. A dedicated
 * background HandlerThread lives from onCreate to onDestroy.
 */
package com.selratra.base.framework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.selratra.base.util.PermissionsBean;
import com.selratra.base.util.TakePhotoBean;
import com.selratra.social.facebook.FacebookBean;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;

/**
 * The game's activity: keeps the running instance for the static bridges the Lua side calls, and
 * hands every lifecycle and result callback to its BeanManager.
 */
public class Cocos2dxApp extends Cocos2dxActivity {
    private static Cocos2dxApp instance;

    /**
     * Protected so code in this package, such as AppFrameTest, can add beans before onCreate runs.
     * Beans added that early sit ahead of the three onCreate adds and still receive onCreate.
     */
    protected BeanManager beanManager = new BeanManager();
    private final PermissionsBean permissionsBean = new PermissionsBean();
    private final FacebookBean facebookBean = new FacebookBean();
    private Handler mainHandler;
    private Handler backgroundHandler;
    /**
     * Read and written only while holding the resumeTasks monitor, so runOnResume and
     * onResume/onPause agree on whether a task runs now or waits.
     */
    private boolean resumed = false;
    private final ArrayList<Runnable> resumeTasks = new ArrayList<Runnable>();

    /**
     * The running instance, or null before onCreate and after onDestroy.
     */
    public static Cocos2dxApp getContext() {
        return instance;
    }

    public PermissionsBean getPermissionsBean() {
        return permissionsBean;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public FacebookBean getFacebookBean() {
        return facebookBean;
    }

    /**
     * A handler on this activity's own background thread, for work kept off the main thread.
     */
    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    /**
     * Runs the task now when the activity is resumed, else at its next resume.
     */
    public void runOnResume(Runnable task) {
        // The check and the add happen under one lock, so a task cannot slip in after onResume has
        // taken its copy and then sit queued until a later resume.
        synchronized (resumeTasks) {
            if (!resumed) {
                resumeTasks.add(task);
                return;
            }
        }
        // Runs outside the lock, so a slow task never blocks onResume or onPause on another
        // thread.
        task.run();
    }

    /**
     * Hands the task to the GL thread after the delay in milliseconds.
     */
    public void runOnGLThreadDelay(final Runnable task, long delayMillis) {
        // The delay is counted on the main looper, and only then is the task passed to the GL
        // thread. mainHandler is set in onCreate, so this needs onCreate to have run.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(task);
            }
        }, delayMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so getContext returns null while the base class is still
        // creating.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread backgroundThread = new HandlerThread("Cocos2dxApp background");
        backgroundThread.start();
        // The thread gets its own looper, so work posted here runs in order off the main thread
        // until onDestroy quits that looper.
        backgroundHandler = new Handler(backgroundThread.getLooper());
        beanManager.add(permissionsBean);
        beanManager.add(TakePhotoBean.create());
        beanManager.add(facebookBean);
        // Called after all three adds, so each bean, including any added earlier, gets onCreate
        // with the same state bundle.
        beanManager.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        beanManager.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        beanManager.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Beans resume before queued tasks run, so a task can rely on the beans being resumed.
        beanManager.onResume(this);
        ArrayList<Runnable> tasks;
        synchronized (resumeTasks) {
            resumed = true;
            // The queue is copied and cleared under the lock, then run outside it. A task that
            // calls runOnResume finds resumed already true and runs inline instead of changing the
            // list during iteration.
            tasks = new ArrayList<Runnable>(resumeTasks);
            resumeTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    @Override
    protected void onPause() {
        synchronized (resumeTasks) {
            // Cleared before the beans pause, so tasks that arrive during or after the pause wait
            // for the next resume.
            resumed = false;
        }
        beanManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        beanManager.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        beanManager.onDestroy(this);
        // Quitting the looper ends the background thread; handlers posting to it after this have
        // no effect.
        backgroundHandler.getLooper().quit();
        // A newer instance may already be registered, and this guard keeps it from being wiped.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        beanManager.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        beanManager.onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        beanManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        beanManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
