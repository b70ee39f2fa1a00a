/*
 * Connects the game's calls to the Facebook SDK: login, Graph reads of invitable friends and
 * received game requests, request deletion, game-request, share and message dialogs, and purchase
 * event logging. One pending slot holds the request type, callback and arguments; loginFirst fills
 * it when no access token exists. The login callback registered in onCreate copies and clears the
 * slot, then calls the matching public method again, which now finds a token and goes on. Only one
 * request can wait, so a second call made before the login answers replaces the first. onCreate
 * must run before any call, and onActivityResult feeds results into the shared CallbackManager.
 */
package com.selratra.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialog;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.selratra.base.framework.IBean;
import com.selratra.social.facebook.FacebookInterface.GetRequestIdCallback;
import com.selratra.social.facebook.FacebookInterface.GetUnauthorizedFriendsCallback;
import com.selratra.social.facebook.FacebookInterface.LoginCallback;
import com.selratra.social.facebook.FacebookInterface.SendInvitesCallback;
import com.selratra.social.facebook.FacebookInterface.ShareFeedCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Does FacebookInterface's calls through the Facebook SDK and hands each result string to its
 * callback: Graph bodies as they come, "cancel" or "error" when a dialog or Graph request fails.
 * A request that needs a session while there is none starts the login, kept under its RequestType
 * tag, and goes on once the login answers; a login that fails drops it.
 */
public class FacebookBean implements IBean {
    private static String TAG = FacebookBean.class.getSimpleName();

    private Activity activity;
    private CallbackManager callbackManager;
    private AppEventsLogger logger;

