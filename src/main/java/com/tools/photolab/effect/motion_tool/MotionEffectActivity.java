/*
 * Extends the base effect screen with one static bitmap field, erasedBitmap, and nothing else.
 */
package com.tools.photolab.effect.motion_tool;

import android.graphics.Bitmap;

import com.tools.photolab.effect.activity.BaseEffectActivity;

public class MotionEffectActivity extends BaseEffectActivity {
    public static Bitmap erasedBitmap;
}
