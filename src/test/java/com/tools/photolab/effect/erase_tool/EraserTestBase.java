package com.tools.photolab.effect.erase_tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tools.photolab.effect.utils.EffectExtras;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Opens the eraser as an effect screen does and touches it as a finger would. */
@RunWith(RobolectricTestRunner.class)
public abstract class EraserTestBase {
    /** 100 x 80: red on the left half, blue on the right. */
    static Bitmap twoColourPicture() {
        return twoColourPicture(Color.BLUE);
    }

    static Bitmap twoColourPicture(int right) {
        Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(right);
        // The red and blue halves meet at picture x 50.
        new Canvas(picture).drawRect(50, 0, 100, 80, paint);
        return picture;
    }

    static StickerEraseActivity start(Bitmap picture) {
        // The activity reads its picture from this static field, so it must be set before the
        // build.
        StickerEraseActivity.importedBitmap = picture;
        // With NEON as the effect type, a save hands the cut-out to NeonActivity.erasedBitmap.
        Intent intent = new Intent().putExtra(EffectExtras.EFFECT_TYPE, EffectExtras.NEON);
        return Robolectric.buildActivity(StickerEraseActivity.class, intent).setup().get();
    }

    /** Starts the activity on the picture and waits until the editor shows it. */
    static StickerEraseActivity open(Bitmap picture) {
        StickerEraseActivity activity = start(picture);
        // Runs the main-looper work queued up to a second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The editor appears only after work off the main thread, so the test polls for it.
        waitFor(() -> activity.editorView != null);
        return activity;
    }

    static void waitFor(BooleanSupplier condition) {
        // The limit is 10 seconds of wall-clock time. Sleeping lets other threads run, and idle
        // runs what they posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void click(StickerEraseActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button that works behind a progress dialog (undo, redo) and waits for the dialog to go. */
    static void clickAndWait(StickerEraseActivity activity, int id) {
        click(activity, id);
        // At least one dialog must already have been shown.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** As dispatch, then lets the main looper run what the touch queued. */
    static void touch(StickerEraseActivity activity, int action, float x, float y) {
        dispatch(activity, action, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the screen where the brush point falls on the editor's pixel (x, y), with the main looper not idled. */
    static void dispatch(StickerEraseActivity activity, int action, float x, float y) {
        int[] at = new int[2];
        activity.editorView.getLocationOnScreen(at);
        float scale = activity.mainRel.getScaleX();
        long now = SystemClock.uptimeMillis();
        // Each picture pixel becomes scale screen pixels, and the finger sits offset below the
        // brush. Example: at scale 2, (10, 5) is the editor's origin plus (20, 10 + offset).
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x * scale, at[1] + y * scale + activity.editorView.getOffset(), 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
    }

    static void stroke(StickerEraseActivity activity, float x0, float y0, float x1, float y1) {
        touch(activity, MotionEvent.ACTION_DOWN, x0, y0);
        touch(activity, MotionEvent.ACTION_MOVE, x1, y1);
        touch(activity, MotionEvent.ACTION_UP, x1, y1);
    }

    static int alphaAt(StickerEraseActivity activity, int x, int y) {
        return Color.alpha(activity.editorView.getFinalBitmap().getPixel(x, y));
    }
}
