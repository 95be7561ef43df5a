/*
 * Base of the drawing tools, carrying a size choice defaulting to small.
 */
package com.jalbeza.app.drawanimated.domain;

import com.jalbeza.app.drawanimated.Const;

public abstract class Tool implements Const {
    public String selectSize = "small";
}
