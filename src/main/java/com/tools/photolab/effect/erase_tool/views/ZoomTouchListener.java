package com.tools.photolab.effect.erase_tool.views;

import android.view.MotionEvent;
import android.view.View;

/** Zoom's touch listener on main_rel: changes no pixel; two fingers scale the view, one finger moves it. */
public class ZoomTouchListener implements View.OnTouchListener {
    private float lastX, lastY, lastSpan;
    private int lastCount;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // screen coordinates: the view's own move with the scale and position that this changes
        int count = event.getPointerCount();
        float x = event.getRawX(0), y = event.getRawY(0);
        float span = count > 1 ? (float) Math.hypot(event.getRawX(1) - x, event.getRawY(1) - y) : 0;
        // A finger going down or up changes the pointer count, so nothing moves on that event and
        // the view does not jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            // lastSpan 0 means no earlier span to divide by. Example: a span going from 40 to 80
            // doubles the scale.
            if (count > 1 && lastSpan > 0) {
                view.setScaleX(view.getScaleX() * span / lastSpan);
                view.setScaleY(view.getScaleY() * span / lastSpan);
            } else if (count == 1) {
                view.setTranslationX(view.getTranslationX() + x - lastX);
                view.setTranslationY(view.getTranslationY() + y - lastY);
            }
        }
        // Saved on every event, including down and up.
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastCount = count;
        return true;
    }
}
