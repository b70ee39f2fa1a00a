/*
 * Receives token refresh callbacks from Firebase Instance ID, reads the current registration token
 * and hands it to FcmPushInterface.sendToken. onCreate only logs.
 */
package com.selratra.push.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmPushIDService extends FirebaseInstanceIdService {
	public static String TAG = FcmPushBean.class.getSimpleName();
	
	@Override 
	public void onCreate(){ 
	   super.onCreate();
	   Log.d(TAG, "fcm Token register begin");
    }
	
	@Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "fcm Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }
	
	private void sendRegistrationToServer(String token) {
		// A null token is skipped, so sendToken only ever receives a non-null token.
		if(token != null){
			FcmPushInterface.sendToken(token);
		}
    }
}
