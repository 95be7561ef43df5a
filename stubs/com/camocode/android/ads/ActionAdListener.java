// Stand-in for camocode's ads library (not served by any registry here): the action run when an ad closes.
package com.camocode.android.ads;

public interface ActionAdListener {
    void startAction();
}
