/*
 * Stand-in for the Facebook SDK (a sign-in service's client, not rebuilt here): app events are
 * handed on to the log (tag AppEventsLogger) with the app's package.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private final String app;

    private AppEventsLogger(String app) {
        this.app = app;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getPackageName());
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i("AppEventsLogger", app + " " + eventName + " " + valueToSum + " " + parameters);
    }
}
