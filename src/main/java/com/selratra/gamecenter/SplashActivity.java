package com.selratra.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: starts GameCenter with this intent's extras (such as a notification's messageCode)
 * and data, then finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, GameCenter.class);
        // A launch with no extras hands none on.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // Copied even when null, so a deep link's URI reaches GameCenter.
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }
}
