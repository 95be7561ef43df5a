/*
 * Pairs one animation bitmap with how long it stays on screen, plus where the image came from: a
 * drawable id, a file path or an asset path.
 */
package com.jalbeza.app.drawanimated.domain;

import android.graphics.Bitmap;

public class Frame {

    public Bitmap bitmap;           // the actual bitmap
    /**
     * Compared against the time accumulated from the values passed to Brush.draw, so it uses the
     * same unit.
     */
    public int frameTime;           // how much time to render this frame

    // drawableId, filePath or assetPath
    public Integer drawableId = null;
    public String filePath = null;
    public String assetPath = null;

    public Frame() {
    }

    public Frame(Bitmap b, int fTime) {
        bitmap = b;
        frameTime = fTime;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Integer getDrawableId() {
        return drawableId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFrameTime() {
        return frameTime;
    }

    /**
     * Frees the bitmap's pixel memory; the field still points at the recycled bitmap, which
     * Brush.draw checks with isRecycled before drawing.
     */
    public void recycle() {
        if(bitmap != null) bitmap.recycle();
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDrawableId(Integer drawableId) {
        this.drawableId = drawableId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFrameTime(int frameTime) {
        this.frameTime = frameTime;
    }
}
