/*
 * Checks drawing on the canvas: animated stamps and how spacing thins them within one gesture, the
 * fixed rotation of the random neon brush, paint strokes with width, colour and glow, and the
 * eraser on stamps and strokes. Each test keeps the list returned by getListElements and checks it
 * again after later clicks. The assertions therefore rely on that list being the one the view
 * edits in place.
 */
package com.jalbeza.app.drawanimated.activities;

import static com.jalbeza.app.drawanimated.activities.Screen.choose;
import static com.jalbeza.app.drawanimated.activities.Screen.dialog;
import static com.jalbeza.app.drawanimated.activities.Screen.drag;
import static com.jalbeza.app.drawanimated.activities.Screen.ok;
import static com.jalbeza.app.drawanimated.activities.Screen.pick;
import static com.jalbeza.app.drawanimated.activities.Screen.stamp;
import static com.jalbeza.app.drawanimated.activities.Screen.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.jalbeza.app.drawanimated.Element;
import com.jalbeza.app.drawanimated.R;
import com.jalbeza.app.drawanimated.domain.RandomPaintTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    @Test
    public void animatedBrushStampsSizedCopiesSpacedWithinAGestureThatAnimate() {
        PainterActivity activity = start();
        // Rare spacing skips the stamp at 145, which overlaps the one at 100 by half.
        stamp(activity, "orange neon", "medium", 100, 100, 145, 100, 300, 100);
        // A new gesture at the first stamp's spot still stamps, because spacing applies only
        // within one gesture. The two kept stamps plus this one make three.
        drag(activity.drawingView, 100, 100, 100, 100);
        List<Element> stamps = activity.drawingView.getListElements();
        assertEquals(3, stamps.size());
        assertEquals("orange neon", stamps.get(0).getBrush().selectedAnim);
        // Medium stamps are 90 wide and centred on the touch, so the stamp at x 300 starts at 300
        // - 45 = 255.
        assertEquals(90, stamps.get(0).getBrush().width);
        assertEquals(300 - 45, stamps.get(1).getBrush().screenRect.left);

        // Advances the main looper by 250 ms and draws once, after which the first stamp has moved
        // on to frame 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        activity.drawingView.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        assertEquals(1, stamps.get(0).getBrush().getCurrentFrame());
    }

    @Test
    public void randomNeonStampsTheFourNeonBrushesInTurn() {
        PainterActivity activity = start();
        stamp(activity, "random neon", "small", 30, 30, 90, 30, 150, 30, 210, 30, 270, 30);
        // The rotation runs violet, orange, green, red, then wraps back to violet on the fifth
        // stamp.
        String[] expected = {"violet neon", "orange neon", "green neon", "red neon", "violet neon"};
        List<Element> stamps = activity.drawingView.getListElements();
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], stamps.get(i).getBrush().selectedAnim);
        }
        // A tool built from a single-name list gives that name.
        assertEquals("red neon", new RandomPaintTool(Collections.singletonList("red neon")).getSelectedAnim());
    }

    @Test
    public void paintDrawsStrokesInTheChosenWidthColourAndGlow() {
        PainterActivity activity = start();
        choose(activity.buttonBrush, "paint");
        AlertDialog strokeDialog = dialog();
        ((SeekBar) strokeDialog.findViewById(R.id.dialog_seekbar)).setProgress(21);
        // Opens the colour picker from inside the stroke dialog, so two dialogs are open at once
        // and the picker is closed first.
        strokeDialog.findViewById(R.id.imageButtonPaintColor).performClick();
        AlertDialog picker = dialog();
        ok(picker);
        // Accepting the picker stores the colour 0xFFC169FB as PAINT_COLOR before the stroke
        // dialog is closed.
        int color = activity.state.getInt("PAINT_COLOR", 0);
        assertEquals(0xFFC169FB, color);
        ok(strokeDialog);
        // With seek bar progress 21, the stored stroke width after OK is 10.
        assertEquals(10, activity.state.getInt("PAINT_STROKE", 0));
        drag(activity.drawingView, 10, 100, 100, 100);

        choose(activity.buttonBrush, "paint");
        ((CheckBox) dialog().findViewById(R.id.checkBoxGlow)).setChecked(true);
        ok(dialog());
        // The second stroke keeps width 10 and differs from the first only in having glow turned
        // on.
        drag(activity.drawingView, 10, 200, 100, 200);

        List<Element> strokes = activity.drawingView.getListElements();
        Paint plain = strokes.get(0).getPaint();
        assertNotNull(strokes.get(0).getPath());
        assertEquals(color, plain.getColor());
        assertEquals(10, plain.getStrokeWidth(), 0);
        assertNull(plain.getMaskFilter());
        // A glowing stroke is the sharp stroke and its halo, undone together.
        assertEquals(3, strokes.size());
        assertNull(strokes.get(1).getPaint().getMaskFilter());
        assertEquals(10, strokes.get(1).getPaint().getStrokeWidth(), 0);
        Paint glow = strokes.get(2).getPaint();
        // The halo is 13 wide against the stroke's 10 and carries a blur mask.
        assertEquals(13, glow.getStrokeWidth(), 0.01);
        assertNotNull(glow.getMaskFilter());
        activity.buttonUndo.performClick();
        // One undo removes both glow elements, leaving only the plain first stroke.
        assertEquals(1, strokes.size());
    }

    @Test
    public void eraserRemovesTouchedStampsAndClearsStrokePixelsUndoably() {
        PainterActivity activity = start();
        // Two big stamps. The eraser drag stays near x 60, so only the first is touched and the
        // one at 250 is kept.
        stamp(activity, "green neon", "big", 60, 60, 250, 60);
        List<Element> elements = activity.drawingView.getListElements();
        Element kept = elements.get(1);

        choose(activity.buttonTools, "eraser");
        pick("big");
        drag(activity.drawingView, 60, 60, 70, 60);
        // The touched stamp is removed, and an eraser stroke carrying an xfermode is added after
        // the kept stamp.
        assertEquals(2, elements.size());
        assertSame(kept, elements.get(0));
        assertNotNull(elements.get(1).getPaint().getXfermode());

        activity.buttonUndo.performClick();
        // Undo brings the erased stamp back and removes the eraser stroke. The stamp returns after
        // the kept one, not at its old index.
        assertEquals(2, elements.size());
        // The left edge is 60 - 60 = 0, so the restored stamp is the one centred at x 60, and big
        // stamps are 120 wide.
        assertEquals(60 - 60, elements.get(1).getBrush().screenRect.left);
    }
}
