/*
 * Two paint kinds, paint and eraser, each with a fixed integer code.
 */
package com.jalbeza.app.drawanimated.undoredo;

public enum PaintType {

    PAINT(1), ERASER(2);

    private int type;

    PaintType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
