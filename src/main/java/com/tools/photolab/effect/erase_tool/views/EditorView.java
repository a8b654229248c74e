package com.tools.photolab.effect.erase_tool.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** The eraser's editing surface: shows the picture one pixel to one view pixel and edits its own copy. */
public class EditorView extends ImageView {
    public ProgressDialog progressDialog;
    private Bitmap bitmap;
    private int mode;
    private boolean touchEnabled;
    private boolean circleBrush = true;
    private int offset;
    private float radius;
    private int threshold;
    private float scale = 1.0f;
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
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        super.setImageBitmap(bitmap);
    }

    public Bitmap getFinalBitmap() {
        return bitmap;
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

    public void undo() {
    }

    public void redo() {
    }
}
