/*
 * Holds a mutable copy of the picture and edits it in place under touch. Each touch snapshots the
 * bitmap at ACTION_DOWN: erase and restore paint along the finger's path, auto mode floods from
 * the lift point on a worker thread, and lasso mode only records a path that cutLasso later
 * clears. Every finished edit pushes its pre-edit snapshot on the undo stack and clears redo,
 * while undo and redo swap whole bitmaps and rebind the canvas through show. Touch points are
 * taken as picture pixels, and radius and offset, given in screen pixels, are divided by the zoom
 * set with applyScale. The overlay and both listeners must be set before the first touch reaches
 * them.
 */
package com.tools.photolab.effect.erase_tool.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.leios.photolab.R;
import com.tools.photolab.effect.erase_tool.StickerEraseActivity;

import java.util.ArrayList;

/**
 * The eraser's editing surface: shows the picture one pixel to one view pixel and edits its own copy.
 * Modes: 0 none (zoom), 1 erase, 2 auto, 3 lasso, 4 restore. Each stroke, auto erase and lasso cut is one undo step.
 */
public class EditorView extends ImageView {
    /**
     * Public; holds the dialog of the latest auto erase, and each new auto erase replaces it.
     */
    public ProgressDialog progressDialog;
    /**
     * The working picture; show sets it together with the canvas below, so the canvas always draws
     * into the bitmap that is shown.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Copy taken at ACTION_DOWN; it becomes the undo entry when the stroke or auto erase ends.
     */
    private Bitmap stepStart;
    /**
     * Each entry is a whole bitmap as it was before a step, and the last one is restored first;
     * redo holds the bitmaps that undo displaced.
     */
    private final ArrayList<Bitmap> undoSteps = new ArrayList<>();
    private final ArrayList<Bitmap> redoSteps = new ArrayList<>();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Takes StickerEraseActivity.brushShader at every ACTION_DOWN, so restore paints whatever that
     * shader draws.
     */
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lassoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept in view coordinates, which are picture pixels; it is reset at each ACTION_DOWN and
     * after a cut.
     */
    private final Path lassoPath = new Path();
    private int mode;
    /**
     * False makes onTouchEvent decline every event, as mode 0 does.
     */
    private boolean touchEnabled;
    private boolean circleBrush = true;
    /**
     * Screen pixels between the finger and the brush point above it.
     */
    private int offset;
    private float radius;
    private int threshold = 30; // the threshold bar's first value, 20, + 10
    private float[] autoPoint; // where the last step, if it was an auto erase, was tapped
    /**
     * Zoom of the parent; it stays 1 until applyScale is called.
     */
    private float scale = 1.0f;
    private float lastX, lastY;
    private EraseOverlayView eraseOverlay;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    /**
     * Called after each step, undo or redo with whether each stack has entries and how many.
     */
    public interface UndoRedoListener {
        void onRedoStateChanged(boolean canRedo, int count);

        void onUndoStateChanged(boolean canUndo, int count);
    }

    /**
     * onTouchStateChanged gets 0 at ACTION_DOWN and 1 when the touch ends; onAction gets 5 when a
     * lasso path closes.
     */
    public interface ActionListener {
        void onAction(int action);

        void onTouchStateChanged(int action);
    }

    public EditorView(Context context) {
        super(context);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        lassoPaint.setStyle(Paint.Style.STROKE);
        lassoPaint.setStrokeWidth(3);
        lassoPaint.setColor(Color.RED);
    }

    /**
     * Edits go to a mutable ARGB_8888 copy, so the caller's bitmap is left untouched.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        show(bm.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Rebinding the canvas here is what lets undo, redo and auto erase replace the bitmap object
     * and still draw into the new one.
     */
    private void show(Bitmap picture) {
        bitmap = picture;
        canvas = new Canvas(picture);
        super.setImageBitmap(picture);
    }

    /**
     * Returns the live working bitmap rather than a copy, so later edits change it.
     */
    public Bitmap getFinalBitmap() {
        return bitmap;
    }

