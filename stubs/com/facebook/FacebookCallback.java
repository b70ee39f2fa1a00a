/*
 * Stand-in for the Facebook SDK (a sign-in service's client, not rebuilt here): how a login or a
 * dialog answers.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    /**
     * onError takes a String here, while the SDK passes a FacebookException.
     */
    void onError(String error);
}
