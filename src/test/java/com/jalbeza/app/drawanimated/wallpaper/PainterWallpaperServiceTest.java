/*
 * Robolectric tests of the live wallpaper service and its settings screen. The first test stores a
 * SavedChange as JSON under CURRENT_LIVE_WALLPAPER in the WALLPAINTER_STATE preferences. It then
 * creates the service and its engine and reads their private fields by reflection through field().
 * Next it pushes new JSON through application.setJson to check that the running service reloads
 * it. Finally it checks how the engine reacts to a new surface size and to visibility changes on
 * the main looper. The second test checks the settings screen's recommended apps category and the
 * back button.
 */
package com.jalbeza.app.drawanimated.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceCategory;
import android.service.wallpaper.WallpaperService;

import com.google.gson.Gson;
import com.jalbeza.app.drawanimated.Element;
import com.jalbeza.app.drawanimated.SavedElement;
import com.jalbeza.app.drawanimated.WallpainterApplication;
import com.jalbeza.app.drawanimated.domain.Frame;
import com.jalbeza.app.drawanimated.undoredo.SavedBrush;
import com.jalbeza.app.drawanimated.undoredo.SavedChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PainterWallpaperServiceTest {

    @Test
    public void engineRebuildsTheSavedDrawingReloadsANewOneAndDrawsEvery50msWhileVisible() throws Exception {
        WallpainterApplication application = (WallpainterApplication) RuntimeEnvironment.getApplication();
        SavedChange drawing = new SavedChange();
        drawing.setWidth(320);
        drawing.setHeight(470);
        drawing.setBackgroundColor(0xFF102030);
        drawing.setBackgroundFileAsset("skull.png");
        drawing.getListElements().add(new SavedElement(new SavedBrush(10, 20, 0.5f, "red neon", 60, 60, 0, 1)));
        Path stroke = new Path();
        stroke.moveTo(0, 0);
        stroke.lineTo(50, 50);
        drawing.getListElements().add(new SavedElement(stroke, new Paint()));
        // commit writes the preferences synchronously, so the JSON is there when the service is
        // set up below.
        application.getSharedPreferences("WALLPAINTER_STATE", Context.MODE_PRIVATE).edit()
                .putString("CURRENT_LIVE_WALLPAPER", new Gson().toJson(drawing)).commit();

        PainterWallpaperService service = Robolectric.setupService(PainterWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        List<Element> elements = field(service, "listElements");
        assertEquals(2, elements.size());
        // The brush element is rebuilt from its saved form with its animation name, current frame
        // 1 and two frames.
        assertEquals("red neon", elements.get(0).getBrush().selectedAnim);
        assertEquals(1, elements.get(0).getBrush().getCurrentFrame());
        assertEquals(2, elements.get(0).getBrush().frames.size());
        assertTrue(elements.get(1).getPath() != null);
        // The background asset name from the JSON ends up in the service's background Frame.
        assertEquals("skull.png", ((Frame) field(service, "background")).assetPath);

        drawing.setBackgroundFileAsset(null);
        drawing.getListElements().clear();
        // setJson hands the new drawing to the service that is already running, without creating
        // it again.
        application.setJson(new Gson().toJson(drawing));
        assertNull(field(service, "background"));
        assertEquals(0xFF102030, (int) (Integer) field(service, "backgroundColor"));
        assertTrue(((List<?>) field(service, "listElements")).isEmpty());
        drawing.setBackgroundColor(null);
        application.setJson(new Gson().toJson(drawing));
        // A null background colour makes the service fall back to 0xFFC169FB.
        assertEquals(0xFFC169FB, (int) (Integer) field(service, "backgroundColor"));

        // Turned to landscape, the background and the drawing take the new size.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 470, 320);
        // After the surface changes from 320x470 to 470x320, both the destination rect and the
        // drawing bitmap take the new width and height.
        assertEquals(new Rect(0, 0, 470, 320), field(engine, "dst"));
        assertEquals(470, ((Bitmap) field(engine, "bitmap")).getWidth());

        engine.onVisibilityChanged(true);
        // Becoming visible schedules the next draw 50 ms ahead on the main looper.
        assertEquals(SystemClock.uptimeMillis() + 50, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        engine.onVisibilityChanged(false);
        // Becoming hidden removes the pending draw, leaving the looper idle.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void settingsShowTheRecommendedAppsAndBackFinishes() {
        DrawWallpaperPreferenceActivity settings = Robolectric.buildActivity(DrawWallpaperPreferenceActivity.class).setup().get();
        // The settings screen holds a category keyed "recommendedApps".
        assertTrue(settings.getPreferenceScreen().findPreference("recommendedApps") instanceof PreferenceCategory);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}
