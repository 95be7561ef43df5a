package com.jalbeza.app.drawanimated.domain;

/**
 * Settings for freehand strokes; both fields are boxed and start at fixed defaults.
 */
public class FreePaintTool extends Tool {
    public Integer stroke = 1;              // the bigger stroke number, the bigger brush
    public Integer color = -4101637;
}
