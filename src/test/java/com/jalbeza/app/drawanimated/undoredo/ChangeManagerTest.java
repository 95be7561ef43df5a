/*
 * Tests ChangeManager's undo/redo history with Changeables that append "+name" on redo and "-name"
 * on undo to one shared log. The expected log string therefore records exactly which calls ran,
 * and in what order.
 */
package com.jalbeza.app.drawanimated.undoredo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChangeManagerTest {
    private final StringBuilder log = new StringBuilder();

    private Changeable change(final String name) {
        return new Changeable() {
            @Override
            public void redo() {
                log.append("+").append(name);
            }

            @Override
            public void undo() {
                log.append("-").append(name);
            }
        };
    }

    @Test
    public void undoesAndRedoesInOrderAndANewChangeDropsTheRedoTail() {
        ChangeManager manager = new ChangeManager();
        assertFalse(manager.canUndo());
        // Adding a change does not run it: the log gets no "+a".
        manager.addChangeable(change("a"));
        manager.addChangeable(change("b"));
        manager.undo();
        manager.undo();
        assertFalse(manager.canUndo());
        manager.redo();
        assertTrue(manager.canRedo());
        // Adding c after redoing only a throws away the undone b, so nothing is left to redo.
        manager.addChangeable(change("c"));
        assertFalse(manager.canRedo());
        manager.undo();
        manager.undo();
        // Trace: undo b and a gives -b-a, redo gives +a, adding c logs nothing, then undo c and a
        // gives -c-a.
        assertEquals("-b-a+a-c-a", log.toString());

        manager.clear();
        assertFalse(manager.canUndo());
        assertFalse(manager.canRedo());
    }
}
