/*
 * A custom Android view that keeps an ordered list of drawn elements (animated stamp brushes and
 * stroked paths). It redraws them every frame into an offscreen bitmap, which is composited over a
 * background image or color. Touch events are routed by the selected tool: the paint tool stamps
 * scaled brush copies, free paint builds a smoothed path, and the eraser removes intersecting
 * brushes while drawing a clearing stroke. Each gesture is registered with the ChangeManager for
 * undo and redo. Free-paint and eraser points are also logged as SavedPaint records, which
 * redrawPaint replays. onSizeChanged must run before onDraw or onTouchEnd, because it creates the
 * offscreen bitmap and canvas.
 */
package com.jalbeza.app.drawanimated.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.camocode.android.common.tools.Tools;
import com.jalbeza.app.drawanimated.Const;
import com.jalbeza.app.drawanimated.Element;
import com.jalbeza.app.drawanimated.R;
import com.jalbeza.app.drawanimated.WallpainterApplication;
import com.jalbeza.app.drawanimated.domain.Brush;
import com.jalbeza.app.drawanimated.domain.EraserTool;
import com.jalbeza.app.drawanimated.domain.Frame;
import com.jalbeza.app.drawanimated.domain.FreePaintTool;
import com.jalbeza.app.drawanimated.domain.PaintTool;
import com.jalbeza.app.drawanimated.domain.Tool;
import com.jalbeza.app.drawanimated.tools.DrawState;
import com.jalbeza.app.drawanimated.undoredo.BackgroundChange;
import com.jalbeza.app.drawanimated.undoredo.ChangeManager;
import com.jalbeza.app.drawanimated.undoredo.Changeable;
import com.jalbeza.app.drawanimated.undoredo.DrawChange;
import com.jalbeza.app.drawanimated.undoredo.EraserChange;
import com.jalbeza.app.drawanimated.undoredo.FreePaintChange;
import com.jalbeza.app.drawanimated.undoredo.PaintType;
import com.jalbeza.app.drawanimated.undoredo.SavedPaint;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DrawingView extends View implements Const {
    /**
     * Static, so it is shared by every DrawingView instance; the elapsed time passed to brushes is
     * measured from the previous onDraw of any instance.
     */
    private static long lastRefresh = System.currentTimeMillis();
    WallpainterApplication wallpainterApplication;
    /**
     * Held in 8-pixel grid units, not pixels; onTouchStart and onTouchMove divide by 8, and
     * onTouchEnd multiplies back.
     */
    private int lastX;
    private int lastY;
    private Tool selectedTool;
    private Frame selectedBackground;
    /**
     * Default paint used both to composite the offscreen bitmap and to draw each brush.
     */
    private Paint bitmapPaint;
    private Paint paint;
    /**
     * Halo paint with a 15 pixel normal blur mask, drawn alongside the sharp stroke when glow is
     * on.
     */
    private Paint paintBlur;
    /**
     * The stroke being built; onTouchStart swaps in a new Path, so elements created earlier keep
     * their own path objects.
     */
    private Path path;
    /**
     * Offscreen layer and its canvas; elements are drawn here each frame, so CLEAR strokes erase
     * only this layer and never the background.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private SharedPreferences state;
    private boolean glow = false;
    private Rect dst;
    /**
     * Default background color; setSelectedBackgroundColor falls back to it when given null.
     */
    private Integer selectedBackgroundColor = -4101637;
    /**
     * Insertion-ordered templates keyed by the tool's selected anim name; each stamp is a copy, so
     * the templates are never positioned.
     */
    Map<String, Brush> availableAnims = new LinkedHashMap();
    Map<String, Brush> availableErasers = new LinkedHashMap();
    ChangeManager manager = new ChangeManager();
    /**
     * Stamps placed during the current paint gesture; the spacing check compares only against
     * these, and the list is cleared at ACTION_UP.
     */
    List<Brush> brushes = new ArrayList<Brush>();
    /**
     * Elements added during the current paint gesture; at ACTION_UP this list is handed to a
     * DrawChange and replaced, not cleared, so the change keeps its contents.
     */
    List<Element> undoBuffer = new ArrayList<Element>();
    /**
     * Brush elements removed during the current eraser gesture, replaced with a new list at
     * ACTION_UP.
     */
    List<Element> undoBufferEraser = new ArrayList<Element>();
    /**
     * Complete log of free-paint and eraser points, replayed in order by redrawPaint and emptied
     * by clearAll.
     */
    List<SavedPaint> savedPaints = new ArrayList<SavedPaint>();
    List<SavedPaint> undoBufferPaints = new ArrayList<SavedPaint>();
    /**
     * Draw order of everything on the offscreen layer; later elements paint over earlier ones.
     */
    List<Element> listElements = new ArrayList<Element>();

    public DrawingView(Context context) {
        super(context);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this. The cast requires the application object to be a
     * WallpainterApplication, otherwise it throws ClassCastException.
     */
    private void init() {
        path = new Path();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);

        paintBlur = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBlur.set(paint);
        paintBlur.setMaskFilter(new BlurMaskFilter(15.0f, Blur.NORMAL));

        bitmapPaint = new Paint();
        wallpainterApplication = (WallpainterApplication) getContext().getApplicationContext();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        long elapsedTime = now - lastRefresh;
        lastRefresh = now;

        // The background image is used only while it exists and is not recycled; otherwise the
        // color is drawn.
        if (selectedBackground != null && selectedBackground.bitmap != null && !selectedBackground.bitmap.isRecycled()) {
            canvas.drawBitmap(selectedBackground.bitmap, null, dst, null);
        } else if (selectedBackgroundColor != null) {
            canvas.drawColor(selectedBackgroundColor);
        }

        // The layer is wiped every frame because brushes animate, so it shows only what
        // listElements currently holds.
        bitmap.eraseColor(Color.TRANSPARENT);

        for (int i = 0; i < listElements.size(); i++) {
            Element element = listElements.get(i);
            Brush brush = element.getBrush();
            if (brush != null) {
                // this.canvas is the offscreen canvas, not the parameter; brushes get the elapsed
                // milliseconds so they can advance their frames.
                element.getBrush().draw(this.canvas, elapsedTime, bitmapPaint);
            } else if (element.getPath() != null) {
                this.canvas.drawPath(element.getPath(), element.getPaint());
            }
        }

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        // Requesting another draw from inside onDraw keeps the view redrawing continuously, which
        // drives the animations.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("drawanimated", "onSizeChanged: " + oldh);
        if (bitmap == null || oldh != 0) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // The stamp logic runs before the action switch, so DOWN, every MOVE and UP can each add a
        // stamp.
        if (selectedTool instanceof PaintTool) {
            final PaintTool paintTool = (PaintTool) selectedTool;
            String selectedAnim = paintTool.getSelectedAnim();

            // Copies the template so that position and scale belong to this stamp alone.
            final Brush brush = new Brush(availableAnims.get(selectedAnim));
            brush.selectedAnim = selectedAnim;
            // An unlisted size string leaves the scale that the copy constructor set.
            switch (paintTool.selectSize) {
                case "small":
                    brush.scale = 0.5f;
                    break;
                case "medium":
                    brush.scale = 0.75f;
                    break;
                case "big":
                    brush.scale = 1.0f;
                    break;
            }

            // Centers the stamp on the touch point. For a 200x100 first frame at medium (0.75),
            // width is 150 and height 75, so a touch at (500,400) gives x=425, y=362.5.
            brush.x = x - brush.frames.get(0).bitmap.getWidth() * brush.scale / 2.0f;
            brush.y = y - brush.frames.get(0).bitmap.getHeight() * brush.scale / 2.0f;

            brush.width = (int) (brush.frames.get(0).bitmap.getWidth() * brush.scale);
            brush.height = (int) (brush.frames.get(0).bitmap.getHeight() * brush.scale);
            brush.init();

            // Skip brushes that overlap already placed ones more than the configured spacing
            Collection<Brush> exist = Collections2.filter(brushes, new Predicate<Brush>() {
                @Override
                public boolean apply(Brush input) {
                    return Tools.calculatePercentOverlap(input.screenRect, brush.screenRect) >= wallpainterApplication
                            .getSpacing();
                }
            });

            // The stamp is kept only if no stamp from this gesture overlaps it by at least the
            // spacing percentage; stamps from earlier gestures are not compared.
            if (exist.size() == 0) {
                brushes.add(brush);

                Element element = new Element(brush);

                listElements.add(element);
                undoBuffer.add(element);
            }


            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:

                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    invalidate();

                    // All stamps of the gesture form one change, so a single undo removes them
                    // together.
                    DrawChange change = new DrawChange(
                            this,
                            undoBuffer
                    );

                    manager.addChangeable(change);

                    undoBuffer = new ArrayList<Element>();
                    brushes.clear();
                    break;
            }
        } else if (selectedTool instanceof FreePaintTool) {
            // setPaint builds new Paint objects on every event, so the element created at DOWN
            // keeps the paint that was current then.
            FreePaintTool paintTool = (FreePaintTool) selectedTool;
            setPaint(paintTool.stroke, paintTool.color);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchStart(x, y);
                    // Stores pixel coordinates; redrawPaint feeds them back through onTouchStart.
                    SavedPaint savedPaint = new SavedPaint(
                            x,
                            y,
                            paint.getColor(),
                            paint.getStrokeWidth(),
                            PaintType.PAINT,
                            "START",
                            glow
                    );
                    savedPaints.add(savedPaint);
                    undoBufferPaints.add(savedPaint);

                    // The element shares the live path, so later quadTo calls appear on the next
                    // frame without adding elements.
                    Element element = null;
                    if (!glow) {
                        element = new Element(path, paint);
                    } else {
                        element = new Element(path, paintBlur);
                    }

                    listElements.add(element);

                    // Without glow, one FreePaintChange covers the single element.
                    Changeable change = new FreePaintChange(
                            this,
                            element
                    );
                    if (glow) {
                        // The sharp stroke goes before its halo, as onTouchEnd draws them; one
                        // change adds or removes both.
                        Element sharp = new Element(path, paint);
                        listElements.add(listElements.size() - 1, sharp);
                        change = new DrawChange(this, Arrays.asList(sharp, element));
                    }

                    manager.addChangeable(change);

                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A point is logged only when onTouchMove actually extended the path, so
                    // replay meets the same grid steps.
                    if (onTouchMove(x, y)) {
                        savedPaint = new SavedPaint(
                                x,
                                y,
                                paint.getColor(),
                                paint.getStrokeWidth(),
                                PaintType.PAINT,
                                "MOVETO",
                                glow
                        );
                        savedPaints.add(savedPaint);
                        undoBufferPaints.add(savedPaint);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Finishes the path and draws it into the offscreen layer right away.
                    onTouchEnd(PaintType.PAINT);
                    // The END record carries -1,-1 because replay uses it only to close and draw
                    // the path.
                    savedPaint = new SavedPaint(
                            -1,
                            -1,
                            paint.getColor(),
                            paint.getStrokeWidth(),
                            PaintType.PAINT,
                            "END",
                            glow
                    );
                    savedPaints.add(savedPaint);
                    undoBufferPaints.add(savedPaint);

                    invalidate();
                    // Starts a fresh per-gesture point list; savedPaints keeps the full log.
                    undoBufferPaints = new ArrayList<SavedPaint>();
                    break;
            }
        } else if (selectedTool instanceof EraserTool) {
            // Eraser scales are 0.1 to 0.3 of the frame size, and the resulting width becomes the
            // clearing stroke's width. A 200 pixel frame at medium gives a 40 pixel stroke.
            final EraserTool eraserTool = (EraserTool) selectedTool;

            final Brush brush = new Brush(availableErasers.get(eraserTool.selectedAnim));
            brush.selectedAnim = eraserTool.selectedAnim;

            switch (eraserTool.selectSize) {
                case "small":
                    brush.scale = 0.1f;
                    break;
                case "medium":
                    brush.scale = 0.2f;
                    break;
                case "big":
                    brush.scale = 0.3f;
                    break;
            }

            brush.x = x - brush.frames.get(0).bitmap.getWidth() * brush.scale / 2.0f;
            brush.y = y - brush.frames.get(0).bitmap.getHeight() * brush.scale / 2.0f;

            brush.width = (int) (brush.frames.get(0).bitmap.getWidth() * brush.scale);
            brush.height = (int) (brush.frames.get(0).bitmap.getHeight() * brush.scale);
            brush.init();

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Style.STROKE);
            paint.setStrokeJoin(Join.ROUND);
            paint.setStrokeCap(Cap.ROUND);
            paint.setStrokeWidth(brush.width);
            paint.setColor(Color.WHITE);
            // CLEAR turns the stroke into transparent pixels on the offscreen layer.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // Only brush elements whose screen rectangles touch the eraser stamp at all are
            // matched; path strokes are never removed, only covered by the clearing stroke.
            final Collection<Element> exist = Collections2.filter(listElements, new Predicate<Element>() {
                @Override
                public boolean apply(Element input) {
                    Brush bb = input.getBrush();
                    if (bb != null) {
                        return Rect.intersects(input.getBrush().screenRect, brush.screenRect);
                    } else {
                        return false;
                    }
                }
            });

            if (exist.size() > 0) {
                // The ACTION_DOWN EraserChange is given this same list object, which is replaced
                // only at ACTION_UP, so removals from later MOVE events land in it too.
                undoBufferEraser.addAll(exist);

                listElements.removeAll(exist);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchStart(x, y);
                    SavedPaint savedPaint = new SavedPaint(
                            x,
                            y,
                            paint.getColor(),
                            paint.getStrokeWidth(),
                            PaintType.ERASER,
                            "START",
                            false
                    );
                    savedPaints.add(savedPaint);
                    undoBufferPaints.add(savedPaint);

                    Element element = new Element(path, paint);

                    listElements.add(element);


                    EraserChange change = new EraserChange(
                            this,
                            undoBufferEraser,
                            element
                    );

                    manager.addChangeable(change);

                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Unlike free paint, every eraser MOVE is logged; replay runs the same grid
                    // test, so moves too small to count still add nothing.
                    onTouchMove(x, y);

                    savedPaint = new SavedPaint(
                            x,
                            y,
                            paint.getColor(),
                            paint.getStrokeWidth(),
                            PaintType.ERASER,
                            "MOVETO",
                            false
                    );
                    savedPaints.add(savedPaint);
                    undoBufferPaints.add(savedPaint);

                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchEnd(PaintType.ERASER);

                    savedPaint = new SavedPaint(
                            -1,
                            -1,
                            paint.getColor(),
                            paint.getStrokeWidth(),
                            PaintType.ERASER,
                            "END",
                            false
                    );
                    savedPaints.add(savedPaint);
                    undoBufferPaints.add(savedPaint);

                    invalidate();
                    undoBufferEraser = new ArrayList<Element>();
                    undoBufferPaints = new ArrayList<SavedPaint>();
                    break;
            }
        }

        return true;
    }

    /**
     * Example: x=103.7 truncates to 103, then 103/8 gives grid 12.
     */
    private void onTouchStart(float x, float y) {
        path = new Path();
        path.reset();
        path.moveTo(x, y);
        lastX = (int) x / 8;
        lastY = (int) y / 8;
    }

    /**
     * A segment is added only once the touch has moved at least 3 grid cells (24 pixels) on either
     * axis. Example: from grid (12,10), a touch at (130,90) gives (16,11) and dx=4, so
     * quadTo(96,80,112,84) uses the old point as control and the integer midpoint as end. The
     * return value tells callers whether to log the point.
     */
    private boolean onTouchMove(float x, float y) {
        // Coordinates are snapped to an 8 pixel grid
        int newX = (int) x / 8;
        int newY = (int) y / 8;
        float dx = Math.abs(newX - lastX);
        float dy = Math.abs(newY - lastY);
        boolean toAdd = false;

        if (dx >= 3 || dy >= 3) {
            path.quadTo(lastX * 8, lastY * 8, (newX + lastX) * 8 / 2, (newY + lastY)
                    * 8 / 2);
            lastX = newX;
            lastY = newY;
            toAdd = true;
        }
        return toAdd;
    }

    /**
     * Closes the stroke at the last grid point and draws it with the current paint; for painted
     * strokes with glow, the halo is drawn over the sharp line.
     */
    private void onTouchEnd(PaintType paintType) {
        path.lineTo(lastX * 8, lastY * 8);
        canvas.drawPath(path, paint);

        if (paintType == PaintType.PAINT && glow) {
            canvas.drawPath(path, paintBlur);
        }
    }

    /**
     * Both paints are rebuilt from scratch; the halo is 1.3 times wider and 20% darker. Stroke 10
     * gives a 13 pixel halo, and an HSV value of 1.0 becomes 0.8. The xfermode is reset so
     * painting is normal unless the caller sets CLEAR afterwards.
     */
    private void setPaint(float stroke, int color) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);

        paintBlur = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBlur.set(paint);
        paintBlur.setMaskFilter(new BlurMaskFilter(15.0f, Blur.NORMAL));

        paint.setStrokeWidth(stroke);
        paintBlur.setStrokeWidth(stroke * 1.3f);
        paint.setColor(color);
        // Index 2 is the value (brightness).
        float[] hsv = new float[]{0, 0, 0};
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        paintBlur.setColor(Color.HSVToColor(hsv));
        paint.setXfermode(null);
    }

    /**
     * Empties elements, stamps, undo history and the point log, wipes the layer, then saves the
     * now empty state under CURRENT_VIEW. The background is left as is.
     */
    public void clearAll() {
        listElements.clear();
        brushes.clear();
        manager.clear();
        savedPaints.clear();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        DrawState.saveState(this, state, getContext(), "CURRENT_VIEW", getWidth(), getHeight());
    }

    /**
     * Releases only the background frame; the offscreen layer is left alone.
     */
    public void recycleBitmap() {
        if (selectedBackground != null)
            selectedBackground.recycle();
    }

    public Map<String, Brush> getAvailableAnims() {
        return availableAnims;
    }

    public Map<String, Brush> getAvailableErasers() {
        return availableErasers;
    }

    public List<Brush> getBrushes() {
        return brushes;
    }

    public Rect getDst() {
        return dst;
    }

    public List<Element> getListElements() {
        return listElements;
    }

    public ChangeManager getManager() {
        return manager;
    }

    public List<SavedPaint> getSavedPaints() {
        return savedPaints;
    }

    public Frame getSelectedBackground() {
        return selectedBackground;
    }

    public Integer getSelectedBackgroundColor() {
        return selectedBackgroundColor;
    }

    public Tool getSelectedTool() {
        return selectedTool;
    }

    public SharedPreferences getState() {
        return state;
    }

    /**
     * Returns the value of glow.
     * 
     * @return value of glow
     */
    public boolean isGlow() {
        return glow;
    }

    /**
     * Shows a short toast instead when there is nothing to redo.
     */
    public void redo() {
        if (manager.canRedo()) {
            manager.redo();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.no_redo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replays the point log into the offscreen layer. Each record rebuilds the paint, sets its
     * blend mode and glow, then runs the same start, move or end step used by touch input. The
     * caller's glow setting is saved first and restored at the end, because replay overwrites it
     * per record.
     */
    public void redrawPaint() {
        final boolean glowBack = glow;

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (SavedPaint savedPaint : savedPaints) {
            setPaint(savedPaint.stroke, savedPaint.color);
            glow = savedPaint.glow;
            switch (savedPaint.paintType) {
                case PAINT:
                    paint.setXfermode(null);
                    break;

                case ERASER:
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    break;
            }
            switch (savedPaint.position) {
                case "MOVETO":
                    onTouchMove(savedPaint.x, savedPaint.y);
                    break;

                case "START":
                    onTouchStart(savedPaint.x, savedPaint.y);
                    break;

                case "END":
                    onTouchEnd(savedPaint.paintType);
                    break;

                default:
                    break;
            }
        }

        glow = glowBack;
    }

    /**
     * Target rectangle for scaling the background image in onDraw.
     */
    public void setDst(Rect dst) {
        this.dst = dst;
    }

    /**
     * Sets the value of glow.
     * 
     * @param pValue Value to assign to glow.
     */
    public void setGlow(boolean pValue) {
        glow = pValue;
    }

    /**
     * Replaces the list reference itself, so onDraw and the eraser work on the given list from
     * then on.
     */
    public void setListElements(List<Element> listElements) {
        this.listElements = listElements;
    }

    /**
     * When recordChange is true, the change is built and registered while the old background is
     * still in the field.
     */
    public void setSelectedBackground(Frame selectedBackground, boolean recordChange) {
        if (recordChange) {
            BackgroundChange change = new BackgroundChange(this, selectedBackground);
            manager.addChangeable(change);
        }

        this.selectedBackground = selectedBackground;
    }

    /**
     * A null color restores the default. The image is dropped so that onDraw falls through to the
     * color.
     */
    public void setSelectedBackgroundColor(Integer selectedBackgroundColor, boolean recordChange) {
        if (recordChange) {
            BackgroundChange change = new BackgroundChange(this, selectedBackgroundColor);
            manager.addChangeable(change);
        }

        if (selectedBackgroundColor == null) {
            this.selectedBackgroundColor = -4101637;
        } else {
            this.selectedBackgroundColor = selectedBackgroundColor;
        }
        selectedBackground = null;
    }

    public void setSelectedTool(Tool selectedTool) {
        this.selectedTool = selectedTool;
    }

    public void setState(SharedPreferences state) {
        this.state = state;
    }

    /**
     * Shows a short toast instead when there is nothing to undo.
     */
    public void undo() {
        if (manager.canUndo()) {
            manager.undo();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.no_undo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties every collection and recycles the background and the offscreen bitmap; onDraw must
     * not run after this, because it erases the recycled bitmap.
     */
    public void destroy() {
        if (listElements != null)
            listElements.clear();
        if (selectedBackground != null)
            selectedBackground.recycle();
        if (availableAnims != null)
            availableAnims.clear();
        if (availableErasers != null)
            availableErasers.clear();
        if (brushes != null)
            brushes.clear();
        if (undoBuffer != null)
            undoBuffer.clear();
        if (undoBufferEraser != null)
            undoBufferEraser.clear();
        if (savedPaints != null)
            savedPaints.clear();
        if (undoBufferPaints != null)
            undoBufferPaints.clear();
        if (bitmap != null)
            bitmap.recycle();
    }
}
