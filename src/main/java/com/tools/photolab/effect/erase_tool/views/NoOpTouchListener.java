package com.tools.photolab.effect.erase_tool.views;

import android.view.MotionEvent;
import android.view.View;

/** Zoom's touch listener on main_rel. */
public class NoOpTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
