package com.jalbeza.app.drawanimated;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.jalbeza.app.drawanimated.undoredo.SavedBrush;

/**
 * JSON form of an Element. A stroke keeps its points and the paint's colour, width, glow and
 * eraser mode, since Path and Paint objects do not survive JSON; getPath and getPaint rebuild
 * them as DrawingView makes them.
 */
public class SavedElement {
    private SavedBrush savedBrush;
    /**
     * Path.approximate triples (fraction, x, y) along the stroke, which is one contour.
     */
    private float[] points;
    private int color;
    private float strokeWidth;
    private boolean glow;
    private boolean eraser;

    public SavedElement(SavedBrush savedBrush) {
        this.savedBrush = savedBrush;
    }

    public SavedElement(Path path, Paint paint) {
        this.points = path.approximate(0.5f);
        this.color = paint.getColor();
        this.strokeWidth = paint.getStrokeWidth();
        this.glow = paint.getMaskFilter() != null;
        this.eraser = paint.getXfermode() != null;
    }

    public SavedBrush getSavedBrush() {
        return savedBrush;
    }

    public Path getPath() {
        if (points == null) {
            return null;
        }
        Path path = new Path();
        for (int i = 0; i + 2 < points.length; i += 3) {
            if (i == 0) {
                path.moveTo(points[i + 1], points[i + 2]);
            } else {
                path.lineTo(points[i + 1], points[i + 2]);
            }
        }
        return path;
    }

    public Paint getPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        if (glow) {
            paint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
        }
        if (eraser) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }
}