    /**
     * The lasso outline is drawn only on screen and never reaches the bitmap.
     */
    @Override
    protected void onDraw(Canvas viewCanvas) {
        super.onDraw(viewCanvas);
        if (mode == 3)
            viewCanvas.drawPath(lassoPath, lassoPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so in zoom mode or when disabled the parent
        // view may handle it.
        if (!touchEnabled || mode == 0)
            return false;
        // the brush point: the finger's point moved up by the offset, both kept at their size on screen
        float x = event.getX();
        // Example: offset 75 at scale 2 puts the brush point 37.5 picture pixels above the finger,
        // which is 75 on screen.
        float y = event.getY() - offset / scale;
        // The overlay's screen location turns the raw screen point into the overlay's own
        // coordinates for showBrush.
        int[] overlayAt = new int[2];
        eraseOverlay.getLocationOnScreen(overlayAt);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                actionListener.onTouchStateChanged(0);
                // Snapshot taken before any paint of this touch; it is the undo entry for strokes
                // and the source that auto erase floods from.
                stepStart = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                restorePaint.setShader(StickerEraseActivity.brushShader);
                // The path restarts on every touch in every mode, so a new touch drops any path
                // not yet cut.
                lassoPath.reset();
                lassoPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                // With lastX equal to x, brushTo stamps a single dab here, so a tap without
                // movement still erases.
                followBrush(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                followBrush(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point is painted too, because an UP can carry a point past the last
                // MOVE.
                followBrush(x, y);
                if (mode == 2) {
                    // In auto mode followBrush paints nothing, so the DOWN snapshot equals the
                    // current picture and the flood starts from the lift point.
                    autoErase(x, y, stepStart);
                } else if (mode == 3) {
                    lassoPath.close();
                    // The closed path waits for cutLasso, and no undo step is added until the cut.
                    actionListener.onAction(5);
                } else {
                    // An erase or restore stroke becomes one step holding the DOWN snapshot.
                    addStep(stepStart);
                }
                eraseOverlay.hideBrush();
                actionListener.onTouchStateChanged(1);
                invalidate();
                // Returning here skips showBrush, so the overlay stays hidden after the lift.
                return true;
        }
        // Radius and offset are passed unscaled, because the overlay draws them at screen size.
        eraseOverlay.showBrush(event.getRawX() - overlayAt[0], event.getRawY() - overlayAt[1], offset, radius, circleBrush);
        invalidate();
        return true;
    }

    private void followBrush(float x, float y) {
        if (mode == 3)
            lassoPath.lineTo(x, y);
        else if (mode != 2)
            brushTo(x, y);
    }

    /** Erases (mode 1) or restores (mode 4) under the brush along the line from the last brush point. */
    private void brushTo(float x, float y) {
        // Example: radius 20 at scale 2 gives a dab of radius 10 in the picture, which is 20 on
        // screen.
        float r = radius / scale;
        Paint paint = mode == 4 ? restorePaint : erasePaint;
        float dx = x - lastX, dy = y - lastY;
        // One dab per picture pixel of distance, and at least one, so fast moves leave no gaps.
        // From (110,140) to (210,140) that is 100 dabs at x 111 to 210; the start point was
        // painted by the previous call.
        int steps = Math.max(1, (int) Math.ceil(Math.hypot(dx, dy)));
        for (int i = 1; i <= steps; i++) {
            float px = lastX + dx * i / steps, py = lastY + dy * i / steps;
            if (circleBrush)
                canvas.drawCircle(px, py, r, paint);
            else
                canvas.drawRect(px - r, py - r, px + r, py + r, paint);
        }
        // The next segment starts here, so consecutive moves join into one line.
        lastX = x;
        lastY = y;
    }

    /** Clears, away from the main thread, the area of like colour around (x, y) in the picture as it was before. */
    private void autoErase(final float x, final float y, final Bitmap before) {
        // Shown on the main thread before the worker starts; the posted runnable dismisses it.
        progressDialog = ProgressDialog.show(getContext(), "", getContext().getString(R.string.auto) + "...", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Works on a copy, so before stays intact as the undo entry.
                final Bitmap result = before.copy(Bitmap.Config.ARGB_8888, true);
                clearArea(result, (int) x, (int) y, threshold);
                // post runs the rest on the view's UI thread, where the bitmap and the stacks are
                // changed.
                post(new Runnable() {
                    @Override
                    public void run() {
                        show(result);
                        // addStep clears autoPoint through notifyUndoRedo, so autoPoint must be
                        // set after it.
                        addStep(before);
                        autoPoint = new float[]{x, y};
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /** Makes transparent the connected area around (x, y) whose colours are within the threshold of the colour there. */
    private static void clearArea(Bitmap picture, int x, int y, int threshold) {
        int w = picture.getWidth(), h = picture.getHeight();
        // A start point outside the bitmap leaves it unchanged.
        if (x < 0 || y < 0 || x >= w || y >= h)
            return;
        // All pixels are read into one array and written back once at the end.
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        // Every pixel is compared with this start colour rather than with its neighbour, so the
        // fill does not drift along gradients.
        int seed = pixels[y * w + x];
        boolean[] queued = new boolean[pixels.length];
        // The queued flags let each pixel be pushed at most once, so a stack as long as the pixel
        // count is always enough.
        int[] stack = new int[pixels.length];
        int count = 0;
        stack[count++] = y * w + x;
        queued[y * w + x] = true;
        while (count > 0) {
            int p = stack[--count];
            int c = pixels[p];
            // Transparent pixels stop the fill, and so does any channel more than threshold from
            // the seed. Example: seed red 255 against red 205 differs by 50, which stops a fill at
            // threshold 30. A transparent seed ends the fill at once.
            if (Color.alpha(c) == 0 || Math.abs(Color.red(c) - Color.red(seed)) > threshold
                    || Math.abs(Color.green(c) - Color.green(seed)) > threshold || Math.abs(Color.blue(c) - Color.blue(seed)) > threshold)
                continue;
            pixels[p] = Color.TRANSPARENT;
            // Left and right neighbours are cut off at the row edges by p % w. Up and down may
            // fall outside the array, and the range check below drops them.
            int[] neighbours = {p % w > 0 ? p - 1 : -1, p % w < w - 1 ? p + 1 : -1, p - w, p + w};
            for (int q : neighbours) {
                if (q >= 0 && q < pixels.length && !queued[q]) {
                    queued[q] = true;
                    stack[count++] = q;
                }
            }
        }
        picture.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** When the threshold bar is let go: the last step, if it was an auto erase, is done again with the new threshold. */
    public void updateThreshold() {
        // The auto erase's undo entry is taken back and flooded again, and the new step re-adds
        // it, so the undo count is unchanged. The previous result is replaced.
        if (autoPoint != null)
            autoErase(autoPoint[0], autoPoint[1], undoSteps.remove(undoSteps.size() - 1));
    }

    /** Clears inside or outside the closed lasso path, as one step. */
    public void cutLasso(boolean inside) {
        // If no path has been drawn since the last touch or cut, nothing changes and no step is
        // added.
        if (lassoPath.isEmpty())
            return;
        Bitmap before = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Path cut = new Path(lassoPath);
        // WINDING clears the enclosed area; INVERSE_WINDING clears everything outside it.
        cut.setFillType(inside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        canvas.drawPath(cut, erasePaint);
        // Reset, so a second cut without a new path does nothing.
        lassoPath.reset();
        addStep(before);
        invalidate();
    }

    /**
     * A new edit starts a new branch, so the redo entries are dropped.
     */
    private void addStep(Bitmap before) {
        undoSteps.add(before);
        redoSteps.clear();
        notifyUndoRedo();
    }

    public void undo() {
        if (undoSteps.isEmpty())
            return;
        // The current bitmap object moves onto the redo stack, so each entry stays exactly as it
        // was shown.
        redoSteps.add(bitmap);
        show(undoSteps.remove(undoSteps.size() - 1));
        notifyUndoRedo();
    }

    public void redo() {
        if (redoSteps.isEmpty())
            return;
        undoSteps.add(bitmap);
        show(redoSteps.remove(redoSteps.size() - 1));
        notifyUndoRedo();
    }

    private void notifyUndoRedo() {
        autoPoint = null; // the last step is no longer an auto erase
        // The counts are the stack sizes, for example 2 and 0 after two strokes.
        undoRedoListener.onUndoStateChanged(!undoSteps.isEmpty(), undoSteps.size());
        undoRedoListener.onRedoStateChanged(!redoSteps.isEmpty(), redoSteps.size());
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean isCircleBrush() {
        return circleBrush;
    }

    public void setCircleBrush(boolean circleBrush) {
        this.circleBrush = circleBrush;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** main_rel's zoom: the brush's radius and offset are divided by it, so that they keep their size on screen. */
    public void applyScale(float scale) {
        this.scale = scale;
    }

    public void setEraseOverlay(EraseOverlayView eraseOverlay) {
        this.eraseOverlay = eraseOverlay;
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
