package com.tools.photolab.effect.erase_tool.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Laid over the editor: while the finger is down, the brush's outline at the brush point and a mark at the finger. */
public class EraseOverlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean shown;
    private float fingerX, fingerY, offset, radius;
    private boolean circle;

    public EraseOverlayView(Context context) {
        super(context);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
    }

    /** The finger's point in this view's coordinates; offset and radius as they are on screen. */
    void showBrush(float fingerX, float fingerY, float offset, float radius, boolean circle) {
        this.fingerX = fingerX;
        this.fingerY = fingerY;
        this.offset = offset;
        this.radius = radius;
        this.circle = circle;
        shown = true;
        invalidate();
    }

    void hideBrush() {
        shown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown)
            return;
        float brushY = fingerY - offset;
        paint.setStyle(Paint.Style.STROKE);
        if (circle)
            canvas.drawCircle(fingerX, brushY, radius, paint);
        else
            canvas.drawRect(fingerX - radius, brushY - radius, fingerX + radius, brushY + radius, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(fingerX, fingerY, 6, paint);
    }
}
