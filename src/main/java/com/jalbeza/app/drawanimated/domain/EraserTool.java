/*
 * Eraser tool type holding the name of a selected animation.
 */
package com.jalbeza.app.drawanimated.domain;

public class EraserTool extends Tool {
    public String selectedAnim;

    public EraserTool() {
    }
}
