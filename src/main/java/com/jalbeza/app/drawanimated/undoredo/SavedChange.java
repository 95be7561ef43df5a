/*
 * Snapshot of a drawing: canvas size, background as a color, drawable id, file path or asset name,
 * and lists of saved brushes, paints and elements, stamped with its creation time. Each field has
 * a plain getter and setter, except that getBrushes replaces a null list with an empty one.
 * toString reports the size and background fields but none of the lists.
 */
package com.jalbeza.app.drawanimated.undoredo;

import com.jalbeza.app.drawanimated.SavedElement;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SavedChange {
    /**
     * Set when the object is constructed, unless setTimestamp replaces it.
     */
    private Date timestamp = new Date();

    /**
     * Boxed so that null means unset; getWidth and getHeight return null until a setter runs.
     */
    private Integer width = null;
    private Integer height = null;

    /**
     * All four background fields start null, and nothing here checks how many are set.
     */
    private Integer backgroundColor = null;
    private Integer backgroundDrawable = null;
    private String backgroundFile = null;
    private String backgroundFileAsset = null;
    private List<SavedBrush> brushes = new ArrayList<SavedBrush>();
    private List<SavedPaint> paints = new ArrayList<SavedPaint>();

    private List<SavedElement> listElements = new ArrayList<>();

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public String getBackgroundFile() {
        return backgroundFile;
    }

    public String getBackgroundFileAsset() {
        return backgroundFileAsset;
    }

    public List<SavedBrush> getBrushes() {
        // Replaces a null list, for example after setBrushes(null), so callers can add to the
        // result.
        if (brushes == null) {
            brushes = new ArrayList<SavedBrush>();
        }
        return brushes;
    }

    public Integer getHeight() {
        return height;
    }

    public List<SavedElement> getListElements() {
        return listElements;
    }

    /**
     * Unlike getBrushes, this returns null after setPaints(null).
     */
    public List<SavedPaint> getPaints() {
        return paints;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Integer getWidth() {
        return width;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundDrawable(Integer backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public void setBackgroundFile(String backgroundFile) {
        this.backgroundFile = backgroundFile;
    }

    public void setBackgroundFileAsset(String backgroundFileAsset) {
        this.backgroundFileAsset = backgroundFileAsset;
    }

    /**
     * Stores the given list itself, so the caller's later edits show through getBrushes.
     */
    public void setBrushes(List<SavedBrush> brushes) {
        this.brushes = brushes;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setListElements(List<SavedElement> listElements) {
        this.listElements = listElements;
    }

    public void setPaints(List<SavedPaint> paints) {
        this.paints = paints;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("width", width).add("height", height).add("backgroundColor", backgroundColor)
                .add("backgroundDrawable", backgroundDrawable).add("backgroundFile", backgroundFile).add("backgroundFileAsset", backgroundFileAsset).toString();
    }

}
