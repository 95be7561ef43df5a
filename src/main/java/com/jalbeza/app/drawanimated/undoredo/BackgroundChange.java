/*
 * Records a background edit on a DrawingView as an undoable step. At construction it snapshots the
 * view's current background color and frame, then undo restores that snapshot and redo applies the
 * new value.
 */
package com.jalbeza.app.drawanimated.undoredo;

import com.jalbeza.app.drawanimated.domain.Frame;
import com.jalbeza.app.drawanimated.view.DrawingView;

public class BackgroundChange implements Changeable {
    Frame bitmap = null;
    Frame newBitmap = null;
    Integer color = null;
    Integer newColor = null;

    DrawingView drawingView;

    /**
     * Must be built before the new background reaches the view, since the color and frame it reads
     * here become the undo state.
     */
    public BackgroundChange(DrawingView drawingView) {
        this.drawingView = drawingView;
        this.color = drawingView.getSelectedBackgroundColor();
        this.bitmap = drawingView.getSelectedBackground();
    }

    @Override
    public void redo() {
        drawingView.setSelectedBackgroundColor(newColor, false);
        drawingView.setSelectedBackground(newBitmap, false);
    }

    @Override
    public void undo() {
        drawingView.setSelectedBackgroundColor(color, false);
        drawingView.setSelectedBackground(bitmap, false);
    }

    /**
     * Only newBitmap is set, so newColor stays null and redo passes null as the color.
     */
    public BackgroundChange(DrawingView drawingView, Frame bitmap) {
        this(drawingView);
        this.newBitmap = bitmap;
    }

    /**
     * Only newColor is set, so newBitmap stays null and redo passes null as the background.
     */
    public BackgroundChange(DrawingView drawingView, Integer color) {
        this(drawingView);
        this.newColor = color;
    }


}
