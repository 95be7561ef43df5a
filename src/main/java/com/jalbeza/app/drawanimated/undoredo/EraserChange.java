/*
 * Undo step for an erase that swaps a batch of elements for one element: redo removes the batch
 * and adds the element, undo does the reverse.
 */
package com.jalbeza.app.drawanimated.undoredo;

import com.jalbeza.app.drawanimated.Const;
import com.jalbeza.app.drawanimated.Element;
import com.jalbeza.app.drawanimated.view.DrawingView;

import java.util.List;

public class EraserChange extends DrawChange implements Const {

    private Element element;
    /**
     * Holds the same list as the inherited undoBuffer, and the methods here read this field.
     */
    private List<Element> undoBuffer;

    public EraserChange(DrawingView drawingView, List<Element> undoBuffer, Element e) {
        super(drawingView, undoBuffer);
        this.element = e;
        this.undoBuffer = undoBuffer;
    }

    @Override
    public void redo() {
        drawingView.getListElements().removeAll(undoBuffer);
        drawingView.getListElements().add(element);
    }

    @Override
    public void undo() {
        // addAll appends at the end, so restored elements come after any added since.
        drawingView.getListElements().addAll(undoBuffer);
        // Removes only the first entry equal to the element.
        drawingView.getListElements().remove(element);
    }

}
