package com.jalbeza.app.drawanimated.activities;

import com.jalbeza.app.drawanimated.wallpaper.DrawWallpaperPreferenceActivity;

/**
 * The recommended-apps screen: the same list the wallpaper settings show.
 */
public class CrosspromoActivity extends DrawWallpaperPreferenceActivity {
}
