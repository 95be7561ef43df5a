/*
 * Counts app launches in the WALLPAINTER_STATE preferences and, from the seventh launch on, shows
 * a dialog asking the user to rate the app in the market. The prompt stops for good once the user
 * picks rate or no thanks, which set dontshowagain; remind me later only closes it, so it comes
 * back next launch. app_launched must run before showRateDialog, because it fills in the title and
 * package name the dialog uses.
 */
package com.jalbeza.app.drawanimated.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbeza.app.drawanimated.Const;
import com.jalbeza.app.drawanimated.R;

public class AppRater implements Const {
    private final static int DAYS_UNTIL_PROMPT = 0;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;
    private static String APP_TITLE = "";
    private static String APP_PNAME = "";

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("WALLPAINTER_STATE", 0);
        APP_TITLE = mContext.getString(R.string.app_name);
        APP_PNAME = mContext.getPackageName();

        // Once the flag is set, nothing more is counted or stored.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        // Increment launch counter
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        Log.i("AppRater", "Lauch count: "+launch_count);

        // Zero means no launch was recorded yet, so the current time is stored as the first
        // launch.
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // With DAYS_UNTIL_PROMPT at 0 this passes whenever the clock is at or past the stored
            // first launch, so the launch count alone decides.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Committed after the dialog is shown, since show does not wait for a choice; the buttons
        // later commit the same editor again with the flag.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText("Rate " + APP_TITLE);
        b1.setOnClickListener(new View.OnClickListener() {
            // Sets dontshowagain, so a user who rated is not prompted again.
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                // APP_PNAME is the package name, so the market link opens this app's own listing.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
