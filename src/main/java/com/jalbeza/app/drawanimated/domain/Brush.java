/*
 * Animated brush stamp that cycles through its frames, each shown for its frameTime. init maps the
 * current frame's bitmap through scale and then translation into matrix and screenRect; draw must
 * come after init, since matrix is only built there.
 */
package com.jalbeza.app.drawanimated.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class Brush extends AnimatedObject {

    public Brush(Brush br) {
        // Shares the other brush's frame list and its bitmaps rather than copying them, so
        // recycling either brush recycles both.
        this.frames = br.frames;
    }
    public Brush() { }

    private void determinateNextFrame() {
        if(frames.size()==1) return;
            // Advances at most one frame per call and carries the overflow: with frameTime 100 and
            // elapsed 130, elapsed becomes 30 and the next frame shows; the last frame wraps to 0.
            if (elapsedTime > frames.get(currentFrame).frameTime) {
                elapsedTime = elapsedTime % frames.get(currentFrame).frameTime;
                currentFrame = (currentFrame + 1) % frames.size();
            }
    }

    @Override
    public void init() {
        RectF dst = new RectF(0f,0f,frames.get(currentFrame).bitmap.getWidth(), frames.get(currentFrame).bitmap.getHeight());
        matrix = new Matrix();
        matrix.postScale(scale,scale);
        matrix.postTranslate(this.x,this.y);
        // Example: a 40x20 bitmap at scale 2 and position (10,5) maps to screen bounds
        // (10,5,90,45).
        matrix.mapRect(dst);
        dst.round(screenRect);
    }
    @Override
    public void init(float scalex, float scaley) {
        RectF dst = new RectF(0f,0f,frames.get(currentFrame).bitmap.getWidth(), frames.get(currentFrame).bitmap.getHeight());
        matrix = new Matrix();
        matrix.postScale(scale,scale);
        matrix.postTranslate(this.x*scalex,this.y*scaley+50);
        matrix.mapRect(dst);
        dst.round(screenRect);
    }

    @Override
    public void draw(Canvas canvas, long timeFromLastDraw, Paint paint) {
        // draw the current frame, then update the animation
        if(frames != null) {
            if (!frames.get(currentFrame).bitmap.isRecycled()) {
                canvas.drawBitmap(frames.get(currentFrame).bitmap, matrix, paint);
            }
        }
        elapsedTime += timeFromLastDraw;
        determinateNextFrame();
    }

    @Override
    public void recycle() {
        for(Frame f : frames) {
            Bitmap bitmap = f.bitmap;
            if(bitmap != null) bitmap.recycle();
        }
    }
}
