package com.jalbeza.app.drawanimated;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Holds the stamp spacing and the drawing handed to the live wallpaper.
 */
public class WallpainterApplication extends Application implements Const {
    private int spacing;
    private String json;

    @Override
    public void onCreate() {
        super.onCreate();
        String saved = getState().getString("SETTINGS_SPACING", null);
        spacing = saved != null ? Integer.parseInt(saved) : getResources().getInteger(R.integer.rare);
    }

    private SharedPreferences getState() {
        return getSharedPreferences("WALLPAINTER_STATE", MODE_PRIVATE);
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * The app has no billing, so nothing is ever bought.
     */
    public boolean isPremium() {
        return false;
    }

    public String getJson() {
        return json;
    }

    /**
     * Also stores the drawing under CURRENT_LIVE_WALLPAPER, where the wallpaper service reads it
     * and listens for it.
     */
    public void setJson(String json) {
        this.json = json;
        getState().edit().putString("CURRENT_LIVE_WALLPAPER", json).commit();
    }
}
