/*
 * Plain data holder for a placed brush: position, scale, size, animation name and playback state.
 * toString builds a debug string with Guava's MoreObjects.toStringHelper.
 */
package com.jalbeza.app.drawanimated.undoredo;

import com.google.common.base.MoreObjects;

public class SavedBrush {
    public int width = 0;
    public int height = 0;
    public float x;
    public float y;
    public float scale;

    public long elapsedTime = 0;
    public int currentFrame = 0;

    public String selectedAnim;

    public SavedBrush(float x, float y, float scale, String selectedAnim, int width, int height, long elapsedTime, int currentFrame) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.selectedAnim = selectedAnim;

        this.width = width;
        this.height = height;

        // Keeps only the offset within a second: 2350 becomes 350, and under Java's remainder rule
        // -2350 becomes -350.
        this.elapsedTime = elapsedTime % 1000; // 1 second
        this.currentFrame = currentFrame;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("width", width).add("height", height).add("x", x).add("y", y).add("elapsedTime", elapsedTime).add("currentFrame", currentFrame)
                .add("selectedAnim", selectedAnim).add("scale", scale).toString();
    }
}
