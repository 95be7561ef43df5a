package com.jalbeza.app.drawanimated.undoredo;

/**
 * One step of undo history; redo reapplies what undo reverts.
 */
public interface Changeable {

    /**
     * Redoes change
     */
    public void redo();

    /**
     * Undoes change
     */
    public void undo();


}
