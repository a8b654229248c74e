package com.tools.photolab.effect.erase_tool.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tools.photolab.effect.erase_tool.StickerEraseActivity;

import java.util.ArrayList;

/**
 * The eraser's editing surface: shows the picture one pixel to one view pixel and edits its own copy.
 * Modes: 0 none (zoom), 1 erase, 2 auto, 3 lasso, 4 restore. Each stroke is one undo step.
 */
public class EditorView extends ImageView {
    public ProgressDialog progressDialog;
    private Bitmap bitmap;
    private Canvas canvas;
    private Bitmap stepStart;
    private final ArrayList<Bitmap> undoSteps = new ArrayList<>();
    private final ArrayList<Bitmap> redoSteps = new ArrayList<>();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private boolean touchEnabled;
    private boolean circleBrush = true;
    private int offset;
    private float radius;
    private int threshold;
    private float scale = 1.0f;
    private float lastX, lastY;
    private EraseOverlayView eraseOverlay;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    public interface UndoRedoListener {
        void onRedoStateChanged(boolean canRedo, int count);

        void onUndoStateChanged(boolean canUndo, int count);
    }

    public interface ActionListener {
        void onAction(int action);

        void onTouchStateChanged(int action);
    }

    public EditorView(Context context) {
        super(context);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        show(bm.copy(Bitmap.Config.ARGB_8888, true));
    }

    private void show(Bitmap picture) {
        bitmap = picture;
        canvas = new Canvas(picture);
        super.setImageBitmap(picture);
    }

    public Bitmap getFinalBitmap() {
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mode == 0)
            return false;
        // the brush point: the finger's point moved up by the offset, both kept at their size on screen
        float x = event.getX();
        float y = event.getY() - offset / scale;
        int[] overlayAt = new int[2];
        eraseOverlay.getLocationOnScreen(overlayAt);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                actionListener.onTouchStateChanged(0);
                stepStart = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                restorePaint.setShader(StickerEraseActivity.brushShader);
                lastX = x;
                lastY = y;
                brushTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                brushTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                brushTo(x, y);
                addStep(stepStart);
                eraseOverlay.hideBrush();
                actionListener.onTouchStateChanged(1);
                invalidate();
                return true;
        }
        eraseOverlay.showBrush(event.getRawX() - overlayAt[0], event.getRawY() - overlayAt[1], offset, radius, circleBrush);
        invalidate();
        return true;
    }

    /** Erases (mode 1) or restores (mode 4) under the brush along the line from the last brush point. */
    private void brushTo(float x, float y) {
        float r = radius / scale;
        Paint paint = mode == 4 ? restorePaint : erasePaint;
        float dx = x - lastX, dy = y - lastY;
        int steps = Math.max(1, (int) Math.ceil(Math.hypot(dx, dy)));
        for (int i = 1; i <= steps; i++) {
            float px = lastX + dx * i / steps, py = lastY + dy * i / steps;
            if (circleBrush)
                canvas.drawCircle(px, py, r, paint);
            else
                canvas.drawRect(px - r, py - r, px + r, py + r, paint);
        }
        lastX = x;
        lastY = y;
    }

    private void addStep(Bitmap before) {
        undoSteps.add(before);
        redoSteps.clear();
        notifyUndoRedo();
    }

    public void undo() {
        if (undoSteps.isEmpty())
            return;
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
        undoRedoListener.onUndoStateChanged(!undoSteps.isEmpty(), undoSteps.size());
        undoRedoListener.onRedoStateChanged(!redoSteps.isEmpty(), redoSteps.size());
    }

    public void setMODE(int mode) {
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

    public void setEraseSView(EraseOverlayView eraseOverlay) {
        this.eraseOverlay = eraseOverlay;
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void updateThreshold() {
    }

    public void cutLasso(boolean inside) {
    }
}
