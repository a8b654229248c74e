/*
 * Robolectric tests for the sticker eraser screen. They check loading the picture into the editor,
 * saving the cut-out back to the neon effect, cycling the background, confirming before leaving,
 * and the warning and error toasts. Main-looper idling and polling are used wherever the result
 * arrives after the import.
 */
package com.tools.photolab.effect.erase_tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.leios.photolab.R;
import com.tools.photolab.effect.activity.NeonActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StickerEraseActivityTest extends EraserTestBase {
    @Test
    public void opensThePictureOverTheBackground() {
        StickerEraseActivity activity = start(twoColourPicture());
        // Advancing the main looper a second in, the import is expected to be running under a
        // progress dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> activity.editorView != null);

        assertSame(activity.mainRel, activity.editorView.getParent());
        // 100 x 80 padded by 42 on each side, then fitted to 320 x 350: 320 x 285
        assertEquals(320, activity.editorView.getWidth());
        assertEquals(285, activity.editorView.getHeight());
        // At scale 320/184, x 116 maps to about 25 and x 204 to about 75 in the 100-wide picture,
        // and y 142 maps to about 40. So these probe the middle row of its left and right halves.
        assertEquals(Color.RED, activity.editorView.getFinalBitmap().getPixel(116, 142));
        assertEquals(Color.BLUE, activity.editorView.getFinalBitmap().getPixel(204, 142));
        assertEquals(Color.WHITE, shown(activity.tbgImg));
    }

    @Test
    public void saveHandsTheCutOutToTheEffect() {
        StickerEraseActivity activity = open(twoColourPicture());
        // Clearing the static first means a non-null value afterwards can only come from the save
        // click.
        NeonActivity.erasedBitmap = null;
        click(activity, R.id.save_image_btn);

        assertTrue(NeonActivity.erasedBitmap.sameAs(twoColourPicture()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundButtonCyclesTheBackgrounds() {
        StickerEraseActivity activity = open(twoColourPicture());
        int[] backgrounds = {R.drawable.tbg, R.drawable.tbg1, R.drawable.tbg2, R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5};
        // After click i the background is backgrounds[i % 6], and the button previews the next
        // one. The sixth click wraps back to tbg.
        for (int i = 1; i <= 6; i++) {
            click(activity, R.id.btn_bg);
            assertEquals("background " + i, colourOf(backgrounds[i % 6]), shown(activity.tbgImg));
            assertEquals("button " + i, colourOf(backgrounds[(i + 1) % 6]), shown(activity.findViewById(R.id.btn_bg)));
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        StickerEraseActivity activity = open(twoColourPicture());
        click(activity, R.id.btn_back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answering no only closes the dialog. A second back then re-opens the confirmation, and
        // yes finishes the activity.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolBeforeTheImportWarns() {
        // No wait follows start here, so the tool click comes while the editor has not appeared
        // yet.
        StickerEraseActivity activity = start(twoColourPicture());
        click(activity, R.id.btn_erase);
        assertEquals(activity.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPictureShowsImportErrorAndFinishes() {
        StickerEraseActivity activity = start(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Compares by the top-left pixel only. It throws if the drawable is not a BitmapDrawable.
     */
    private static int shown(Object imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Backgrounds tell apart only if their top-left pixels differ.
     */
    private static int colourOf(int drawable) {
        return BitmapFactory.decodeResource(org.robolectric.RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(0, 0);
    }
}
