package com.jalbeza.app.drawanimated.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.jalbeza.app.drawanimated.adapters.AdapterItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What a person does on the main screen: start it, choose dialog items, drag a finger.
 */
final class Screen {

    private Screen() { }

    static PainterActivity start() {
        return Robolectric.buildActivity(PainterActivity.class).setup().get();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the button, then the item of the dialog it opens. */
    static void choose(View button, String item) {
        button.performClick();
        pick(item);
    }

    /** Clicks the item of the latest dialog whose value is item. */
    static void pick(String item) {
        ListAdapter adapter = dialog().getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((AdapterItem) adapter.getItem(i)).getVal().equals(item)) {
                shadowOf(dialog()).clickOnItem(i);
                idle();
                return;
            }
        }
        fail("no item " + item);
    }

    /** Chooses a brush and its size, then stamps it along the points. */
    static void stamp(PainterActivity activity, String brush, String size, float... xy) {
        choose(activity.buttonBrush, brush);
        pick(size);
        drag(activity.drawingView, xy);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches at the first point, moves through the others and lifts at the last. */
    static void drag(View view, float... xy) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
        }
    }

    /** The intent of the activity started last, forgetting the earlier ones. */
    static Intent lastStarted() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier ones
        }
        return last;
    }
}
