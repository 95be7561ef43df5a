/*
 * Paint tool that remembers the name of the animation to paint with.
 */
package com.jalbeza.app.drawanimated.domain;

public class PaintTool extends Tool {
    private String selectedAnim;

    public PaintTool() { }

    public String getSelectedAnim() {
        return selectedAnim;
    }

    public void setSelectedAnim(String anim) {
        selectedAnim = anim;
    }


}
