/*
 * Stand-in for the Facebook SDK (a sign-in service's client, not rebuilt here): hands the activity
 * result of a login or dialog to the callback registered for its request code. RESULT_CANCELED is
 * a cancel, an "error" extra (or no data) an error, anything else a success with the extras.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The SDK's CallbackManager is an interface made by CallbackManager.Factory; this stub is a plain
 * class.
 */
public class CallbackManager {
    private final HashMap<Integer, FacebookCallback<Bundle>> callbacks = new HashMap<Integer, FacebookCallback<Bundle>>();

    public void registerCallback(int requestCode, FacebookCallback<Bundle> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<Bundle> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data == null || data.hasExtra("error")) {
            callback.onError(data == null ? "no result" : data.getStringExtra("error"));
        } else {
            callback.onSuccess(data.getExtras() == null ? new Bundle() : data.getExtras());
        }
        return true;
    }
}
