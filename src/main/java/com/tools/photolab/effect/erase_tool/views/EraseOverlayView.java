package com.tools.photolab.effect.erase_tool.views;

import android.content.Context;
import android.view.View;

/** Laid over the editor: shows the brush while the finger is down. */
public class EraseOverlayView extends View {
    public EraseOverlayView(Context context) {
        super(context);
    }
}
