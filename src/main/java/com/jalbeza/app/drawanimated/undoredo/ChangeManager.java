package com.jalbeza.app.drawanimated.undoredo;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo history: the changes before position are applied, those from position on can be redone.
 */
public class ChangeManager {
    private final List<Changeable> changes = new ArrayList<Changeable>();
    private int position = 0;

    /**
     * Records a change that was just applied; what could have been redone is dropped.
     */
    public void addChangeable(Changeable change) {
        changes.subList(position, changes.size()).clear();
        changes.add(change);
        position++;
    }

    public boolean canUndo() {
        return position > 0;
    }

    public boolean canRedo() {
        return position < changes.size();
    }

    public void undo() {
        changes.get(--position).undo();
    }

    public void redo() {
        changes.get(position++).redo();
    }

    public void clear() {
        changes.clear();
        position = 0;
    }
}
