/*
 * Stand-in for the Facebook SDK (a sign-in service's client, not rebuilt here): its game request,
 * share and Messenger dialogs as one class. show() starts an activity for a result (action = the
 * kind, the content as extras); its result answers the callback through the CallbackManager.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public class FacebookDialog {
    public static final String GAME_REQUEST = "com.facebook.sdk.GAME_REQUEST";
    public static final String SHARE = "com.facebook.sdk.SHARE";
    public static final String MESSAGE = "com.facebook.sdk.MESSAGE";
    private static final List<String> KINDS = Arrays.asList(GAME_REQUEST, SHARE, MESSAGE);

    private final Activity activity;
    private final CallbackManager callbackManager;
    private final String kind;

    public FacebookDialog(Activity activity, CallbackManager callbackManager, String kind) {
        this.activity = activity;
        this.callbackManager = callbackManager;
        this.kind = kind;
    }

    /** A null callback leaves the result unheard. */
    public void show(Bundle content, final FacebookCallback<Result> callback) {
        int requestCode = 0xface + 1 + KINDS.indexOf(kind);
        callbackManager.registerCallback(requestCode, callback == null ? null : new FacebookCallback<Bundle>() {
            public void onSuccess(Bundle extras) {
                callback.onSuccess(new Result(extras));
            }

            public void onCancel() {
                callback.onCancel();
            }

            public void onError(String error) {
                callback.onError(error);
            }
        });
        activity.startActivityForResult(new Intent(kind).putExtras(content), requestCode);
    }

    public static class Result {
        private final Bundle extras;

        Result(Bundle extras) {
            this.extras = extras;
        }

        public String getRequestId() {
            return extras.getString("request");
        }

        public List<String> getRecipients() {
            return extras.getStringArrayList("to");
        }

        public String getPostId() {
            return extras.getString("post_id");
        }
    }
}
