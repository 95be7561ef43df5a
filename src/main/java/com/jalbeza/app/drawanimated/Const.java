package com.jalbeza.app.drawanimated;

/**
 * Marker for the app's classes; it declares no members.
 */
public interface Const {
}
