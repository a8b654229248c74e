/*
 * Drives the eraser's auto, lasso and zoom tools through touch events and button clicks, then
 * reads pixels of the editor's working bitmap. Coordinates given to the helpers are editor pixels,
 * which the base class turns into screen points by applying the zoom and the brush offset. Auto
 * erase runs on a worker thread, so each auto step waits for its progress dialog to close before
 * any assertion. The zoom case builds multi-finger events itself, because the base helpers make
 * only single-pointer ones.
 */
package com.tools.photolab.effect.erase_tool;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.leios.photolab.R;

import org.junit.Test;

/** The picture covers the editor's pixels from (73, 73) to (247, 212), its left colour left of x 160. */
public class AutoLassoZoomTest extends EraserTestBase {
    @Test
    public void autoTapClearsTheTappedAreaAndALargerThresholdTakesInANearColour() {
        // The right half is red 205, 50 from the left half's red, which is beyond the starting
        // threshold 30 but within the larger one set below.
        StickerEraseActivity activity = open(twoColourPicture(Color.rgb(205, 0, 0)));
        click(activity, R.id.rel_auto_btn);
        // A tap: in auto mode the flood starts where the finger lifts.
        stroke(activity, 100, 140, 100, 140);
        assertNotNull(activity.editorView.progressDialog);
        waitFor(() -> !activity.editorView.progressDialog.isShowing());
        // The corner and the bottom of the left half are cleared through connected red pixels,
        // while the right half stays.
        assertEquals(0, alphaAt(activity, 80, 80));
        assertEquals(0, alphaAt(activity, 150, 200));
        assertEquals(255, alphaAt(activity, 170, 140));

        SeekBar threshold = activity.findViewById(R.id.threshold_seekbar);
        // The erase is redone when the bar is let go, so the stop-tracking callback is called by
        // hand after setProgress.
        threshold.setProgress(50);
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        waitFor(() -> !activity.editorView.progressDialog.isShowing());
        assertEquals(0, alphaAt(activity, 170, 140));
        // The redone erase replaced the auto step instead of adding one, so the undo count stays
        // 1.
        assertEquals("1", activity.txtUndo.getText().toString());

        clickAndWait(activity, R.id.btn_undo);
        // One undo brings back the untouched picture, which shows the redone erase was a single
        // step.
        assertEquals(Color.RED, activity.editorView.getFinalBitmap().getPixel(100, 140));
    }

    @Test
    public void finishingWhileAnAutoEraseRunsTakesItsDialogDown() {
        StickerEraseActivity activity = open(twoColourPicture());
        click(activity, R.id.rel_auto_btn);
        touch(activity, ACTION_DOWN, 100, 140);
        dispatch(activity, ACTION_UP, 100, 140); // the erase's end stays queued, so its dialog still shows
        assertTrue(activity.editorView.progressDialog.isShowing());
        // onDestroy is called directly so that the dialog's removal is checked while the erase is
        // still pending.
        activity.finish();
        activity.onDestroy();
        assertFalse(activity.editorView.progressDialog.isShowing());
    }

    @Test
    public void lassoCutsInsideOrOutsideTheClosedPath() {
        StickerEraseActivity activity = open(twoColourPicture());
        click(activity, R.id.rel_lasso_btn);
        // The square runs from (100,100) to (200,180) and closes back to its start on the lift.
        drawSquare(activity);
        assertEquals(View.GONE, activity.offsetSeekbarLay.getVisibility());
        click(activity, R.id.inside_cut_lay);
        // (150,140) lies inside the square; (90,140) is to its left and (210,190) below and right
        // of it.
        assertEquals(0, alphaAt(activity, 150, 140));
        assertEquals(255, alphaAt(activity, 90, 140));
        assertEquals(255, alphaAt(activity, 210, 190));

        clickAndWait(activity, R.id.btn_undo);
        drawSquare(activity);
        click(activity, R.id.outside_cut_lay);
        // The outside cut keeps the inside's original red and clears the rest.
        assertEquals(Color.RED, activity.editorView.getFinalBitmap().getPixel(150, 140));
        assertEquals(0, alphaAt(activity, 90, 140));
        assertEquals(0, alphaAt(activity, 210, 190));
        // The cut made after the undo dropped the redo entry and added one step, so the undo count
        // is 1.
        assertEquals("1", activity.txtUndo.getText().toString());

        click(activity, R.id.inside_cut_lay); // the path went with the cut
        assertEquals("1", activity.txtUndo.getText().toString());
    }

    private static void drawSquare(StickerEraseActivity activity) {
        touch(activity, ACTION_DOWN, 100, 100);
        touch(activity, ACTION_MOVE, 200, 100);
        touch(activity, ACTION_MOVE, 200, 180);
        touch(activity, ACTION_UP, 100, 180);
    }

    @Test
    public void zoomScalesAndMovesWithoutErasingAndTheBrushKeepsItsSizeOnScreen() {
        StickerEraseActivity activity = open(twoColourPicture());
        click(activity, R.id.rel_zoom_btn);
        Bitmap before = activity.editorView.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Two fingers 40 apart spread to 80 apart, and the span ratio 80 / 40 scales main_rel by
        // 2; the pointer-down and pointer-up events only record the span.
        fingers(activity, ACTION_DOWN, 140, 228);
        fingers(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 228, 180, 228);
        fingers(activity, ACTION_MOVE, 120, 228, 200, 228);
        fingers(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 228, 200, 228);
        fingers(activity, ACTION_UP, 120, 228);
        assertEquals(2.0f, activity.mainRel.getScaleX(), 0.001f);
        assertEquals(2.0f, activity.mainRel.getScaleY(), 0.001f);

        // In zoom mode a one-finger stroke moves the view: 10 editor pixels at twice the size is
        // 20 screen pixels of translation, and no pixel changes.
        stroke(activity, 150, 140, 160, 140);
        assertEquals(20.0f, activity.mainRel.getTranslationX(), 0.001f);
        assertTrue(activity.editorView.getFinalBitmap().sameAs(before));

        click(activity, R.id.rel_erase_btn);
        stroke(activity, 130, 140, 190, 140);
        // radius 20 on screen is 10 in the picture at twice the size
        assertEquals(0, alphaAt(activity, 160, 148));
        assertEquals(255, alphaAt(activity, 160, 152));
    }

    /**
     * Builds a touch-screen event with one pointer per x, y pair and sends it to the window's root
     * view, so the zoom listener receives a real multi-finger gesture.
     */
    private static void fingers(StickerEraseActivity activity, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The points are sent without offset or scaling, because the zoom listener reads raw
        // positions and uses only their differences.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
