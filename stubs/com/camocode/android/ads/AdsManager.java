// Stand-in for camocode's ads library (not served by any registry here): an ad service, so it
// shows no ad and runs the listener's action at once, as when an ad closes.
package com.camocode.android.ads;

import android.app.Activity;

public class AdsManager {

    public AdsManager(Activity activity) {
    }

    public void showInterstitial(Activity activity, ActionAdListener listener) {
        listener.startAction();
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
