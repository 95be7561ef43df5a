/*
 * Runs the drawing screen of an animated painting app. It loads brush animations and dialog rows
 * from resources into a DrawingView, then lets the user pick brushes, sizes, spacing, stroke
 * colour, backgrounds and tools through single-choice dialogs. Drawing state round-trips through
 * SharedPreferences: onPause saves it under CURRENT_VIEW through DrawState, and onCreate offers to
 * rebuild it with readState. readState turns the Gson-decoded SavedChange back into backgrounds,
 * brushes and list elements. Camera and gallery photos come back through onActivityResult under
 * the literal request codes 21234 and 12233. Runtime permissions are routed through
 * onRequestPermissionsResult, which repeats the blocked action once it is granted, and saving,
 * sharing, setting the wallpaper and leaving the screen can first pass through an interstitial
 * whose listener runs the real action.
 */
package com.jalbeza.app.drawanimated.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.common.tools.BitmapTools;
import com.camocode.android.common.tools.Tools;
import com.camocode.android.crosspromo.AdInterstitial;
import com.jalbeza.app.drawanimated.Const;
import com.jalbeza.app.drawanimated.ConstAds;
import com.jalbeza.app.drawanimated.Element;
import com.jalbeza.app.drawanimated.R;
import com.jalbeza.app.drawanimated.SavedElement;
import com.jalbeza.app.drawanimated.WallpainterApplication;
import com.jalbeza.app.drawanimated.adapters.AdapterItem;
import com.jalbeza.app.drawanimated.adapters.BrushAdapter;
import com.jalbeza.app.drawanimated.domain.Brush;
import com.jalbeza.app.drawanimated.domain.EraserTool;
import com.jalbeza.app.drawanimated.domain.Frame;
import com.jalbeza.app.drawanimated.domain.FreePaintTool;
import com.jalbeza.app.drawanimated.domain.PaintTool;
import com.jalbeza.app.drawanimated.domain.RandomPaintTool;
import com.jalbeza.app.drawanimated.helpers.StorageHelper;
import com.jalbeza.app.drawanimated.tools.AppRater;
import com.jalbeza.app.drawanimated.tools.DrawState;
import com.jalbeza.app.drawanimated.undoredo.SavedBrush;
import com.jalbeza.app.drawanimated.undoredo.SavedChange;
import com.jalbeza.app.drawanimated.view.DrawingView;
import com.jalbeza.app.drawanimated.wallpaper.PainterWallpaperService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PainterActivity extends BaseActivity implements Const, ConstAds {
    /**
     * Holds the drawing. Handlers here mostly swap its selected tool or background, or call its
     * undo, redo, clear and save-related methods.
     */
    DrawingView drawingView;
    Button buttonBrush;
    Button buttonBackground;
    Button buttonUndo;
    Button buttonRedo;
    Button buttonTools;
    Button buttonEraser;
    Button buttonMoreApps;
    /**
     * Dialog rows filled by setup. Each click listener indexes one of these arrays with the
     * position the dialog reports, then branches on that item's value string.
     */
    AdapterItem[] brushItems;
    AdapterItem[] sizeItems;
    AdapterItem[] backgrounds;
    AdapterItem[] tools;
    AdapterItem[] spacing;
    private Intent intentLiveWallpaper;
    /**
     * Target file handed to the camera as EXTRA_OUTPUT. It is set just before the capture starts
     * and read back when request 21234 returns, so it must not be reassigned in between.
     */
    private File photoFile;
    private int fromButtonPhoto;

    /**
     * Permission request codes matched in onRequestPermissionsResult. They pick which blocked
     * action to retry once the permission is granted: gallery pick, camera shot, save or share.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private final int REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 124;
    private final int REQUEST_CODE_ASK_PERMISSIONS_WRITE = 125;
    private final int REQUEST_CODE_ASK_PERMISSIONS_SHARE = 126;

    /**
     * Builds an animated brush from a typed array of drawables, one Frame per entry in resource
     * order, each with 200 as its second argument. Every entry must be a BitmapDrawable, or the
     * cast throws ClassCastException. The TypedArray is recycled after the loop, but the bitmaps
     * stay referenced by the frames the brush keeps.
     */
    private Brush addBrush(int arrayId, String selectedAnim) {
        Brush brush = new Brush();
        brush.selectedAnim = selectedAnim;
        TypedArray imageNames = getResources().obtainTypedArray(arrayId);
        for (int index = 0; index < imageNames.length(); index++) {
            Bitmap curframe = ((BitmapDrawable) imageNames.getDrawable(index)).getBitmap();
            Frame frame = new Frame(curframe, 200);
            brush.frames.add(frame);
        }
        imageNames.recycle();
        return brush;
    }

    /**
     * Shows the size list and stores the picked value string on whichever tool is selected at that
     * moment. Callers therefore select the tool first and call this afterwards, as the eraser and
     * brush handlers do. The size is not written to preferences, unlike spacing and stroke.
     */
    private void chooseSize() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        BrushAdapter brushAdapterForDialog = new BrushAdapter(this, sizeItems);
        dialogBuilder.setTitle(getString(R.string.dialog_select_brush_size));

        // Passing -1 means no row starts checked. The listener fires on the first tap and closes
        // the dialog itself, so there is no OK button.
        dialogBuilder.setSingleChoiceItems(brushAdapterForDialog, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                final String val = sizeItems[item].getVal();
                Log.d("drawanimated", "chosen " + val);
                drawingView.getSelectedTool().selectSize = val;
                dialog.dismiss();
            }
        });
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }

    /**
     * Maps the chosen spacing name to an integer resource and persists it as a string under
     * SETTINGS_SPACING. It also pushes the same number to the application object, so preferences
     * and the in-memory value stay in step.
     */
    private void chooseSpacing() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        BrushAdapter brushAdapterForDialog = new BrushAdapter(this, spacing);
        dialogBuilder.setTitle(getString(R.string.dialog_select_spacing));

        dialogBuilder.setSingleChoiceItems(brushAdapterForDialog, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                final String val = spacing[item].getVal();
                Log.d("drawanimated", "chosen " + val);

                // Starts from the rare value, so an item whose value is none of the three names
                // falls back to rare.
                int spacing = getResources().getInteger(R.integer.rare);
                switch (val) {
                    case "rare":
                        spacing = getResources().getInteger(R.integer.rare);
                        break;
                    case "middle":
                        spacing = getResources().getInteger(R.integer.middle);
                        break;
                    case "dense":
                        spacing = getResources().getInteger(R.integer.dense);
                        break;
                }
                // commit writes synchronously on the UI thread. Because the number is stored as
                // text, whoever reads SETTINGS_SPACING has to parse it back.
                SharedPreferences.Editor editor = state.edit();
                editor.putString("SETTINGS_SPACING", String.valueOf(spacing));
                editor.commit();
                ((WallpainterApplication) getApplication()).setSpacing(spacing);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }

    /**
     * Builds a ComponentName for the wallpaper service from that class's package name and
     * canonical name.
     */
    private ComponentName createLiveWallpaperComponentName() {
        String pkgName = PainterWallpaperService.class.getPackage().getName();
        String clazz = PainterWallpaperService.class.getCanonicalName();
        return new ComponentName(pkgName, clazz);
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills outWidth and
     * outHeight; the real decode then uses four times the factor calculateInSampleSize returns.
     * For a 3000x4000 photo against a 720x1280 target the helper returns 2, so the decode uses 8
     * and yields roughly 375x500 pixels. Returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String photoFilePath, int screenWidth, int screenHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFilePath, options);
        Log.d("DEBUG", "inSampleSize: " + options.inSampleSize);
        options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);
        // The extra factor of four shrinks each side by four more on top of the screen-based
        // factor. Four times a power of two is still a power of two, so the decoder applies it as
        // given.
        options.inSampleSize = 4 * options.inSampleSize;
        Log.d("DEBUG", "inSampleSize: " + options.inSampleSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(photoFilePath, options);
    }

    /**
     * Doubles the factor while both half-sides, divided by it, stay above the target. The result
     * is the largest power of two that keeps both sides at least the target size after sampling,
     * and an image already within the target on both sides gets 1. Worked case: 3000 wide by 4000
     * high against 720x1280 gives halves of 1500 and 2000. With factor 1 both exceed their
     * targets, so the factor becomes 2. With factor 2 the height half is 1000, which is not over
     * 1280, so the loop stops at 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int screenWidth, int screenHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > screenHeight || width > screenWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > screenHeight && (halfWidth / inSampleSize) > screenWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Asks the media scanner to index the saved file through a broadcast carrying its file URI, so
     * gallery apps can list the new image.
     */
    private void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Returns the default display size in pixels. API 13 and up use Display.getSize, and older
     * releases fall back to the deprecated getWidth and getHeight. The result sizes the drawing
     * destination rectangle, the default background and the saved state.
     */
    private Point getResolution() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    /**
     * Restores the canvas from the JSON saved under CURRENT_VIEW, or installs the skull asset as
     * the default background when given null. Background sources are applied in turn: colour,
     * resource drawable, asset, then file. If several are present, the last setSelectedBackground
     * call is the one that remains. Brushes and list elements are rebuilt only when their
     * animation name is a key in the map setup fills, so setup must run first, and unknown names
     * are skipped without notice.
     */
    private void readState(String val) {
        if (val != null) {
            Log.d("drawanimated", "Json size: " + val.length());
            Gson gson = new GsonBuilder().create();
            // Gson maps the JSON onto SavedChange by field name. A null result restores nothing.
            SavedChange savedChange = gson.fromJson(val, SavedChange.class);
            if (savedChange != null) {

                // init background
                if (savedChange.getBackgroundColor() != null) {
                    drawingView.setSelectedBackgroundColor(savedChange.getBackgroundColor(), false);
                }

                if (savedChange.getBackgroundDrawable() != null) {
                    // The saved value is a drawable resource id. It is copied onto the frame as
                    // drawableId alongside the decoded bitmap.
                    Frame frame = new Frame(((BitmapDrawable) getResources().getDrawable(savedChange.getBackgroundDrawable())).getBitmap(), 0);
                    frame.drawableId = savedChange.getBackgroundDrawable();
                    drawingView.setSelectedBackground(frame, false);
                }

                if (savedChange.getBackgroundFileAsset() != null) {
                    // Asset backgrounds are decoded at the saved width and height, each capped at
                    // 720x1280. A 1080x1920 save is decoded at 720x1280, while a 480x800 save
                    // keeps its own size. This is the only background branch that passes true to
                    // setSelectedBackground.
                    Frame frame = new Frame(BitmapTools.getBitmapFromAsset(this, savedChange.getBackgroundFileAsset(), Math.min(savedChange.getWidth(), 720), Math.min(savedChange.getHeight(), 1280)), 0);
                    frame.assetPath = savedChange.getBackgroundFileAsset();
                    drawingView.setSelectedBackground(frame, true);
                }

                if (savedChange.getBackgroundFile() != null) {
                    // A photo background is reread from the copy path recorded when it was chosen,
                    // with the same 720x1280 cap, and that path is kept on the new frame.
                    Frame frame = new Frame(Tools.decodeSampledBitmapFromFile(savedChange.getBackgroundFile(), Math.min(savedChange.getWidth(), 720), Math.min(savedChange.getHeight(), 1280)), 0);
                    frame.filePath = savedChange.getBackgroundFile();
                    drawingView.setSelectedBackground(frame, false);
                }

                //init brushes
                if (savedChange.getBrushes() != null) {
                    for (SavedBrush savedBrush : savedChange.getBrushes()) {
                        // Both the saved name and its lookup must be non-null. The Brush copy
                        // constructor takes the loaded animation as its template. The saved
                        // position, size, scale, frame index and elapsed time are then copied on,
                        // and init runs only after every field is set.
                        if (savedBrush.selectedAnim != null && drawingView.getAvailableAnims().get(savedBrush.selectedAnim) != null) {
                            Brush brush = new Brush(drawingView.getAvailableAnims().get(savedBrush.selectedAnim));
                            brush.selectedAnim = savedBrush.selectedAnim;
                            brush.scale = savedBrush.scale;
                            brush.x = savedBrush.x;
                            brush.y = savedBrush.y;
                            brush.width = savedBrush.width;
                            brush.height = savedBrush.height;
                            brush.setCurrentFrame(savedBrush.currentFrame);
                            brush.setElapsedTime(savedBrush.elapsedTime);
                            brush.init();
                            drawingView.getBrushes().add(brush);
                        }
                    }
                }

                if (savedChange.getPaints() != null) {
                    // Saved paints are appended to the list the view already holds rather than
                    // replacing it.
                    drawingView.getSavedPaints().addAll(savedChange.getPaints());
                }

                if (savedChange.getListElements() != null) {
                    // Each saved element becomes either an animated brush element, rebuilt the
                    // same way as the loose brushes above, or a path element with its paint. An
                    // element with neither is dropped, and the index order of the saved list is
                    // kept.
                    for (int i = 0; i < savedChange.getListElements().size(); i++) {
                        SavedElement element = savedChange.getListElements().get(i);
                        if (element.getSavedBrush() != null) {
                            SavedBrush savedBrush = element.getSavedBrush();
                            if (savedBrush.selectedAnim != null && drawingView.getAvailableAnims().get(savedBrush.selectedAnim) != null) {
                                Brush brush = new Brush(drawingView.getAvailableAnims().get(savedBrush.selectedAnim));
                                brush.selectedAnim = savedBrush.selectedAnim;
                                brush.scale = savedBrush.scale;
                                brush.x = savedBrush.x;
                                brush.y = savedBrush.y;
                                brush.width = savedBrush.width;
                                brush.height = savedBrush.height;
                                brush.setCurrentFrame(savedBrush.currentFrame);
                                brush.setElapsedTime(savedBrush.elapsedTime);
                                brush.init();
                                drawingView.getListElements().add(new Element(brush));
                            }
                        } else if (element.getPath() != null) {
                            drawingView.getListElements().add(new Element(element.getPath(), element.getPaint()));
                        }
                    }
                }
            }
        } else {
            // No saved state: fall back to the skull asset sized to the screen, capped at
            // 720x1280, passing false as the second argument.
            Point size = getResolution();
            Frame frame = new Frame(BitmapTools.getBitmapFromAsset(this, "skull.png", Math.min(size.x, 720), Math.min(size.y, 1280)), 0);
            frame.assetPath = "skull.png";
            drawingView.setSelectedBackground(frame, false);
            Log.i("drawanimated", "Set default background: " + "skull.png");
        }
    }

    /**
     * Scales to fit the requested box while keeping the source aspect ratio. A wide box fixes the
     * height, and any other box fixes the width. A result wider than tall is then turned 90
     * degrees so the background ends up portrait. Example: a 1000x500 photo into 720x1280 has
     * aspect 2.0, and the box ratio 0.5625 is not over 1, so it scales to 720x360 and is then
     * rotated to 360x720. A zero size or a null bitmap returns the input unchanged.
     */
    private Bitmap resize(Bitmap bitmap, int width, int height) {
        if ((height > 0) && (width > 0) && (bitmap != null)) {
            int newWidth, newHeight;
            float aspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            if ((float) width / (float) height > 1) {
                newWidth = (int) (height * aspect);
                newHeight = height;
            } else {
                newHeight = (int) (width / aspect);
                newWidth = width;
            }
            // Only the local reference moves to the scaled copy. Releasing the bitmap passed in is
            // left to the caller.
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            if (bitmap.getWidth() > bitmap.getHeight()) {
                bitmap = rotateBitmap(bitmap, 90);
            }
        }
        return bitmap;
    }

    /**
     * Applies the same aspect-preserving scale as resize, but has no null guard and no rotation,
     * so callers must pass a non-null bitmap. With the 720x1280 box the gallery path uses, the box
     * is taller than wide, so the width is fixed at 720. A 3000x4000 image (aspect 0.75) becomes
     * 720x960, and a 4000x3000 one becomes 720x540.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if ((height > 0) && (width > 0)) {
            int newWidth, newHeight;
            float aspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            if ((float) width / (float) height > 1) {
                newWidth = (int) (height * aspect);
                newHeight = height;
            } else {
                newHeight = (int) (width / aspect);
                newWidth = width;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        return bitmap;
    }

    /**
     * Rotates through a Matrix, and createBitmap with filtering recomputes the bounds, so a 90
     * degree turn swaps width and height. The input bitmap is not recycled here.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Opens a chooser for picking an external image. The pick comes back to onActivityResult under
     * 12233, where getPath turns the content URI into a file path.
     */
    private void selectPictureFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        String pickTitle = "Select File";
        Intent chooser = Intent.createChooser(intent, pickTitle);
        startActivityForResult(chooser, 12233);
    }

    /**
     * Opens the system live wallpaper preview for this app's wallpaper service, named by the app
     * package plus a literal class name. The set-as-wallpaper handler stores the drawing JSON on
     * the application object before calling this. With a network, the preview starts from the
     * interstitial listener; without one, it starts directly.
     */
    private void setAsWallpaper() {
        ComponentName name = new ComponentName(getPackageName(), "com.jalbeza.app.drawanimated.wallpaper.PainterWallpaperService");
        Log.d("drawanimated", "Component name: " + name.toString());
        final Intent intentWallpaper = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intentWallpaper.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, name);
        if (Tools.isNetAvailable(this)){
            adsManager.showInterstitial(this, new ActionAdListener() {
                @Override
                public void startAction() {
                    startWallpaperIntent(intentWallpaper);
                }
            });
        } else {
            startWallpaperIntent(intentWallpaper);
        }
    }

    /**
     * Rebuilds all resource-driven data. It recycles and clears any brush animations loaded
     * before, then reloads them along with the rows of the brush, size, spacing, background and
     * tool dialogs. It also installs a free paint tool from the stored stroke and colour, adds the
     * eraser animation and sets the view's destination rectangle. It must run before readState,
     * which looks brushes up in the map filled here.
     */
    private void setup() {
        for (Brush brush : drawingView.getAvailableAnims().values()) {
            brush.recycle();
        }
        drawingView.getAvailableAnims().clear();
        String[] brusheNames = getResources().getStringArray(R.array.brusheNames);
        TypedArray brusheDefinition = getResources().obtainTypedArray(R.array.brusheDefinition);
        TypedArray brusheAnimations = getResources().obtainTypedArray(R.array.brusheAnimations);
        brushItems = new AdapterItem[brusheNames.length];
        // brusheNames, brusheDefinition and brusheAnimations are parallel arrays: index i gives
        // the name, the frame-list resource id and the dialog icon of the same brush. The name
        // doubles as the map key and as the dialog value string.
        for (int index = 0; index < brusheNames.length; index++) {
            AdapterItem adapterItem = new AdapterItem(brusheNames[index], brusheAnimations.getDrawable(index), brusheNames[index], null);
            brushItems[index] = adapterItem;
            // getResourceId returns the default 0 when an entry is not a reference, and
            // obtainTypedArray cannot resolve 0 inside addBrush.
            Brush brush = addBrush(brusheDefinition.getResourceId(index, 0), brusheNames[index]);
            drawingView.getAvailableAnims().put(brusheNames[index], brush);
        }
        brusheDefinition.recycle();
        brusheAnimations.recycle();

        String[] brusheSizes = getResources().getStringArray(R.array.brusheSizes);
        TypedArray brusheSizeIcons = getResources().obtainTypedArray(R.array.brushSizeIcons);
        sizeItems = new AdapterItem[brusheSizes.length];
        for (int index = 0; index < brusheSizes.length; index++) {
            AdapterItem adapterItem = new AdapterItem(brusheSizes[index], brusheSizeIcons.getDrawable(index), brusheSizes[index], null);
            sizeItems[index] = adapterItem;
        }
        brusheSizeIcons.recycle();

        FreePaintTool tool = new FreePaintTool();
        // Stroke 1 and the fixed default colour apply until changeStroke stores its own values.
        // The brush dialog's paint item reads the same two keys.
        tool.stroke = state.getInt("PAINT_STROKE", 1);
        tool.color = state.getInt("PAINT_COLOR", 0xFFC169FB);
        drawingView.setSelectedTool(tool);

        //Spacing
        String[] spacingName = getResources().getStringArray(R.array.spacing);
        TypedArray spacingIcons = getResources().obtainTypedArray(R.array.spacingIcons);
        spacing = new AdapterItem[spacingName.length];
        for (int index = 0; index < brusheSizes.length; index++) {
            AdapterItem adapterItem = new AdapterItem(spacingName[index], spacingIcons.getDrawable(index), spacingName[index], null);
            spacing[index] = adapterItem;
        }
        spacingIcons.recycle();


        //BackGrounds
        String[] bgrs = getResources().getStringArray(R.array.backgrounds);
        TypedArray backgroundsIcons = getResources().obtainTypedArray(R.array.backgroundsIcons);
        backgrounds = new AdapterItem[bgrs.length];
        for (int index = 0; index < bgrs.length; index++) {
            AdapterItem adapterItem = new AdapterItem(bgrs[index], backgroundsIcons.getDrawable(index), bgrs[index], null);
            backgrounds[index] = adapterItem;
        }
        backgroundsIcons.recycle();

        //Tools
        String[] toolsNames = getResources().getStringArray(R.array.tools);
        TypedArray toolsIcons = getResources().obtainTypedArray(R.array.toolsIcons);
        tools = new AdapterItem[toolsNames.length];
        for (int index = 0; index < toolsNames.length; index++) {
            AdapterItem adapterItem = new AdapterItem(toolsNames[index], toolsIcons.getDrawable(index), toolsNames[index], null);
            tools[index] = adapterItem;
        }
        toolsIcons.recycle();

        // The eraser animation lives in its own map, apart from the paint brushes, under the same
        // "eraser" name the eraser tool selects.
        Brush brush = addBrush(R.array.eraser, "eraser");
        drawingView.getAvailableErasers().put("eraser", brush);

        Point size = getResolution();
        // The destination rectangle starts at the origin and spans the full display size from
        // getResolution.
        drawingView.setDst(new Rect(0, 0, size.x, size.y));
    }

    /**
     * Shares the string that saveToFile returns, which is the MediaStore URI of the inserted
     * image, parsed back into a Uri for the stream extra. A null, which comes from a failed save,
     * shares nothing. The subject, text and chooser title come from string resources.
     */
    private void sharePhoto(String file) {
        if (file != null) {
            Log.i("drawanimated", "File to send: " + file);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subjet));
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(file));
            // NEW_TASK lets the chooser start in its own task.
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(share, getString(R.string.share_title)));
        }
    }

    /**
     * Tries the direct live wallpaper preview first. If that throws, for instance because no
     * activity handles the action, it falls back to the generic live wallpaper chooser and shows a
     * long "Error" toast. A second failure is only logged.
     */
    private void startWallpaperIntent(Intent intentWallpaper) {
        try {
            startActivity(intentWallpaper);
        } catch (Exception e) {
            Log.w("drawanimated", "Failed to start activity: " + e.getMessage());
            try {
                Intent intent = new Intent();
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivity(intent);

                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            } catch (Exception e2) {
                Log.e("drawanimated", "Cannot start wallapper...");
            }

        }
    }

    /**
     * Dialog for the free paint tool, with a seek bar for stroke width, a colour button and a glow
     * checkbox. It casts the selected tool to FreePaintTool, so the caller must select such a tool
     * first, as the brush dialog's paint item does. Colour and glow take effect as soon as they
     * change, while the stroke is applied and stored only on OK.
     */
    public void changeStroke() {
        final FreePaintTool freePaintTool = ((FreePaintTool) drawingView.getSelectedTool());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.dialog_select_brush_size));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_stroke,
                (ViewGroup) findViewById(R.id.dialog_root_element));
        final SeekBar seekBar = (SeekBar) layout
                .findViewById(R.id.dialog_seekbar);
        // The seek bar works at double resolution. Stroke 5 shows as progress 10, and on OK a
        // progress of 7 becomes stroke 3 by integer division, so odd positions round down.
        seekBar.setProgress(freePaintTool.stroke*2);

        final ImageButton imageButtonPaintColor = (ImageButton) layout.findViewById(R.id.imageButtonPaintColor);
        CheckBox checkBoxGlow = (CheckBox) layout.findViewById(R.id.checkBoxGlow);
        checkBoxGlow.setChecked(drawingView.isGlow());


        imageButtonPaintColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the colour picker at the current colour. OK writes the new colour onto the
                // tool captured when the stroke dialog opened and stores it under PAINT_COLOR at
                // once, even if the stroke dialog is later dismissed without OK.
                int initialColor = ((FreePaintTool) drawingView.getSelectedTool()).color;
                AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(PainterActivity.this, initialColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        freePaintTool.color = color;
                        state.edit().putInt("PAINT_COLOR", freePaintTool.color).commit();
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
                ambilWarnaDialog.show();
            }
        });

        // Glow is set on the view as soon as the box toggles and is not written to preferences
        // here.
        checkBoxGlow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                drawingView.setGlow(b);
            }
        });


        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((FreePaintTool) drawingView.getSelectedTool()).stroke = seekBar.getProgress() / 2;
                state.edit().putInt("PAINT_STROKE", ((FreePaintTool) drawingView.getSelectedTool()).stroke).commit();
                dialog.dismiss();
            }
        });

        dialogBuilder.setView(layout);
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }

    /**
     * Resolves a media content URI to a file path by querying its DATA column with managedQuery
     * and reading the first row. Any exception, including one from an empty result, is logged and
     * turned into null, which onActivityResult treats as an unreadable photo.
     */
    public String getPath(Uri uri, Activity activity) {
        try {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            Log.e("drawanimated", "Failed to find path.", e);
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen goes through the interstitial: finish runs from the listener's
        // startAction instead of super.onBackPressed.
        adsManager.showInterstitial(this, new ActionAdListener() {
            @Override
            public void startAction() {
                finish();
            }
        });
    }

    /**
     * Turns a camera shot (21234) or a gallery pick (12233) into a background Frame. It stores a
     * copy through StorageHelper, records the copy's path on the frame, and installs the frame
     * only if a bitmap was produced. Any non-OK result or other request code leaves the view
     * untouched. In both branches drawingView.recycleBitmap is called before the new photo is
     * decoded.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        Log.i("drawanimated", "Params: " + requestCode + " -- " + resultCode + " -- " + 0);

        if (resultCode == RESULT_OK) {
            Frame frame = null;
            // RESULT FROM MAKE_PHOTO
            if (requestCode == 21234 && photoFile != null) {
                drawingView.recycleBitmap();
                frame = new Frame();

                Log.d("DEBUG", "photoFilePath: " + photoFile.getAbsolutePath());
                // Decodes at a reduced size, then fits the view with resize, which turns a
                // landscape shot upright. If the view has zero width or height, resize returns the
                // decoded bitmap unscaled.
                Bitmap photo = decodeSampledBitmapFromFile(photoFile.getAbsolutePath(), drawingView.getWidth(), drawingView.getHeight());
                frame.bitmap = resize(photo, drawingView.getWidth(), drawingView.getHeight());

                try {
                    // Only an EXIF orientation of 270 degrees triggers a further rotation, by 180
                    // degrees on top of what resize did. Read errors are only printed, and the
                    // bitmap is kept as it is.
                    ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        frame.bitmap = rotateBitmap(frame.bitmap, 180);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The copy is written as lossless PNG. filePath is set only after the write
                // succeeds, so a failed write leaves the frame with a bitmap but no path.
                File backgroundCopy = StorageHelper.getFile(this, null, StorageHelper.TYPE_PHOTO);
                if (frame.bitmap == null) {
                    Toast.makeText(this, getString(R.string.failed_to_read_photo), Toast.LENGTH_LONG).show();
                }
                if (backgroundCopy != null && frame.bitmap != null) {
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(backgroundCopy);
                        frame.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        frame.filePath = backgroundCopy.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 12233) {
                drawingView.recycleBitmap();
                frame = new Frame();

                Uri selectedImageUri = returnedIntent.getData();
                String path = getPath(selectedImageUri, this);

                if (path != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha
                    // channel.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap r = BitmapFactory.decodeFile(path, options);
                    // Fits the decoded image to the view, capped at 720x1280, and applies resize's
                    // landscape rotation.
                    frame.bitmap = resize(r, Math.min(drawingView.getWidth(), 720), Math.min(drawingView.getHeight(), 1280));
                    if (r != null && r != frame.bitmap) {
                        // The scaled copy no longer needs the full-size source, so it is released
                        // right away, unless scaling returned the source itself.
                        r.recycle();
                    }


                    try {
                        ExifInterface exif = new ExifInterface(path);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            frame.bitmap = rotateBitmap(frame.bitmap, 180);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (frame.bitmap == null) {
                        Toast.makeText(this, getString(R.string.failed_to_read_photo), Toast.LENGTH_LONG).show();
                    }

                    // The image is then loaded again at full size through the content resolver.
                    // When that succeeds, it replaces the bitmap prepared above, fitted to 720
                    // wide by resizeBitmap, without the EXIF or landscape rotation. An
                    // OutOfMemoryError here is swallowed, which leaves the earlier bitmap in
                    // place.
                    Bitmap sourceBackgroundPhotoBitmap = null;
                    try {
                        sourceBackgroundPhotoBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                    }

                    if (sourceBackgroundPhotoBitmap != null) {
                        frame.bitmap = resizeBitmap(sourceBackgroundPhotoBitmap, 720, 1280);
                    }

                    // The copy is compressed as JPEG at quality 100 into memory first, then
                    // written to the file in one call. filePath is set only if that write
                    // completes.
                    if (frame.bitmap != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        frame.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        File backgroundCopy = StorageHelper.getFile(this, null, StorageHelper.TYPE_PHOTO);

                        try (FileOutputStream fileOutputStream = new FileOutputStream(backgroundCopy)) {
                            fileOutputStream.write(bytes.toByteArray());
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            frame.filePath = backgroundCopy.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.failed_to_read_photo), Toast.LENGTH_LONG).show();
                }
            }
            // A frame without a bitmap is dropped, so a failed load installs no new background.
            // True is passed here just as in the asset template cases.
            if (frame != null && frame.bitmap != null) {
                drawingView.setSelectedBackground(frame, true);
            }


        }
    }

    /**
     * Startup order matters. The layout and views come first, then the preferences go to the view,
     * setup loads brushes and dialog rows, and the button listeners are wired. Saved state is
     * restored only after that, because readState needs the brush map that setup filled.
     * checkCrossPromo runs last and may open another activity on top.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        AppRater.app_launched(this);
        // requestWindowFeature has to come before setContentView; calling it after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        drawingView = (DrawingView) findViewById(R.id.drawing);
        buttonBrush = (Button) findViewById(R.id.buttonBrush);
        buttonBackground = (Button) findViewById(R.id.buttonBacground);
        buttonUndo = (Button) findViewById(R.id.buttonUndo);
        buttonRedo = (Button) findViewById(R.id.buttonRedo);
        buttonTools = (Button) findViewById(R.id.buttonTools);
        buttonEraser = (Button) findViewById(R.id.buttonEraser);
        buttonMoreApps = (Button) findViewById(R.id.buttonMoreApps);

        // Hands the activity's preferences object to the view.
        drawingView.setState(state);


        try {
            PackageManager manager = this.getPackageManager();
            if (null != manager) {
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

                // Records the installed version name under ANIMATED_DRAW_WHATSNEW whenever it
                // differs from the stored value.
                String whatsNew = info.versionName;
                if (!state.getString("ANIMATED_DRAW_WHATSNEW", "").equals(whatsNew)) {
                    state.edit().putString("ANIMATED_DRAW_WHATSNEW", whatsNew).commit();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("drawanimated", "Package not found !", e);
        }

        setup();

        buttonMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PainterActivity.this, CrosspromoActivity.class);
                startActivity(intent);
            }
        });

        buttonUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo and redo are handled entirely by the view.
                drawingView.undo();
            }
        });
        buttonRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawingView.redo();
            }
        });
        buttonEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The eraser gets a new tool each time, with glow turned off. The shared size
                // dialog then sets the size on that new tool.
                EraserTool eraserTool = new EraserTool();
                eraserTool.selectedAnim = "eraser";
                drawingView.setSelectedTool(eraserTool);
                drawingView.setGlow(false);
                chooseSize();
            }
        });
        buttonBrush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PainterActivity.this);
                BrushAdapter brushAdapterForDialog = new BrushAdapter(PainterActivity.this, brushItems);
                dialogBuilder.setTitle(getString(R.string.dialog_select_brush));
                dialogBuilder.setSingleChoiceItems(brushAdapterForDialog, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        final String val = brushItems[item].getVal();
                        Log.d("drawanimated", "chosen " + val);
                        switch (val) {
                            // random neon hands a RandomPaintTool four fixed brush names, then
                            // asks for a size.
                            case "random neon": {
                                List<String> randomBrushes = new ArrayList<String>();
                                randomBrushes.add("red neon");
                                randomBrushes.add("violet neon");
                                randomBrushes.add("orange neon");
                                randomBrushes.add("green neon");
                                RandomPaintTool randomPaintTool = new RandomPaintTool(randomBrushes);
                                drawingView.setSelectedTool(randomPaintTool);
                                chooseSize();
                                break;
                            }
                            // paint rebuilds the free paint tool from the stored stroke and
                            // colour, then opens the stroke dialog instead of the size list.
                            case "paint": {
                                FreePaintTool tool = new FreePaintTool();
                                tool.stroke = state.getInt("PAINT_STROKE", 1);
                                tool.color = state.getInt("PAINT_COLOR", 0xFFC169FB);
                                drawingView.setSelectedTool(tool);
                                changeStroke();
                                break;
                            }
                            // Video only shows an interstitial, and its listener does nothing
                            // afterwards.
                            case "Video": {
                                dialog.dismiss();
                                adsManager.showInterstitial(PainterActivity.this, new ActionAdListener() {
                                    @Override
                                    public void startAction() {
                                    }
                                });
                                break;
                            }
                            // Any other value is taken as an animation name, the same string setup
                            // used as the map key.
                            default:
                                PaintTool paintTool = new PaintTool();
                                paintTool.setSelectedAnim(val);
                                drawingView.setSelectedTool(paintTool);
                                chooseSize();
                        }
                        // Reached by every branch, so the brush list closes even after a follow-up
                        // dialog has opened.
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialogObject = dialogBuilder.create();
                alertDialogObject.show();
            }
        });


        buttonTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The application object supplies the premium flag that decides whether save and
                // share go through an interstitial first, and it receives the JSON for the
                // wallpaper.
                final WallpainterApplication application = (WallpainterApplication) getApplication();

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PainterActivity.this);
                BrushAdapter brushAdapterForDialog = new BrushAdapter(PainterActivity.this, tools);
                dialogBuilder.setTitle(getString(R.string.dialog_select_tools));
                dialogBuilder.setSingleChoiceItems(brushAdapterForDialog, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (tools[item].getVal()) {
                            case "eraser": {
                                EraserTool eraserTool = new EraserTool();
                                eraserTool.selectedAnim = "eraser";
                                drawingView.setSelectedTool(eraserTool);
                                drawingView.setGlow(false);
                                dialog.dismiss();
                                chooseSize();
                                break;
                            }
                            case "save as photo": {
                                // On API 23 and up, a missing storage permission is requested and
                                // the handler returns without dismissing the list.
                                // onRequestPermissionsResult then repeats the save under
                                // REQUEST_CODE_ASK_PERMISSIONS_WRITE.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                            ) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CODE_ASK_PERMISSIONS_WRITE);
                                        return;
                                    }
                                }
                                // Premium users and offline devices save at once, and everyone
                                // else saves from the interstitial's listener. The file name is
                                // wallpainter_ plus the current epoch milliseconds, so two saves
                                // collide only within the same millisecond.
                                if (application.isPremium() || !Tools.isNetAvailable(PainterActivity.this)) {
                                    saveToFile("wallpainter_" + String.valueOf(System.currentTimeMillis()));
                                } else {
                                    adsManager.showInterstitial(PainterActivity.this, new ActionAdListener() {
                                        @Override
                                        public void startAction() {
                                            saveToFile("wallpainter_" + String.valueOf(System.currentTimeMillis()));
                                        }
                                    });
                                }
                                dialog.dismiss();
                                break;
                            }
                            case "share a photo": {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                            ) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CODE_ASK_PERMISSIONS_SHARE);
                                        return;
                                    }
                                }
                                // Uses the same gating as save with the test written the other way
                                // round. Save and share run together, so the share always gets the
                                // URI of the file just written.
                                if (!application.isPremium() && Tools.isNetAvailable(PainterActivity.this)) {
                                    adsManager.showInterstitial(PainterActivity.this, new ActionAdListener() {
                                                @Override
                                                public void startAction() {
                                                    String file = saveToFile("wallpainter_" + String.valueOf(System.currentTimeMillis()));
                                                    sharePhoto(file);
                                                }
                                            }
                                    );
                                } else {
                                    String file = saveToFile("wallpainter_" + String.valueOf(System.currentTimeMillis()));
                                    sharePhoto(file);
                                }
                                dialog.dismiss();
                                break;
                            }
                            case "clear all": {
                                drawingView.clearAll();

                                dialog.dismiss();
                                break;
                            }
                            case "set as wallpaper": {
                                // The JSON snapshot of the current view is parked on the
                                // application object before the wallpaper preview opens.
                                String json = DrawState.getJsonString(drawingView);
                                application.setJson(json);
                                setAsWallpaper();
                                dialog.dismiss();
                                break;
                            }
                            case "spacing": {
                                // The tools list closes before the spacing list opens.
                                dialog.dismiss();
                                chooseSpacing();
                                break;
                            }

                            case "Animated Frames": {
                                // Opens a store page through ACTION_VIEW.
                                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalbeza.app.frame"));
                                startActivity(in);
                                break;
                            }
                            case "Talking Friends":
                                // Each of these two items opens the in-app interstitial activity
                                // with an image resource and a destination store link, using a
                                // fade transition.
                                Intent intent = new Intent(PainterActivity.this, AdInterstitial.class);
                                intent.putExtra("id_image", R.drawable.ad_interstitial_tf);
                                intent.putExtra("dest_url", "https://play.google.com/store/apps/details?id=com.jalbeza.app.talkingfriends");
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                dialog.dismiss();
                                break;
                            case "Talking Fluffy":
                                intent = new Intent(PainterActivity.this, AdInterstitial.class);
                                intent.putExtra("id_image", R.drawable.ad_interstitial_fluffy);
                                intent.putExtra("dest_url", "https://play.google.com/store/apps/details?id=com.jalbeza.app.fluffy");
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                dialog.dismiss();
                                break;
                            case "Funny apps":
                                // Opens the cross-promotion screen, the same one the more-apps
                                // button starts.
                                intent = new Intent(PainterActivity.this, CrosspromoActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                                break;
                            case "Video": {
                                dialog.dismiss();
                                adsManager.showInterstitial(PainterActivity.this, new ActionAdListener() {
                                    @Override
                                    public void startAction() {
                                    }
                                });
                            }
                        }
                    }
                });
                AlertDialog alertDialogObject = dialogBuilder.create();
                alertDialogObject.show();
            }
        });

        buttonBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PainterActivity.this);
                BrushAdapter brushAdapterForDialog = new BrushAdapter(PainterActivity.this, backgrounds);
                dialogBuilder.setTitle(getString(R.string.dialog_select_background));
                dialogBuilder.setSingleChoiceItems(brushAdapterForDialog, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        final String val = backgrounds[item].getVal();
                        Log.d("drawanimated", "chosen " + val);
                        // The list closes before any branch runs, so permission prompts and
                        // pickers appear on their own.
                        dialog.dismiss();
                        Frame frame;
                        switch (val) {
                            case "gallery": {
                                // When storage permission is missing on API 23 and up, it is
                                // requested under REQUEST_CODE_ASK_PERMISSIONS, and
                                // onRequestPermissionsResult opens the gallery once it is granted.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                            ) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                        return;
                                    }
                                }
                                selectPictureFromGallery();
                                break;
                            }
                            case "photo": {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                                    // The camera path needs both storage and camera permission. If
                                    // either is missing, both are requested, and a grant repeats
                                    // the same capture steps under
                                    // REQUEST_CODE_ASK_PERMISSIONS_CAMERA.
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                                REQUEST_CODE_ASK_PERMISSIONS_CAMERA);
                                        return;
                                    }
                                }

                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The shot is written to photoFile through a file URI, and
                                // onActivityResult reads that same field back under 21234.
                                photoFile = StorageHelper.getFile(PainterActivity.this, null, StorageHelper.TYPE_PHOTO);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                startActivityForResult(cameraIntent, 21234);
                                break;
                            }
                            case "color": {
                                // Starts at the current background colour, or at the default
                                // colour when none is set. OK sets the colour and clears the image
                                // background by passing null.
                                int initialColor = drawingView.getSelectedBackgroundColor() != null ? drawingView.getSelectedBackgroundColor() : 0xFFC169FB;
                                AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(PainterActivity.this, initialColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                    @Override
                                    public void onOk(AmbilWarnaDialog dialog, int color) {
                                        drawingView.setSelectedBackgroundColor(color, true);
                                        drawingView.setSelectedBackground(null, false);
                                    }

                                    @Override
                                    public void onCancel(AmbilWarnaDialog dialog) {
                                    }
                                });
                                ambilWarnaDialog.show();
                                break;
                            }

                            case "butterfly":
                                // Template backgrounds come from assets sized to the view, capped
                                // at 720x1280. assetPath is kept on the frame, matching the asset
                                // path that readState reloads.
                                drawingView.recycleBitmap();
                                frame = new Frame(BitmapTools.getBitmapFromAsset(PainterActivity.this, "butterfly_template.png", Math.min(drawingView.getWidth(), 720), Math.min(drawingView.getHeight(), 1280)), 0);
                                frame.assetPath = "butterfly_template.png";
                                drawingView.setSelectedBackground(frame, true);
                                break;
                            case "sky":
                                frame = new Frame(BitmapTools.getBitmapFromAsset(PainterActivity.this, "sky.png", Math.min(drawingView.getWidth(), 720), Math.min(drawingView.getHeight(), 1280)), 0);
                                frame.assetPath = "sky.png";
                                drawingView.setSelectedBackground(frame, true);
                                break;
                            case "skull":
                                drawingView.recycleBitmap();
                                frame = new Frame(BitmapTools.getBitmapFromAsset(PainterActivity.this, "skull.png", Math.min(drawingView.getWidth(), 720), Math.min(drawingView.getHeight(), 1280)), 0);
                                frame.assetPath = "skull.png";
                                drawingView.setSelectedBackground(frame, true);
                                break;
                        }

                    }
                });
                AlertDialog alertDialogObject = dialogBuilder.create();
                alertDialogObject.show();
            }
        });

        // If an earlier onPause saved a drawing, the user chooses whether to restore it. Yes calls
        // readState with the JSON, and No leaves the view as setup left it. The skull default
        // therefore applies only when nothing was saved.
        final String json = state.getString("CURRENT_VIEW", null);
        if (json != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Show last drawing?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    readState(json);
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } else {
            readState(json);
        }
        checkCrossPromo();
    }

    /**
     * Opens the cross-promotion screen once per installed version. It compares the version name
     * with the one stored under CROSS_PROMO and records the new name right after starting the
     * activity.
     */
    private void checkCrossPromo() {
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String versionName = info.versionName;
            String version = state.getString("CROSS_PROMO", "");

            if (!version.equals(versionName)) {
                Intent intent = new Intent(this, CrosspromoActivity.class);
                startActivity(intent);
                state.edit().putString("CROSS_PROMO", versionName).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("drawanimated", "Package not found !", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        drawingView.destroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // When the system reports low memory, the view's manager is cleared.
        drawingView.getManager().clear();
    }

    /**
     * Saves the drawing under CURRENT_VIEW every time the activity leaves the foreground, passing
     * the display size; onCreate checks that key at the next start. onPause is the last callback
     * that runs reliably before the process can be killed in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        Point d = getResolution();
        DrawState.saveState(drawingView, state, this, "CURRENT_VIEW", d.x, d.y);
    }

    /**
     * Completes the action that was blocked on a runtime permission, chosen by request code. The
     * save and share cases repeat the premium and network gating of the tools dialog. A denial
     * only shows a short toast, and unknown codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        WallpainterApplication application = (WallpainterApplication) getApplication();
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectPictureFromGallery();
                } else {
                    Toast.makeText(this, "Cannot select photo without permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_ASK_PERMISSIONS_CAMERA:
                // The camera request lists storage first and camera second, so grantResults holds
                // two entries in that order and both must be granted.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    photoFile = StorageHelper.getFile(this, null, StorageHelper.TYPE_PHOTO);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(cameraIntent, 21234);
                } else {
                    Toast.makeText(this, "Cannot take photo without permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_ASK_PERMISSIONS_WRITE:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (application.isPremium() || !Tools.isNetAvailable(PainterActivity.this)) {
                        saveToFile("wallpainter_" + String.valueOf(System.currentTimeMillis()));
                    } else {
                        adsManager.showInterstitial(PainterActivity.this, new ActionAdListener() {
                            @Override
                            public void startAction() {
                                saveToFile("wallpainter_" + String.valueOf(System.currentTimeMillis()));
                            }
                        });
                    }
                } else {
                    Toast.makeText(this, "Cannot write without permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_ASK_PERMISSIONS_SHARE:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (!application.isPremium() && Tools.isNetAvailable(this)) {
                        adsManager.showInterstitial(this, new ActionAdListener() {
                                    @Override
                                    public void startAction() {
                                        String file = saveToFile("wallpainter_" + String.valueOf(System.currentTimeMillis()));
                                        sharePhoto(file);
                                    }
                                }
                        );
                    } else {
                        String file = saveToFile("wallpainter_" + String.valueOf(System.currentTimeMillis()));
                        sharePhoto(file);
                    }
                } else {
                    Toast.makeText(this, "Cannot share without permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Writes the view's drawing cache as a JPEG at quality 80 to wallpainter/<name>.jpg under
     * external storage, inserts it into MediaStore and triggers a media scan. Returns the content
     * URI string from insertImage, or null when the cache or the stream is unavailable or a later
     * step throws. Both outcomes are reported with a long toast, and success shows the full path.
     */
    public String saveToFile(String fileName) {
        // With the drawing cache enabled, getDrawingCache can build a bitmap of the view, and
        // invalidate asks for a fresh draw.
        drawingView.setDrawingCacheEnabled(true);
        drawingView.invalidate();
        String root = Environment.getExternalStorageDirectory().toString();
        File imageFile = new File(root, "wallpainter/" + fileName + ".jpg");
        // Failures in mkdirs and createNewFile are only logged. Opening the stream below decides
        // whether anything is written.
        imageFile.getParentFile().mkdirs();
        try {
            imageFile.createNewFile();
        } catch (Exception e) {
            Log.e("drawanimated", e.toString());
        }
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(imageFile);
        } catch (Exception e) {
            Log.e("drawanimated", e.toString());
        }
        String yourAddress = null;
        // A null cache or stream shows the failure toast and skips compress. A stream that did
        // open is still flushed and closed below.
        if (drawingView.getDrawingCache() == null || fOut == null) {
            Log.e("drawanimated", "tis null");
            Toast toast = Toast.makeText(this, getString(R.string.failed_saved_photo), Toast.LENGTH_LONG);
            toast.show();
        } else {
            drawingView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 80, fOut);
        }
        if (fOut != null) {
            try {
                fOut.flush();
                fOut.close();
                // Nothing was written without a drawing cache; the failure is already shown.
                if (drawingView.getDrawingCache() == null) {
                    return null;
                }
                // insertImage copies the file into the media store with the file name as title and
                // the gallery description. Its URI string is what sharePhoto sends.
                yourAddress = MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), fileName, getString(R.string.gallery_description));
                Toast toast = Toast.makeText(this, getString(R.string.saved_photo) + " " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG);
                toast.show();
                galleryAddPic(imageFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e("drawanimated", e.toString());
                Toast toast = Toast.makeText(this, getString(R.string.failed_saved_photo), Toast.LENGTH_LONG);
                toast.show();
            }
        }
        return yourAddress;
    }
}
