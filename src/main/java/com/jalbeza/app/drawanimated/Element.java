package com.jalbeza.app.drawanimated;

import android.graphics.Paint;
import android.graphics.Path;

import com.jalbeza.app.drawanimated.domain.Brush;

/**
 * One drawn item: either an animated brush stamp, or a stroke path with the paint it is drawn
 * with.
 */
public class Element {
    private Brush brush;
    private Path path;
    private Paint paint;

    public Element(Brush brush) {
        this.brush = brush;
    }

    public Element(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Brush getBrush() {
        return brush;
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }
}
