/*
 * Undo step for one free-paint element: redo appends it to the view's element list and undo
 * removes it again.
 */
package com.jalbeza.app.drawanimated.undoredo;

import com.jalbeza.app.drawanimated.Element;
import com.jalbeza.app.drawanimated.view.DrawingView;

public class FreePaintChange implements Changeable {
    private DrawingView drawingView;
    private Element element;

    public FreePaintChange(DrawingView drawingView, Element e) {
        this.drawingView = drawingView;
        this.element = e;
    }

    @Override
    public void redo() {
        drawingView.getListElements().add(element);
    }

    @Override
    public void undo() {
        // Removes only the first equal entry, so two redos need two undos.
        drawingView.getListElements().remove(element);
    }

}
