/*
 * Checks that a stroke survives a Gson round trip through SavedElement. The rebuilt path and paint
 * must match the original's shape, colour, width, glow and eraser mode.
 */
package com.jalbeza.app.drawanimated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedElementTest {

    /**
     * Serialises to JSON and back, so only what Gson writes from the fields reaches the rebuilt
     * object.
     */
    private static SavedElement roundTrip(Path path, Paint paint) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(new SavedElement(path, paint)), SavedElement.class);
    }

    @Test
    public void strokesKeepTheirPointsColourWidthGlowAndEraserThroughJson() {
        Path path = new Path();
        path.moveTo(10, 10);
        path.lineTo(40, 10);
        path.lineTo(10, 90);
        Paint glow = new Paint();
        glow.setColor(0xFF336699);
        glow.setStrokeWidth(13);
        glow.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        SavedElement saved = roundTrip(path, glow);
        // The rebuilt path is straight segments through the saved approximation points, so points
        // are compared within 0.01. This stroke is already made of straight lines.
        assertArrayEquals(path.approximate(0.5f), saved.getPath().approximate(0.5f), 0.01f);
        assertEquals(0xFF336699, saved.getPaint().getColor());
        assertEquals(13, saved.getPaint().getStrokeWidth(), 0);
        assertNotNull(saved.getPaint().getMaskFilter());
        // A glow paint has no xfermode, so the eraser flag must come back false.
        assertNull(saved.getPaint().getXfermode());

        Paint eraser = new Paint();
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // An eraser paint with no mask filter checks that the glow and eraser flags are kept
        // apart.
        Paint restored = roundTrip(path, eraser).getPaint();
        assertNotNull(restored.getXfermode());
        assertNull(restored.getMaskFilter());
    }
}
