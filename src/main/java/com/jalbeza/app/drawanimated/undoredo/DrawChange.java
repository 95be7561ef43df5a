/*
 * Undo step for a batch of drawn elements: redo appends the whole batch to the view's element list
 * and undo removes it.
 */
package com.jalbeza.app.drawanimated.undoredo;

import com.jalbeza.app.drawanimated.Element;
import com.jalbeza.app.drawanimated.view.DrawingView;

import java.util.List;

public class DrawChange implements Changeable {
    protected DrawingView drawingView;
    /**
     * The caller's list is stored as is, so later edits to it change what undo and redo touch.
     */
    protected final List<Element> undoBuffer;

    public DrawChange(DrawingView drawingView, List<Element> undoBuffer) {
        this.drawingView = drawingView;
        this.undoBuffer = undoBuffer;
    }

    @Override
    public void redo() {
        drawingView.getListElements().addAll(undoBuffer);
    }

    @Override
    public void undo() {
        // Removes every list entry equal to any batch element.
        drawingView.getListElements().removeAll(undoBuffer);
    }
}
