/*
 * Exercises PainterActivity as a whole: the first launch and its promotion, the rate prompt
 * counted across launches, restoring the saved drawing, undo and redo, clear all, handing the
 * drawing to the live wallpaper, spacing, the promotion menu items and low memory. Within one
 * test, each start() builds a new activity that reads the same stored preferences. Launch counts,
 * saved drawings and settings therefore carry from one start to the next, and several tests depend
 * on that.
 */
package com.jalbeza.app.drawanimated.activities;

import static com.jalbeza.app.drawanimated.activities.Screen.choose;
import static com.jalbeza.app.drawanimated.activities.Screen.dialog;
import static com.jalbeza.app.drawanimated.activities.Screen.drag;
import static com.jalbeza.app.drawanimated.activities.Screen.idle;
import static com.jalbeza.app.drawanimated.activities.Screen.lastStarted;
import static com.jalbeza.app.drawanimated.activities.Screen.ok;
import static com.jalbeza.app.drawanimated.activities.Screen.pick;
import static com.jalbeza.app.drawanimated.activities.Screen.stamp;
import static com.jalbeza.app.drawanimated.activities.Screen.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.Button;

import com.camocode.android.crosspromo.AdInterstitial;
import com.jalbeza.app.drawanimated.Element;
import com.jalbeza.app.drawanimated.R;
import com.jalbeza.app.drawanimated.WallpainterApplication;
import com.jalbeza.app.drawanimated.domain.Brush;
import com.jalbeza.app.drawanimated.domain.Frame;
import com.jalbeza.app.drawanimated.wallpaper.PainterWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PainterActivityTest {

    @Test
    public void startShowsCanvasOnSkullWithButtonsAndPromotesOncePerVersion() {
        PainterActivity activity = start();
        // A first launch opens on the bundled skull picture.
        assertEquals("skull.png", activity.drawingView.getSelectedBackground().assetPath);
        assertNotNull(activity.drawingView.getSelectedBackground().bitmap);
        for (Button button : new Button[]{activity.buttonBrush, activity.buttonBackground, activity.buttonUndo,
                activity.buttonRedo, activity.buttonTools, activity.buttonEraser, activity.buttonMoreApps}) {
            assertTrue(button.isShown());
        }
        // The first launch opens the recommended-apps screen, while a second launch starts
        // nothing, so the promotion is remembered in stored state.
        assertEquals(CrosspromoActivity.class.getName(), lastStarted().getComponent().getClassName());
        start();
        assertNull(lastStarted());
    }

    @Test
    public void rateDialogShowsFromTheSeventhLaunchUntilDeclined() {
        for (int launch = 1; launch < 7; launch++) {
            start();
        }
        // Six launches show no dialog, and the seventh brings up the rate prompt.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        start();
        // Remind me later lets the prompt return on the next launch, which is why two dialogs have
        // now been shown.
        rateButton(2).performClick();
        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        rateButton(1).performClick();
        // Rate opens the store page for this package, and no prompt appears on the launch after.
        assertEquals("market://details?id=com.jalbeza.app.drawanimated", lastStarted().getDataString());
        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** 1 Rate, 2 Remind me later, 3 No, thanks. */
    private static Button rateButton(int index) {
        // The three buttons sit in the first child of the dialog's content view, in the order
        // listed above.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void restoreRebuildsTheLastDrawingOnYesAndLeavesTheCanvasBlankOnNo() {
        // The first activity is built by hand to keep its controller, so pause can be sent and the
        // drawing stored for the next launch.
        ActivityController<PainterActivity> first = Robolectric.buildActivity(PainterActivity.class).setup();
        PainterActivity before = first.get();
        choose(before.buttonBackground, "sky");
        // Stamps at x 50 and x 52 nearly coincide, so this gesture leaves one stamp. With the
        // stroke below, the drawing holds two elements.
        stamp(before, "red neon", "big", 50, 60, 52, 60);
        choose(before.buttonBrush, "paint");
        ok(dialog());
        drag(before.drawingView, 10, 200, 60, 230, 120, 200, 200, 260);
        // The next start offers to restore only what exists after this pause.
        first.pause();

        PainterActivity after = start();
        // Answers yes to the restore question.
        ok(dialog());
        assertEquals("sky.png", after.drawingView.getSelectedBackground().assetPath);
        List<Element> was = before.drawingView.getListElements();
        List<Element> is = after.drawingView.getListElements();
        assertEquals(2, is.size());
        Brush stamp = is.get(0).getBrush();
        assertEquals("red neon", stamp.selectedAnim);
        assertEquals(was.get(0).getBrush().screenRect, stamp.screenRect);
        // The restored stamp has its two animation frames loaded again.
        assertEquals(2, stamp.frames.size());
        assertEquals(was.get(1).getPaint().getColor(), is.get(1).getPaint().getColor());
        assertEquals(was.get(1).getPaint().getStrokeWidth(), is.get(1).getPaint().getStrokeWidth(), 0);
        // The stroke returns as straight segments through its sampled points, so it is compared
        // within 0.01.
        assertArrayEquals(was.get(1).getPath().approximate(0.5f), is.get(1).getPath().approximate(0.5f), 0.01f);

        PainterActivity blank = start();
        // Answering no must leave an empty canvas with no picture background once queued work has
        // run.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(blank.drawingView.getListElements().isEmpty());
        assertNull(blank.drawingView.getSelectedBackground());
    }

    @Test
    public void undoAndRedoStepThroughBackgroundsStampsAndStrokes() {
        PainterActivity activity = start();
        activity.buttonUndo.performClick();
        // With empty history, each button only shows a toast.
        assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());
        activity.buttonRedo.performClick();
        assertEquals("Nothing to redo", ShadowToast.getTextOfLatestToast());

        // Keeps the starting skull frame so a later check can confirm undo restores that very
        // object.
        Frame skull = activity.drawingView.getSelectedBackground();
        choose(activity.buttonBackground, "sky");
        stamp(activity, "green neon", "small", 50, 50, 150, 50);
        choose(activity.buttonBrush, "paint");
        ok(dialog());
        drag(activity.drawingView, 10, 300, 100, 300);
        List<Element> elements = activity.drawingView.getListElements();
        // Three history steps give three elements: the stamp gesture added two stamps and the
        // stroke added one, while the background change adds none.
        assertEquals(3, elements.size());

        activity.buttonUndo.performClick();
        assertEquals(2, elements.size());
        activity.buttonUndo.performClick();
        // The second undo removes both stamps at once, since a whole gesture is one step.
        assertTrue(elements.isEmpty());
        activity.buttonUndo.performClick();
        // The third undo brings back the original skull frame itself, not a reloaded copy.
        assertSame(skull, activity.drawingView.getSelectedBackground());

        activity.buttonRedo.performClick();
        assertEquals("sky.png", activity.drawingView.getSelectedBackground().assetPath);
        activity.buttonRedo.performClick();
        assertEquals(2, elements.size());
        activity.buttonRedo.performClick();
        assertEquals(3, elements.size());
        activity.buttonRedo.performClick();
        // After three redos the history is used up, so a fourth only shows a toast.
        assertEquals("Nothing to redo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearAllEmptiesTheDrawingAndItsHistoryAndSavesIt() {
        PainterActivity activity = start();
        stamp(activity, "violet neon", "medium", 50, 50, 200, 50);
        choose(activity.buttonTools, "clear all");
        assertTrue(activity.drawingView.getListElements().isEmpty());
        // Clear all also empties the undo history and writes the empty list into CURRENT_VIEW
        // straight away.
        assertFalse(activity.drawingView.getManager().canUndo());
        assertTrue(activity.state.getString("CURRENT_VIEW", "").contains("\"listElements\":[]"));
    }

    @Test
    public void setAsWallpaperHandsTheDrawingOnAndOpensTheLiveWallpaperChooser() {
        PainterActivity activity = start();
        stamp(activity, "red neon", "small", 50, 50, 200, 50);
        choose(activity.buttonTools, "set as wallpaper");
        String json = ((WallpainterApplication) activity.getApplication()).getJson();
        // Set as wallpaper puts the drawing's JSON on the application, which also stores it under
        // CURRENT_LIVE_WALLPAPER.
        assertTrue(json.contains("red neon"));
        assertEquals(json, activity.state.getString("CURRENT_LIVE_WALLPAPER", null));
        Intent chooser = lastStarted();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // The chooser is pointed straight at PainterWallpaperService.
        ComponentName wallpaper = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(PainterWallpaperService.class.getName(), wallpaper.getClassName());
    }

    @Test
    public void setAsWallpaperFallsBackToTheGeneralChooser() {
        PainterActivity activity = start();
        // With checkActivities on, starting an intent that no registered activity handles throws.
        // Only the general chooser registered below can then be started.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent general = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(general, chooser);
        // Discards the earlier started intent so the check below reads the fallback.
        lastStarted();
        choose(activity.buttonTools, "set as wallpaper");
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, lastStarted().getAction());
    }

    @Test
    public void spacingIsStoredAndHoldsAfterARestart() {
        PainterActivity activity = start();
        WallpainterApplication application = (WallpainterApplication) activity.getApplication();
        // A fresh application starts with the rare spacing value from resources.
        assertEquals(activity.getResources().getInteger(R.integer.rare), application.getSpacing());
        choose(activity.buttonTools, "spacing");
        pick("dense");
        int dense = activity.getResources().getInteger(R.integer.dense);
        assertEquals(String.valueOf(dense), activity.state.getString("SETTINGS_SPACING", null));
        // Zeroing spacing and rerunning onCreate shows the value is read back from
        // SETTINGS_SPACING rather than kept in memory.
        application.setSpacing(0);
        application.onCreate();
        assertEquals(dense, application.getSpacing());

        // Dense spacing keeps a stamp that overlaps the gesture's first by half.
        stamp(activity, "red neon", "medium", 100, 100, 145, 100);
        // Both stamps are kept here.
        assertEquals(2, activity.drawingView.getListElements().size());
    }

    @Test
    public void promotionsOpenTheirPagesAndBackFinishes() {
        PainterActivity activity = start();
        choose(activity.buttonTools, "Animated Frames");
        // Animated Frames opens its store page directly.
        assertEquals("https://play.google.com/store/apps/details?id=com.jalbeza.app.frame", lastStarted().getDataString());
        choose(activity.buttonTools, "Talking Friends");
        Intent interstitial = lastStarted();
        // Talking Friends goes through the interstitial screen, which gets the image resource and
        // the destination URL as extras.
        assertEquals(AdInterstitial.class.getName(), interstitial.getComponent().getClassName());
        assertEquals(R.drawable.ad_interstitial_tf, interstitial.getIntExtra("id_image", 0));
        assertEquals("https://play.google.com/store/apps/details?id=com.jalbeza.app.talkingfriends", interstitial.getStringExtra("dest_url"));
        choose(activity.buttonTools, "Funny apps");
        // Funny apps and the More apps button both open the recommended-apps screen.
        assertEquals(CrosspromoActivity.class.getName(), lastStarted().getComponent().getClassName());
        activity.buttonMoreApps.performClick();
        assertEquals(CrosspromoActivity.class.getName(), lastStarted().getComponent().getClassName());
        choose(activity.buttonTools, "Video");
        // Choosing Video leaves the activity running, while back finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowMemoryEmptiesTheUndoHistory() {
        PainterActivity activity = start();
        stamp(activity, "red neon", "small", 50, 50, 200, 50);
        // Low memory empties the undo history but leaves the drawing, so both stamps remain.
        activity.onLowMemory();
        activity.buttonUndo.performClick();
        assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.drawingView.getListElements().size());
    }
}
