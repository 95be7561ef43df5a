// Stand-in for camocode's cross-promotion library (not served by any registry here): where a
// promotion list is shown.
package com.camocode.android.crosspromo;

public enum AdLocations {
    wallapaper_settings
}
