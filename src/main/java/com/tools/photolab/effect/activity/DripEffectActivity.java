/*
 * Extends the base effect activity with one static bitmap, shared by every instance.
 */
package com.tools.photolab.effect.activity;

import android.graphics.Bitmap;

public class DripEffectActivity extends BaseEffectActivity {
    public static Bitmap erasedBitmap;
}
