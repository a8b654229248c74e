/*
 * Checks the eraser's hand tools on the two-colour picture, each test on a freshly opened
 * activity. A tool is picked by clicking its button, and strokes are drawn with the base class's
 * helpers, whose coordinates are the brush point in editor pixels. Results are read from the
 * editor's working bitmap, from the overlay drawn into a bitmap, or from the cut-out that save
 * hands on. The stroke line at y 140 and radius 20 make most expected pixels a plain distance
 * check from that line.
 */
package com.tools.photolab.effect.erase_tool;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.leios.photolab.R;
import com.tools.photolab.effect.activity.NeonActivity;

import org.junit.Before;
import org.junit.Test;

/**
 * The picture, 100 x 80, is shown at 320 x 285 with its padding: it covers the editor's pixels from (73, 73)
 * to (247, 212), red left of x 160 and blue right of it. The brush starts round, radius 20, offset 75.
 */
public class ManualToolsTest extends EraserTestBase {
    private StickerEraseActivity activity;

    @Before
    public void openOnPicture() {
        activity = open(twoColourPicture());
    }

    @Test
    public void eraseStrokeClearsUnderTheOffsetBrushAndHidesTheBars() {
        click(activity, R.id.rel_erase_btn);
        touch(activity, ACTION_DOWN, 110, 140);
        assertEquals(View.GONE, activity.relSeekContainer.getVisibility());
        // The stroke goes straight from DOWN at (110,140) to UP at (210,140); the bars hide while
        // the finger is down and return on the lift.
        touch(activity, ACTION_UP, 210, 140);
        assertEquals(View.VISIBLE, activity.relSeekContainer.getVisibility());

        // Radius 20: y 158 is 18 below the line, inside; y 163 and y 117 are 23 away, outside; x
        // 86 is 24 left of the start dab at 110.
        assertEquals(0, alphaAt(activity, 160, 140));
        assertEquals(0, alphaAt(activity, 160, 158));
        assertEquals(0, alphaAt(activity, 110, 140));
        assertEquals(255, alphaAt(activity, 160, 163));
        assertEquals(255, alphaAt(activity, 160, 117));
        assertEquals(255, alphaAt(activity, 86, 140));
    }

    @Test
    public void squareBrushClearsTheCornersThatTheRoundOneKeeps() {
        click(activity, R.id.rel_erase_btn);
        stroke(activity, 120, 120, 120, 120);
        // (136,136) is 16 from the tap on each axis, about 22.6 away, which is outside a round
        // radius 20 but inside a square one.
        assertEquals(255, alphaAt(activity, 136, 136));

        click(activity, R.id.btn_brush);
        assertFalse(activity.editorView.isCircleBrush());
        stroke(activity, 200, 170, 200, 170);
        // (216,186) is a corner of the square brush around (200,170); x 222 is 22 to the right,
        // beyond its half width of 20.
        assertEquals(0, alphaAt(activity, 216, 186));
        assertEquals(255, alphaAt(activity, 222, 170));
    }

    @Test
    public void radiusBarWidensTheStroke() {
        click(activity, R.id.rel_erase_btn);
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(38);
        stroke(activity, 110, 140, 210, 140);
        assertEquals(0, alphaAt(activity, 160, 175));
        assertEquals(255, alphaAt(activity, 160, 185));
    }

    @Test
    public void restorePaintsTheOriginalBack() {
        click(activity, R.id.rel_erase_btn);
        stroke(activity, 110, 140, 210, 140);
        click(activity, R.id.rel_restore_btn);
        stroke(activity, 110, 140, 210, 140);
        // Restore brings back the picture's own colours on both halves.
        assertEquals(Color.RED, activity.editorView.getFinalBitmap().getPixel(120, 140));
        assertEquals(Color.BLUE, activity.editorView.getFinalBitmap().getPixel(200, 150));
    }

