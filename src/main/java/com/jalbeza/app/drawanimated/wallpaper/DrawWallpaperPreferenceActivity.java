/*
 * Shows the wallpaper settings screen built from an XML preference resource, fills its
 * "recommendedApps" category through a background download task, and passes lifecycle events to an
 * ads manager. Pressing back shows an interstitial, and the activity finishes only when that
 * listener's startAction runs.
 */
package com.jalbeza.app.drawanimated.wallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.DownloadAdsTask;
import com.camocode.android.crosspromo.OnCrossClickListener;
import com.camocode.android.crosspromo.domain.LinkedAd;
import com.jalbeza.app.drawanimated.Const;
import com.jalbeza.app.drawanimated.ConstAds;
import com.jalbeza.app.drawanimated.R;

public class DrawWallpaperPreferenceActivity extends PreferenceActivity implements
        ConstAds, Const {

    /**
     * Created in onCreate, so every lifecycle method below relies on onCreate having run first.
     */
    private AdsManager adsManager;

    @Override
    public void onBackPressed() {
        // The screen closes only when the ads manager calls startAction; until then, back does
        // nothing visible.
        adsManager.showInterstitial(this, new ActionAdListener() {
            @Override
            public void startAction() {
                DrawWallpaperPreferenceActivity.this.finish();
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsManager = new AdsManager(this);

        addPreferencesFromResource(R.xml.wallpapper_settings);
        PreferenceCategory parentCat = (PreferenceCategory) getPreferenceScreen()
                .findPreference("recommendedApps");
        // The task gets the category it fills and the settings location; nothing loads until
        // execute is called.
        DownloadAdsTask myTask = new DownloadAdsTask(parentCat, this, AdLocations.wallapaper_settings);
        myTask.setOnCrossClickListener(new OnCrossClickListener() {
            @Override
            public void onItemClick(LinkedAd linkedAd) {
            }
        });
        myTask.execute();
    }

    @Override
    public void onDestroy() {
        // The ads manager is told before the superclass tears down, here and in onPause; onResume
        // notifies it after super.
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
