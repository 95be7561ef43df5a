// Stand-in for camocode's cross-promotion library (not served by any registry here): it would
// fill the category with promoted apps from an ad server; there is none, so it adds nothing.
package com.camocode.android.crosspromo;

import android.content.Context;
import android.preference.PreferenceCategory;

public class DownloadAdsTask {

    public DownloadAdsTask(PreferenceCategory category, Context context, AdLocations location) {
    }

    public void setOnCrossClickListener(OnCrossClickListener listener) {
    }

    public void execute() {
    }
}