    /**
     * The pending slot: a RequestType tag, a callback object cast back to its interface type on
     * resume, and the arguments in the order loginFirst received them.
     */
    private String requestType = RequestType.NONE;
    private Object requestCallback;
    private String[] requestArgs;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // One CallbackManager serves both the login and every dialog, so each of their results
        // arrives through onActivityResult below.
        callbackManager = new CallbackManager();
        logger = AppEventsLogger.newLogger(activity);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken token) {
                // The slot is copied before it is cleared. The method being resumed may call
                // loginFirst and fill the slot again, and the copy keeps this request's values
                // apart from that new one.
                String type = requestType;
                Object callback = requestCallback;
                String[] args = requestArgs;
                requestType = RequestType.NONE;
                requestCallback = null;
                Log.d(TAG, "login success, going on with " + type);
                // The LOGIN tag answers straight away with the new token string. NONE or any other
                // tag matches no branch, so a login made with nothing pending resumes nothing.
                if (RequestType.LOGIN.equals(type)) {
                    ((LoginCallback) callback).call(token.getToken());
                } else if (RequestType.GET_UNAUTHORIZED_FRIENDS.equals(type)) {
                    getUnauthorizedFriends(args[0], (GetUnauthorizedFriendsCallback) callback);
                } else if (RequestType.SEND_INVITE.equals(type)) {
                    // The indexes follow loginFirst's varargs order in sendInvites, so args {data,
                    // toIds, title, message} map back to the same parameters.
                    sendInvites(args[0], args[1], args[2], args[3], (SendInvitesCallback) callback);
                } else if (RequestType.SHARE_FEED.equals(type)) {
                    shareFeed(args[0], (ShareFeedCallback) callback);
                } else if (RequestType.GET_REQUEST_ID.equals(type)) {
                    getRequestId((GetRequestIdCallback) callback);
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "login cancelled, dropping " + requestType);
                // Only the tag is reset. With the tag at NONE, a later successful login resumes
                // nothing.
                requestType = RequestType.NONE;
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "login error " + error + ", dropping " + requestType);
                requestType = RequestType.NONE;
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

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
        // Every activity result goes to the SDK, which sends it to whichever login or dialog
        // callback is waiting on it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Without a session, keeps the request under its tag and starts the login; true when it did.
     */
    private boolean loginFirst(String type, Object callback, String... args) {
        // With a current token, false tells the caller to go ahead now without storing anything.
        if (AccessToken.getCurrentAccessToken() != null) {
            return false;
        }
        requestType = type;
        requestCallback = callback;
        requestArgs = args;
        // Asks for public_profile and user_friends, which the friends and game-request reads
        // depend on.
        LoginManager.getInstance().logIn(activity, Arrays.asList("public_profile", "user_friends"));
        return true;
    }

    /**
     * A session already open answers at once with its token.
     */
    public void login(LoginCallback callback) {
        // loginFirst returns false only when a current token exists, so getToken here always runs
        // on a non-null token.
        if (!loginFirst(RequestType.LOGIN, callback)) {
            callback.call(AccessToken.getCurrentAccessToken().getToken());
        }
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Friends who have not authorised the app, as the Graph API's JSON.
     */
    public void getUnauthorizedFriends(String limit, final GetUnauthorizedFriendsCallback callback) {
        if (loginFirst(RequestType.GET_UNAUTHORIZED_FRIENDS, callback, limit)) {
            return;
        }
        Bundle params = new Bundle();
        // The limit is passed on as text, just as Lua handed it over.
        params.putString("limit", limit);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/invitable_friends", params, "GET", new GraphRequest.Callback() {
            @Override
            public void onCompleted(String body, String error) {
                Log.d(TAG, "getUnauthorizedFriends body=" + body + ", error=" + error);
                // Any non-null error replaces the body with "error", so the callback gets either
                // the raw Graph JSON or that one word.
                callback.call(error == null ? body : "error");
            }
        }).executeAsync();
    }

    /**
     * The game request dialog to toIds (comma separated); its result goes on as
     * {"request":id,"to":[recipients]}.
     */
    public void sendInvites(String data, String toIds, String title, String message, final SendInvitesCallback callback) {
        // These four arguments are stored in this order, and the login callback reads them back as
        // args[0] to args[3].
        if (loginFirst(RequestType.SEND_INVITE, callback, data, toIds, title, message)) {
            return;
        }
        Bundle content = new Bundle();
        content.putString("data", data);
        content.putString("to", toIds);
        content.putString("title", title);
        content.putString("message", message);
        new FacebookDialog(activity, callbackManager, FacebookDialog.GAME_REQUEST).show(content, new FacebookCallback<FacebookDialog.Result>() {
            @Override
            public void onSuccess(FacebookDialog.Result result) {
                // quote adds quotes and escapes the id, and the recipients become a JSON array.
                // For example, id 123 and recipients a and b give
                // {"request":"123","to":["a","b"]}.
                callback.call("{\"request\":" + JSONObject.quote(result.getRequestId())
                        + ",\"to\":" + new JSONArray(result.getRecipients()) + "}");
            }

            @Override
            public void onCancel() {
                callback.call("cancel");
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "sendInvites error " + error);
                callback.call("error");
            }
        });
    }

    /**
     * feedParams is a JSON object whose members become the shared content; the result goes on as
     * the post id ("" when the share gives none).
     */
    public void shareFeed(String feedParams, final ShareFeedCallback callback) {
        if (loginFirst(RequestType.SHARE_FEED, callback, feedParams)) {
            return;
        }
        Bundle content = new Bundle();
        try {
            JSONObject params = new JSONObject(feedParams);
            // Every member is read with getString, so non-string values reach the dialog as text.
            // For example, {"caption":"Hi","n":3} puts caption "Hi" and n "3" into the bundle.
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                content.putString(key, params.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "shareFeed bad feedParams " + feedParams);
            callback.call("error");
            return;
        }
        new FacebookDialog(activity, callbackManager, FacebookDialog.SHARE).show(content, new FacebookCallback<FacebookDialog.Result>() {
            @Override
            public void onSuccess(FacebookDialog.Result result) {
                // A null post id becomes "", which keeps it apart from the "cancel" and "error"
                // strings.
                callback.call(result.getPostId() == null ? "" : result.getPostId());
            }

            @Override
            public void onCancel() {
                callback.call("cancel");
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "shareFeed error " + error);
                callback.call("error");
            }
        });
    }

    /**
     * The game requests the player has received, as the Graph API's JSON.
     */
    public void getRequestId(final GetRequestIdCallback callback) {
        if (loginFirst(RequestType.GET_REQUEST_ID, callback)) {
            return;
        }
        // Passes no parameters, so the Graph API's defaults for me/apprequests apply.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", null, "GET", new GraphRequest.Callback() {
            @Override
            public void onCompleted(String body, String error) {
                Log.d(TAG, "getRequestId body=" + body + ", error=" + error);
                callback.call(error == null ? body : "error");
            }
        }).executeAsync();
    }

    /**
     * Deletes a handled game request; the outcome is only logged.
     */
    public void deleteRequestId(final String requestId) {
        // This call skips the login detour and uses whatever token is current; requestId is used
        // directly as the Graph path.
        new GraphRequest(AccessToken.getCurrentAccessToken(), requestId, null, "DELETE", new GraphRequest.Callback() {
            @Override
            public void onCompleted(String body, String error) {
                Log.d(TAG, "deleteRequestId " + requestId + " body=" + body + ", error=" + error);
            }
        }).executeAsync();
    }

    public void sendMessengerMsg(String msg) {
        Bundle content = new Bundle();
        content.putString("message", msg);
        // Passing a null callback means the message dialog's outcome is never reported back.
        new FacebookDialog(activity, callbackManager, FacebookDialog.MESSAGE).show(content, null);
    }

    public void logPurchasedEvent(int numItems, String contentType, String paymentId, String currency, int price) {
        Bundle params = new Bundle();
        params.putInt("fb_num_items", numItems);
        params.putString("fb_content_type", contentType);
        params.putString("fb_order_id", paymentId);
        params.putString("fb_currency", currency);
        // The price is logged as the event's value, and the item count, content type, order id and
        // currency go in as parameters.
        logger.logEvent("fb_mobile_purchase", price, params);
    }
}
