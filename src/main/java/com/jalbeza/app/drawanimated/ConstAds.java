package com.jalbeza.app.drawanimated;

/**
 * Marker for the classes that show ads; it declares no members.
 */
public interface ConstAds {
}