    @Test
    public void undoAndRedoStepThroughTheStrokes() {
        click(activity, R.id.rel_erase_btn);
        // Strokes at y 100 and y 180 count as two steps.
        stroke(activity, 110, 100, 210, 100);
        stroke(activity, 110, 180, 210, 180);
        assertButtons(2, 0);

        clickAndWait(activity, R.id.btn_undo);
        assertEquals(255, alphaAt(activity, 160, 180));
        assertEquals(0, alphaAt(activity, 160, 100));
        assertButtons(1, 1);

        clickAndWait(activity, R.id.btn_redo);
        assertEquals(0, alphaAt(activity, 160, 180));
        assertButtons(2, 0);

        clickAndWait(activity, R.id.btn_undo);
        clickAndWait(activity, R.id.btn_undo);
        // A new stroke after two undos drops the redo entries, leaving one undo step and the
        // stroke at y 100 undone.
        stroke(activity, 110, 140, 210, 140);
        assertButtons(1, 0);
        assertEquals(255, alphaAt(activity, 160, 100));
    }

    private void assertButtons(int undo, int redo) {
        assertEquals(String.valueOf(undo), activity.txtUndo.getText().toString());
        assertEquals(String.valueOf(redo), activity.txtRedo.getText().toString());
        assertEquals(undo > 0, activity.findViewById(R.id.btn_undo).isEnabled());
        assertEquals(redo > 0, activity.findViewById(R.id.btn_redo).isEnabled());
    }

    @Test
    public void overlayShowsTheBrushOnlyWhileTheFingerIsDown() {
        click(activity, R.id.rel_erase_btn);
        int[] parentAt = new int[2], editorAt = new int[2];
        activity.findViewById(R.id.main_rel_parent).getLocationOnScreen(parentAt);
        activity.editorView.getLocationOnScreen(editorAt);
        // brushY puts the brush point at editor (160,140) into main_rel_parent's coordinates,
        // where the overlay draws.
        int x = editorAt[0] + 160, brushY = editorAt[1] + 140 - parentAt[1];

        touch(activity, ACTION_DOWN, 160, 140);
        Bitmap shown = overlayPixels();
        // 20 to the right lies on the round outline, the outline's centre is empty, and 75 below,
        // the offset, is the finger's filled mark.
        assertNotEquals(0, Color.alpha(shown.getPixel(x + 20, brushY)));
        assertEquals(0, Color.alpha(shown.getPixel(x, brushY)));
        assertNotEquals(0, Color.alpha(shown.getPixel(x, brushY + 75)));

        touch(activity, ACTION_UP, 160, 140);
        // After the lift the overlay draws nothing, matching a fully transparent bitmap.
        assertTrue(overlayPixels().sameAs(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private Bitmap overlayPixels() {
        android.view.ViewGroup parent = activity.findViewById(R.id.main_rel_parent);
        // The overlay is taken to be the last child of main_rel_parent.
        View overlay = parent.getChildAt(parent.getChildCount() - 1);
        Bitmap pixels = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(pixels));
        return pixels;
    }

    @Test
    public void saveHandsOnTheCutOutAtThePicturesSize() {
        click(activity, R.id.rel_erase_btn);
        // The picture is shown at 1.75 times its size from editor y 73, so editor y 100 is about
        // picture row 15, which the stroke clears across the full width.
        stroke(activity, 60, 100, 260, 100);
        click(activity, R.id.save_image_btn);

        Bitmap cutOut = NeonActivity.erasedBitmap;
        // Save hands on the cut-out at the picture's own 100 x 80, not at the editor's size.
        assertEquals(100, cutOut.getWidth());
        assertEquals(80, cutOut.getHeight());
        assertEquals(0, Color.alpha(cutOut.getPixel(25, 15)));
        assertEquals(0, Color.alpha(cutOut.getPixel(75, 15)));
        assertEquals(Color.RED, cutOut.getPixel(25, 60));
        assertEquals(Color.BLUE, cutOut.getPixel(75, 60));
    }
}
