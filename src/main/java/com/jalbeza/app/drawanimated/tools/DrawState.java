/*
 * Serializes the drawing view's current picture to JSON with Gson and stores it in shared
 * preferences. The background, each element and the view size are copied into a SavedChange, which
 * is then written under the given key.
 */
package com.jalbeza.app.drawanimated.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalbeza.app.drawanimated.Const;
import com.jalbeza.app.drawanimated.Element;
import com.jalbeza.app.drawanimated.SavedElement;
import com.jalbeza.app.drawanimated.domain.AnimatedObject;
import com.jalbeza.app.drawanimated.undoredo.SavedBrush;
import com.jalbeza.app.drawanimated.undoredo.SavedChange;
import com.jalbeza.app.drawanimated.view.DrawingView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public final class DrawState implements Const {

    private DrawState() { }

    public static String getJsonString(DrawingView dv) {
        // serializeNulls keeps unset background fields in the output as null instead of dropping
        // them.
        Gson gson = new GsonBuilder().serializeNulls().create();
        SavedChange simpleChange = new SavedChange();
        simpleChange.setBackgroundColor(dv.getSelectedBackgroundColor());

        // The background color is always saved; each of the three sources is copied only when set,
        // and with no background the drawable is saved as null.
        if(dv.getSelectedBackground() != null) {
            if(dv.getSelectedBackground().drawableId != null)
                simpleChange.setBackgroundDrawable(dv.getSelectedBackground().drawableId);
            if(dv.getSelectedBackground().filePath != null)
                simpleChange.setBackgroundFile(dv.getSelectedBackground().filePath);
            if(dv.getSelectedBackground().assetPath != null)
                simpleChange.setBackgroundFileAsset(dv.getSelectedBackground().assetPath);
        }
        else
            simpleChange.setBackgroundDrawable(null);



        List<SavedElement> list = new ArrayList<SavedElement>();

        for(int i = 0; i < dv.getListElements().size(); i++)
        {
            Element el = dv.getListElements().get(i);
            // An element with a brush is saved as a brush even if it also has a path, and one with
            // neither is skipped. Brushes keep their animation progress through the elapsed time
            // and current frame.
            if(el.getBrush() != null) {
                AnimatedObject ao = el.getBrush();
                SavedBrush brush = new SavedBrush(ao.x,ao.y,ao.scale,ao.selectedAnim,ao.width,ao.height,ao.getElapsedTime(),ao.getCurrentFrame());
                list.add(new SavedElement(brush));
            }
            else if(el.getPath()!=null) {
                list.add(new SavedElement(el.getPath(), el.getPaint()));
            }
        }

        simpleChange.setListElements(list);
        simpleChange.setWidth(dv.getWidth());
        simpleChange.setHeight(dv.getHeight());
        Log.i("drawanimated", "prepared state: "+simpleChange.getBrushes().size());
        Log.i("drawanimated", "prepared state: "+simpleChange.getPaints().size());

        String s  = gson.toJson(simpleChange);
        Log.i("drawanimated", "prepared state size: "+s.length());
        return s;
    }

    public static void saveState(DrawingView dv, SharedPreferences prefs, Context context, String option, int width, int height) {
        SharedPreferences.Editor editor = prefs.edit();
        String s = getJsonString(dv);
        editor.putString(option,s);
        // commit writes synchronously and returns whether it succeeded; the log then reads the key
        // back to show the stored length.
        boolean r = editor.commit();
        Log.i("drawanimated", "Saved wallpaper: "+prefs.getString(option,"").length()+" result: "+r);
    }
}
