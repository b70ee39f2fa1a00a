/*
 * Stand-in for the Facebook SDK (a sign-in service's client, not rebuilt here): logIn starts the
 * login activity for a result; a result carrying "access_token" becomes the session's token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final String ACTION = "com.facebook.sdk.LOGIN";
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The callback here gets an AccessToken, where the SDK's LoginManager hands its callback a
     * LoginResult.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<AccessToken> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new FacebookCallback<Bundle>() {
            public void onSuccess(Bundle extras) {
                String token = extras.getString("access_token");
                if (token == null) {
                    callback.onError("no access token");
                    return;
                }
                AccessToken.setCurrentAccessToken(new AccessToken(token));
                callback.onSuccess(AccessToken.getCurrentAccessToken());
            }

            public void onCancel() {
                callback.onCancel();
            }

            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION).putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
