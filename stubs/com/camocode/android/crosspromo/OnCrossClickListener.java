// Stand-in for camocode's cross-promotion library (not served by any registry here): told when a
// promoted app is tapped.
package com.camocode.android.crosspromo;

import com.camocode.android.crosspromo.domain.LinkedAd;

public interface OnCrossClickListener {
    void onItemClick(LinkedAd linkedAd);
}
