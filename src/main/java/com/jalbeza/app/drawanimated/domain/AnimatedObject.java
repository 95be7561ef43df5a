/*
 * Holds the shared state of a frame-by-frame animated sprite: its frames, the index of the frame
 * on screen, the time spent on it, and its position, scale and screen bounds. Subclasses build the
 * drawing matrix in init and render and advance frames in draw; the elapsed-time and frame setters
 * let saved progress be restored.
 */
package com.jalbeza.app.drawanimated.domain;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalbeza.app.drawanimated.Const;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimatedObject implements Const {

    // values to calculate the animation
    protected long elapsedTime = 0;
    protected int currentFrame = 0;

    // the animation frames
    public List<Frame> frames = new ArrayList<Frame>();
    /**
     * Filled by subclass init with the on-screen bounds of the current frame.
     */
    public Rect screenRect = new Rect(0,0,0,0);
    public float scale = 1.0f;
    public float x = 0.0f;                         // The X coordinate of the object (top left of the image)
    public float y = 0.0f;
    public int width = 0;
    public int height = 0;
    public String selectedAnim;

    protected Matrix matrix;


    public AnimatedObject() {
    }

    public abstract void init(float scalex, float scaley);
    public abstract void init();

    public abstract void draw(Canvas canvas, long timeFromLastDraw, Paint paint);

    public abstract void recycle();

    public int getCurrentFrame() {
        return currentFrame;
    }
    public long getElapsedTime() {
        return elapsedTime;
    }
    public void setCurrentFrame(int currentFrame) {
        this.currentFrame = currentFrame;
    }
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

}
