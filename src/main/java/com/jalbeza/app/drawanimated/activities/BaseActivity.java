/*
 * Both fields are set in onCreate, so a subclass can use them only after calling super.onCreate.
 * The pause and destroy hooks tell the ads manager before the framework step runs. Resume tells it
 * after.
 */
package com.jalbeza.app.drawanimated.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.camocode.android.ads.AdsManager;
import com.jalbeza.app.drawanimated.Const;

/**
 * Gives an activity the app's WALLPAINTER_STATE preferences and an ads manager that follows its
 * lifecycle.
 */
public class BaseActivity extends Activity implements Const {
    protected SharedPreferences state;
    protected AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WallpainterApplication opens the same file name in the same mode, so settings written
        // here are the ones the application reads when it starts.
        state = getSharedPreferences("WALLPAINTER_STATE", MODE_PRIVATE);
        adsManager = new AdsManager(this);
    }

    @Override
    public void onDestroy() {
        adsManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        adsManager.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adsManager.onResume(this);
    }
}
