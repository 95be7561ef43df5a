/*
 * Runs a live wallpaper that rebuilds a saved drawing from JSON and renders it continuously.
 * onCreateEngine loads the brush name and definition arrays, takes the JSON from the application
 * object or else from the "WALLPAINTER_STATE" preferences, and parses it into the service's
 * background, backgroundColor and listElements. The engine registers as a preference listener, so
 * later writes of "CURRENT_LIVE_WALLPAPER" re-parse the same shared fields. While visible, a
 * Handler reposts a draw every 50 ms, and each frame composites the background with the elements'
 * offscreen layer.
 */
package com.jalbeza.app.drawanimated.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.camocode.android.common.tools.BitmapTools;
import com.camocode.android.common.tools.Tools;
import com.jalbeza.app.drawanimated.Const;
import com.jalbeza.app.drawanimated.Element;
import com.jalbeza.app.drawanimated.R;
import com.jalbeza.app.drawanimated.SavedElement;
import com.jalbeza.app.drawanimated.WallpainterApplication;
import com.jalbeza.app.drawanimated.domain.Brush;
import com.jalbeza.app.drawanimated.domain.Frame;
import com.jalbeza.app.drawanimated.undoredo.PaintType;
import com.jalbeza.app.drawanimated.undoredo.SavedBrush;
import com.jalbeza.app.drawanimated.undoredo.SavedChange;
import com.jalbeza.app.drawanimated.undoredo.SavedPaint;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PainterWallpaperService extends WallpaperService implements Const {

    /**
     * Restored by the parser whenever the saved state carries no color, and drawn only when there
     * is no background bitmap.
     */
    private Integer backgroundColor = 0xFFC169FB;

    private List<Brush> brushes = new ArrayList<Brush>();
    /**
     * Template brushes keyed by animation name, filled lazily by loadBrush and kept across
     * refreshes, so each name is decoded once per service.
     */
    Map<String, Brush> availableAnims = new LinkedHashMap<String, Brush>();

    /**
     * Parallel to brushesNames: index i holds the resource id of the frame array for
     * brushesNames[i].
     */
    TypedArray definitions;
    String[] brushesNames;

    List<SavedPaint> savedPaints = new ArrayList<SavedPaint>();
    private Frame background = null;
    private List<Element> listElements = new ArrayList<Element>();

    /**
     * Decodes each entry of the given typed array as a BitmapDrawable into one Frame, in array
     * order, passing 200 as the Frame's second argument. Every entry must be a BitmapDrawable or
     * the cast throws. The typed array is recycled before returning.
     */
    private Brush addBrush(int resource, String name) {
        Brush brush = new Brush();
        brush.selectedAnim = name;
        TypedArray animation = this.getResources().obtainTypedArray(resource);
        for (int frameId = 0; frameId < animation.length(); frameId++) {
            brush.frames.add(new Frame(((BitmapDrawable) animation.getDrawable(frameId)).getBitmap(), 200));
        }
        animation.recycle();
        return brush;
    }

    /**
     * Linear search for the first matching name; with no match, or a null name, the map is left
     * unchanged and the caller skips that element. Requires definitions and brushesNames, which
     * onCreateEngine sets before any parse.
     */
    private void loadBrush(String name) {
        for (int i = 0; i < brushesNames.length; i++) {
            if (brushesNames[i].equals(name)) {
                availableAnims.put(brushesNames[i], addBrush(definitions.getResourceId(i, 0), brushesNames[i]));
                break;
            }
        }
    }

    /**
     * The element list is emptied and replaced before parsing, so if Gson returns null the
     * wallpaper keeps its old background and color but shows no elements. Malformed JSON makes
     * Gson throw, after the list is already emptied.
     */
    private void refreshLiveWallpaperFromJson(String json) {
        if (listElements != null) {
            listElements.clear();
        }
        listElements = new ArrayList<Element>();
        final SavedChange savedChange = new GsonBuilder().create().fromJson(json, SavedChange.class);
        if (savedChange != null) {
            Log.d("drawanimated", "State read: " + savedChange.getTimestamp());


            // The old background is recycled first; if none of the three sources below is set,
            // background stays null and drawFrame falls back to the color.
            if (background != null) {
                background.recycle();
                background = null;
            }

            if (savedChange.getBackgroundColor() != null) {
                backgroundColor = savedChange.getBackgroundColor();
            } else {
                backgroundColor = 0xFFC169FB;
            }

            // The drawable, file and asset sources are checked in that order, so when several are
            // set the asset wins over the file, and the file over the drawable.
            if (savedChange.getBackgroundDrawable() != null) {
                Frame newBackground = new Frame(((BitmapDrawable) this.getResources().getDrawable(savedChange.getBackgroundDrawable())).getBitmap(), 0);
                newBackground.drawableId = savedChange.getBackgroundDrawable();
                background = newBackground;
            }

            if (savedChange.getBackgroundFile() != null) {
                // Requested size is capped at 720x1280; a saved 1080x1920 state asks for 720x1280,
                // while 600x1000 is passed through unchanged.
                Frame newBackground = new Frame(Tools.decodeSampledBitmapFromFile(savedChange.getBackgroundFile(),
                        Math.min(savedChange.getWidth(), 720),
                        Math.min(savedChange.getHeight(), 1280)), 0);
                newBackground.filePath = savedChange.getBackgroundFile();
                background = newBackground;
            }

            if (savedChange.getBackgroundFileAsset() != null) {
                Frame newBackground = new Frame(BitmapTools.getBitmapFromAsset(
                        PainterWallpaperService.this,
                        savedChange.getBackgroundFileAsset(),
                        Math.min(savedChange.getWidth(), 720),
                        Math.min(savedChange.getHeight(), 1280)), 0);

                newBackground.assetPath = savedChange.getBackgroundFileAsset();
                background = newBackground;
            }

            // Elements are rebuilt in saved order, which is also their draw order in drawFrame.
            if (savedChange.getListElements() != null) {
                for (int i = 0; i < savedChange.getListElements().size(); i++) {
                    SavedElement element = savedChange.getListElements().get(i);

                    if (element.getSavedBrush() != null) {
                        SavedBrush original = element.getSavedBrush();
                        if (availableAnims.get(original.selectedAnim) == null) {
                            loadBrush(original.selectedAnim);
                        }

                        // Elements whose animation name is null or cannot be found in the
                        // definitions are dropped silently.
                        if (original.selectedAnim != null && availableAnims.get(original.selectedAnim) != null) {
                            // Copies the shared template, then applies the saved placement, scale,
                            // frame and elapsed time before init.
                            final Brush newBrush = new Brush(availableAnims.get(original.selectedAnim));
                            newBrush.selectedAnim = original.selectedAnim;
                            newBrush.scale = original.scale;
                            newBrush.x = original.x;
                            newBrush.y = original.y;
                            newBrush.width = original.width;
                            newBrush.height = original.height;
                            newBrush.setCurrentFrame(original.currentFrame);
                            newBrush.setElapsedTime(original.elapsedTime);
                            newBrush.init();
                            listElements.add(new Element(newBrush));
                        }
                    } else if (element.getPath() != null) {
                        listElements.add(new Element(element.getPath(), element.getPaint()));
                    }
                }
            }
        }
    }

    @Override
    public Engine onCreateEngine() {

        // Both arrays are reloaded for every engine; the previous definitions array is recycled
        // first.
        brushesNames = getResources().getStringArray(R.array.brusheNames);
        if (definitions != null) {
            definitions.recycle();
        }
        definitions = getResources().obtainTypedArray(R.array.brusheDefinition);
        // State held by the application object takes precedence over the persisted preference.
        String jsonLiveWallpaper = ((WallpainterApplication) this.getApplication()).getJson();

        SharedPreferences prefs = getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE);
        if (jsonLiveWallpaper == null) {
            Log.i("drawanimated", "Json from preferences");
            jsonLiveWallpaper = prefs.getString("CURRENT_LIVE_WALLPAPER", null);
        } else {
            Log.i("drawanimated", "Json from application");
        }

        if (jsonLiveWallpaper != null) {
            refreshLiveWallpaperFromJson(jsonLiveWallpaper);
        }

        Log.i("drawanimated", " size: " + savedPaints.size());

        WallpaperPainterEngine engine = new WallpaperPainterEngine();
        // Unregistered again in the engine's onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(engine);
        return engine;
    }

    /**
     * Draws the wallpaper and drives its frame loop; it reads the service's shared fields
     * directly, so a preference refresh takes effect on the next frame.
     */
    private class WallpaperPainterEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener, Const {
        private int screenHeight;
        private int screenWidth;
        /**
         * Full-surface rectangle that the background bitmap is scaled into.
         */
        private final Rect dst;

        private Paint bitmapPaint;
        private Path path = null;
        private Paint paint;
        private Paint paintBlur;
        /**
         * Grid coordinates in 8-pixel cells, not pixels.
         */
        private int lastX;
        private int lastY;

        /**
         * Start of the interval passed to brushes; the first frame measures from engine
         * construction.
         */
        private long lastRefresh = System.currentTimeMillis();

        int orientation = Configuration.ORIENTATION_PORTRAIT;

        private boolean mVisible;
        /**
         * The Handler uses the looper of the thread that constructs the engine; mIteration
         * schedules the next run and then draws, forming the loop.
         */
        private Handler mHandler = new Handler();
        private Runnable mIteration = new Runnable() {
            public void run() {
                iteration();
                drawFrame();
            }
        };

        /**
         * Offscreen layer for the elements, cleared every frame and then drawn over the
         * background, so CLEAR drawing here never erases the background.
         */
        private Bitmap bitmap;
        private Canvas canvas;

        /**
         * Finishes a stroke at the last grid point and draws it into canvas. The glow pass is
         * added only for PAINT strokes. The path is reset so the next stroke starts empty.
         */
        private void onTouchEnd(PaintType paintType, boolean glow, Canvas canvas) {
            // The end point is the last cell scaled back to pixels, so it can sit up to 7 pixels
            // from the real point; lastX=13 gives x=104.
            path.lineTo(lastX * 8, lastY * 8);
            canvas.drawPath(path, paint);
            switch (paintType) {
                case PAINT:
                    if (glow) {
                        canvas.drawPath(path, paintBlur);
                    }
                    break;
            }
            path.reset();
        }

        private void onTouchMove(float x, float y) {
            // Integer division snaps to 8-pixel cells; x=103.9 becomes cell 12.
            int newX = ((int) x) / 8, newY = ((int) y) / 8;
            float dx = Math.abs(newX - lastX);
            float dy = Math.abs(newY - lastY);
            // Moves that stay within the same cell add nothing to the path.
            if ((dx >= 1f) || (dy >= 1f)) {
                // Curves through the midpoint of the previous and new cells. With lastX=12 and
                // newX=15 the end x is (12+15)*8/2 = 108.
                path.quadTo(lastX * 8, lastY * 8, (lastX + newX) * 8 / 2, (lastY + newY) * 8 / 2);
                lastX = newX;
                lastY = newY;
            }
        }

        private void onTouchStart(float x, float y) {
            path.reset();
            // The start uses raw coordinates, while lastX and lastY are snapped to cells.
            path.moveTo(x, y);
            lastX = ((int) x) / 8;
            lastY = ((int) y) / 8;
        }

        /**
         * Replays savedPaints onto the given canvas as START, MOVETO and END points; each point
         * first sets stroke and color, then PAINT clears the transfer mode and ERASER sets CLEAR,
         * so eraser strokes punch transparent holes.
         */
        private void redrawPaint(Canvas canvas) {
            for (SavedPaint savedPaint : savedPaints) {
                setPaint(savedPaint.stroke, savedPaint.color);
                switch (savedPaint.paintType) {
                    case PAINT: {
                        paint.setXfermode(null);
                        break;
                    }
                    case ERASER: {
                        paintBlur.setAlpha(255);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        break;
                    }
                }
                // An unrecognised position matches no case, and the point is skipped.
                switch (savedPaint.position) {
                    case "START":
                        onTouchStart(savedPaint.x, savedPaint.y);
                        continue;
                    case "MOVETO":
                        onTouchMove(savedPaint.x, savedPaint.y);
                        continue;
                    case "END":
                        onTouchEnd(savedPaint.paintType, savedPaint.glow, canvas);
                        continue;
                }
            }
            path.close();
        }

        /**
         * The glow stroke is 1.3 times wider and 20% darker in HSV value; stroke 10 gives a
         * 13-pixel glow. The transfer mode is reset, so callers must set it afterwards.
         */
        private void setPaint(float stroke, int color) {
            paint.setStrokeWidth(stroke);
            paintBlur.setStrokeWidth(stroke * 1.3f);
            paint.setColor(color);
            float hsv[] = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f;
            paintBlur.setColor(Color.HSVToColor(hsv));
            paint.setXfermode(null);
        }

        /**
         * Elapsed time since the previous frame drives brush animation; calls from surface or
         * visibility changes also advance it.
         */
        protected void drawFrame() {
            final long currentTime = System.currentTimeMillis();
            final long elapsedTime = currentTime - lastRefresh;
            lastRefresh = currentTime;

            final SurfaceHolder holder = getSurfaceHolder();

            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    // The surface is cleared before the background so no earlier frame shows
                    // through.
                    c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if (background != null && background.bitmap != null) {
                        c.drawBitmap(background.bitmap, null, dst, bitmapPaint);
                    } else {
                        c.drawColor(backgroundColor);
                    }


                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    // Indexed over the current list, which a preference callback may replace
                    // between frames.
                    for (int i = 0; i < listElements.size(); i++) {
                        Element entry = listElements.get(i);
                        if (entry.getBrush() != null) {
                            entry.getBrush().draw(canvas, elapsedTime, bitmapPaint);
                        } else if (entry.getPath() != null) {
                            canvas.drawPath(entry.getPath(), entry.getPaint());
                        }
                    }

                    c.drawBitmap(bitmap, 0, 0, bitmapPaint);
                }
            } catch (Exception e) {
                Log.e("drawanimated", "Failed to drawanimated something...", e);
            } finally {
                if (c != null) {
                    try {
                        holder.unlockCanvasAndPost(c);
                    } catch (Exception e) {
                        Log.e("drawanimated", "Failed to drawanimated something...", e);
                    }
                }
            }
        }

        /**
         * Removing first keeps at most one pending run; because the runnable calls back here, the
         * loop repeats about every 50 ms until mVisible turns false.
         */
        protected void iteration() {
            mHandler.removeCallbacks(mIteration);
            if (mVisible) {
                mHandler.postDelayed(mIteration, 50L);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mHandler.removeCallbacks(mIteration);
            getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
            Log.i("drawanimated", "onDestroy ");
        }


        @Override

        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            Log.d("drawanimated", "Offset changed: xOffset: " + xOffset + " yOffset " + yOffset + " xOffsetStep " + xOffsetStep +
                    " yOffsetStep " + yOffsetStep + " xPixelOffset" + xPixelOffset + " yPixelOffset " + yPixelOffset);
            // Each offset change restarts the schedule.
            iteration();
        }

        @Override

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.i("drawanimated", "onSharedPreferenceChanged " + key);
            // Only this key triggers a re-parse, and a null value is ignored.
            if (key.equals("CURRENT_LIVE_WALLPAPER")) {
                String savedState = sharedPreferences.getString("CURRENT_LIVE_WALLPAPER", null);
                if (savedState != null) {
                    refreshLiveWallpaperFromJson(savedState);
                }
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("drawanimated", "onSurfaceChanged " + width);
            this.screenWidth = width;
            this.screenHeight = height;
            dst.set(0, 0, width, height);
            // The layer is rebuilt only when the size changes, and the old bitmap is recycled.
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap.recycle();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }
            orientation = getResources().getConfiguration().orientation;
            iteration();
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing the flag stops iteration from reposting if a pending run slips through.
            mVisible = false;
            mHandler.removeCallbacks(mIteration);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Showing restarts the loop and draws at once; hiding cancels the pending run.
            mVisible = visible;
            if (visible) {
                iteration();
                drawFrame();
            } else {
                mHandler.removeCallbacks(mIteration);
            }
        }

        /**
         * Sizes the offscreen layer to the display metrics and prepares the stroke paints;
         * paintBlur copies paint and adds a normal blur of radius 15.
         */
        private WallpaperPainterEngine() {
            super();


            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getBaseContext().getSystemService(WINDOW_SERVICE);

            windowManager.getDefaultDisplay().getMetrics(dm);
            this.screenHeight = dm.heightPixels;
            this.screenWidth = dm.widthPixels;


            // The destination rectangle and offscreen bitmap are sized to the display as measured
            // here, and again in onSurfaceChanged.
            dst = new Rect(0, 0, screenWidth, screenHeight);
            bitmapPaint = new Paint();
            if (path == null) path = new Path();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paintBlur = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintBlur.set(paint);
            paintBlur.setMaskFilter(new BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL));
            orientation = getResources().getConfiguration().orientation;


            // Offset notifications are enabled only on API level 15 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                setOffsetNotificationsEnabled(true);
            }
            bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }
}
