/*
 * Holds one entry for the brush list: a label, an optional drawable, a string value and an
 * optional animation resource id that BrushAdapter loads and starts on the entry's image.
 */
package com.jalbeza.app.drawanimated.adapters;

import android.graphics.drawable.Drawable;

public class AdapterItem {
    private String name;
    private Drawable img;
    private Integer imgId=null;
    private String val;

    public AdapterItem(String name, Drawable img, String val, Integer imgId) {
        this.name = name;
        this.img = img;
        this.val = val;
        this.imgId = imgId;
    }

    public Drawable getImg() {
        return img;
    }

    public Integer getImgId() { return imgId; }

    public String getName() {
        return name;
    }

    public String getVal() {
        return val;
    }
}
