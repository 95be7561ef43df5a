package com.jalbeza.app.drawanimated.undoredo;

public class SavedPaint {
    public int color;
    public float x;
    public float y;

    /**
     * These defaults are always overwritten, since the only constructor sets every field.
     */
    public float stroke = 1;
    public boolean glow = false;

    public PaintType paintType;
    public String position;

    public SavedPaint(float x, float y, int color, float stroke, PaintType paintType, String position, boolean glow) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.paintType = paintType;
        this.position = position;
        this.stroke = stroke;
        this.glow = glow;
    }
}
