package com.tools.photolab.effect.activity;

import android.app.Activity;

/** The base of the effect screens. */
public class BaseEffectActivity extends Activity {
}
