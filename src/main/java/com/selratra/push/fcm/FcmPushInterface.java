package com.selratra.push.fcm;

import android.util.Log;

import com.selratra.base.framework.Cocos2dxApp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Static bridge from the push services to Lua: each refreshed token goes back to a Lua function on
 * the GL thread.
 */
public class FcmPushInterface {
    public static String TAG = FcmPushInterface.class.getSimpleName();

    /**
     * Lua function handle, where -1 means none registered; it stays registered for later tokens.
     */
    protected static int tokenCallback = -1;

    /**
     * Releases any previous Lua handle before storing the new one.
     */
    public static void setTokenCallback(int callback) {
        // -1 is never released. Each real handle is released once, when it is replaced.
        if (tokenCallback != -1) {
            Log.d(TAG, "Release lua function tokenCallback :" + tokenCallback);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(tokenCallback);
            tokenCallback = -1;
        }

        FcmPushInterface.tokenCallback = callback;
    }

    /**
     * Dropped when no app context exists; else handed over once the activity is resumed, on the
     * GL thread after 48 ms.
     */
    public static void sendToken(final String token) {
        // A token that arrives while no activity exists is lost, not queued.
        final Cocos2dxApp context = Cocos2dxApp.getContext();
        if (context != null) {
            context.runOnResume(new Runnable() {
                @Override
                public void run() {
                    context.runOnGLThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            // tokenCallback is read when the call runs, not when the token came. A
                            // handle set in between gets the token, and with none set, -1 is
                            // passed as is.
                            Log.d(TAG, "Call lua function tokenCallback " + tokenCallback);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(tokenCallback, token);
                        }
                    }, 48);
                }
            });
        }
    }
}
