/*
 * Runs the sticker eraser screen: it pads the static importedBitmap with a transparent border,
 * scales it to fit the screen area and gives it to an EditorView, then routes tool buttons,
 * seekbars and undo/redo to that view. Static fields carry data between screens: importedBitmap is
 * the input, and imageWidth and imageHeight keep its unpadded size. On save, the result is cropped
 * back to that size, masked against sourceCopy and stored in the erasedBitmap of the activity
 * named by the effect-type extra. Calls run in order: onCreate, a delayed importImage, then
 * initEditor once the progress dialog closes.
 */
package com.tools.photolab.effect.erase_tool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.leios.photolab.R;
import com.tools.photolab.effect.activity.BaseEffectActivity;
import com.tools.photolab.effect.activity.DripEffectActivity;
import com.tools.photolab.effect.activity.FramesActivity;
import com.tools.photolab.effect.activity.NeonActivity;
import com.tools.photolab.effect.activity.WingsActivity;
import com.tools.photolab.effect.erase_tool.views.EditorView;
import com.tools.photolab.effect.erase_tool.views.EraseOverlayView;
import com.tools.photolab.effect.erase_tool.views.ZoomTouchListener;
import com.tools.photolab.effect.utils.CrashHandler;
import com.tools.photolab.effect.utils.EffectExtras;
import com.tools.photolab.effect.utils.ScreenUtils;
import com.tools.photolab.effect.motion_tool.MotionEffectActivity;

public class StickerEraseActivity extends BaseEffectActivity implements View.OnClickListener {
    /**
     * Full-resolution decode of the background shown behind the image, replaced on each step of
     * cycleBackground and once by the delayed task in onCreate.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Result of the last successful save, after it has been cropped to the original size and
     * masked; it is also copied into the target effect activity.
     */
    public static Bitmap finalBitmap;
    /**
     * Position in the six-step background cycle, kept between 1 and 6. onCreate resets it to 1,
     * which pairs with the plain tbg background loaded there.
     */
    public static int bgIndex = 1;
    /**
     * Width and height of the image before padding. The save path uses them to undo the padding
     * and scaling applied during import.
     */
    public static int imageWidth, imageHeight;
    /**
     * Repeat-tiled shader over the padded, screen-scaled source image, rebuilt by each
     * buildBrushPreview call and shared through this static field.
     */
    public static BitmapShader brushShader;
    /**
     * Input image that must be set before the delayed import runs; a null value makes the import
     * fail. importImage replaces it with the padded and scaled version, and initEditor recycles
     * it.
     */
    public static Bitmap importedBitmap;
    public int screenWidth;
    ImageView btnBg, btnBrush, btnErase, btnLasso, btnRestore, btnZoom, btnUp;
    public ImageView btnBack, btnAuto, tbgImg, saveImageBtn;
    public RelativeLayout offsetSeekbarLay, upRelArrow, relAutoBtn, relEraseBtn, relRestoreBtn, relLassoBtn, mainRel, relDesc, relSeekContainer, insideCutLay, outsideCutLay, relColor, relAuto, relLasso, relDown, relBw, rvUp, relDownBtns;
    public boolean isAutoMode = true;
    public boolean importFailed = false;
    public Animation slideUpAnim, slideDownAnim, scaleAnim;
    /**
     * Mutable copy of the unpadded input. The brush preview draws it and the save path uses it as
     * the mask source, so it must outlive importedBitmap.
     */
    public Bitmap sourceCopy;
    public EditorView editorView;
    public ImageView brushPreviewView;
    /**
     * Screen height minus 120dp, the tallest area the padded image is scaled to fit.
     */
    public int maxHeight;
    ImageView btnUndo, btnRedo;
    public TextView txtUndo, txtRedo, txtAuto1, txtLasso1, txtErase1, txtRestore1, txtZoom1, autoTxt, lassoTxt, eraseTxt, restoreTxt, txtZoom, headerText, txtDesc;
    private LinearLayout layThresholdSeek, layOffsetSeek, layLassoCut;
    /**
     * Both arrays hold five views in the order auto, erase, restore, lasso, zoom. Only btnLays
     * gets click handling here.
     */
    private View[] layBtns = new View[5];
    private View[] btnLays = new View[5];
    private SeekBar offsetSeekbar, radiusSeekbar, thresholdSeekbar, offsetSeekbar1, offsetSeekbar2;
    private EraseOverlayView eraseOverlay;
    /**
     * Effect-type extra from the launching intent; the save path compares it against the
     * EffectExtras constants to choose which activity receives the result.
     */
    private String effectType;

    /**
     * Moves to the next background. The first branch that matches does three things: it shows the
     * background for the current index, changes the button icon to preview the one after it, and
     * decodes the shown background at full size into backgroundBitmap. For example, index 1 shows
     * tbg1, sets the icon to tbg2 and moves to 2, while index 6 shows tbg and wraps back to 1. The
     * ImageView is cleared before each new bitmap is set. An index outside 1 to 6 matches no
     * branch and leaves everything as it is.
     */
    private void cycleBackground() {
        if (bgIndex == 1) {
            bgIndex = 2;
            tbgImg.setImageBitmap(null);
            tbgImg.setImageBitmap(BitmapUtils.loadBackground(this, R.drawable.tbg1, screenWidth, maxHeight));
            btnBg.setImageResource(R.drawable.tbg2);
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg1);
        } else if (bgIndex == 2) {
            bgIndex = 3;
            tbgImg.setImageBitmap(null);
            tbgImg.setImageBitmap(BitmapUtils.loadBackground(this, R.drawable.tbg2, screenWidth, maxHeight));
            btnBg.setImageResource(R.drawable.tbg3);
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg2);
        } else if (bgIndex == 3) {
            bgIndex = 4;
            tbgImg.setImageBitmap(null);
            tbgImg.setImageBitmap(BitmapUtils.loadBackground(this, R.drawable.tbg3, screenWidth, maxHeight));
            btnBg.setImageResource(R.drawable.tbg4);
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg3);
        } else if (bgIndex == 4) {
            bgIndex = 5;
            tbgImg.setImageBitmap(null);
            tbgImg.setImageBitmap(BitmapUtils.loadBackground(this, R.drawable.tbg4, screenWidth, maxHeight));
            btnBg.setImageResource(R.drawable.tbg5);
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg4);
        } else if (bgIndex == 5) {
            bgIndex = 6;
            tbgImg.setImageBitmap(null);
            tbgImg.setImageBitmap(BitmapUtils.loadBackground(this, R.drawable.tbg5, screenWidth, maxHeight));
            btnBg.setImageResource(R.drawable.tbg);
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg5);
        } else if (bgIndex == 6) {
            bgIndex = 1;
            tbgImg.setImageBitmap(null);
            tbgImg.setImageBitmap(BitmapUtils.loadBackground(this, R.drawable.tbg, screenWidth, maxHeight));
            btnBg.setImageResource(R.drawable.tbg1);
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg);
        }
    }

    /**
     * Binds the layout views and registers this activity as the click listener for every tool,
     * undo/redo, background, brush and lasso-cut control. It also attaches the seekbar listeners,
     * which ignore changes while editorView is still null. Undo and redo start disabled until the
     * editor's undo listener turns them on.
     */
    private void findViews() {

        upRelArrow = (RelativeLayout) findViewById(R.id.up_rel_arrow);
        relAuto = (RelativeLayout) findViewById(R.id.rel_auto);
        relColor = (RelativeLayout) findViewById(R.id.rel_color);
        relBw = (RelativeLayout) findViewById(R.id.rel_bw);
        relLasso = (RelativeLayout) findViewById(R.id.rel_lasso);
        RelativeLayout relZoom = (RelativeLayout) findViewById(R.id.rel_zoom);
        relDesc = (RelativeLayout) findViewById(R.id.rel_desc);
        offsetSeekbarLay = (RelativeLayout) findViewById(R.id.offset_seekbar_lay);
        relSeekContainer = (RelativeLayout) findViewById(R.id.rel_seek_container);

        relAutoBtn = (RelativeLayout) findViewById(R.id.rel_auto_btn);
        relEraseBtn = (RelativeLayout) findViewById(R.id.rel_erase_btn);
        relRestoreBtn = (RelativeLayout) findViewById(R.id.rel_restore_btn);
        relLassoBtn = (RelativeLayout) findViewById(R.id.rel_lasso_btn);
        RelativeLayout relZoomBtn = (RelativeLayout) findViewById(R.id.rel_zoom_btn);

        headerText = (TextView) findViewById(R.id.headertext);
        txtDesc = (TextView) findViewById(R.id.txt_desc);

        mainRel = (RelativeLayout) findViewById(R.id.main_rel);

        layThresholdSeek = (LinearLayout) findViewById(R.id.lay_threshold_seek);

        layOffsetSeek = (LinearLayout) findViewById(R.id.lay_offset_seek);
        layLassoCut = (LinearLayout) findViewById(R.id.lay_lasso_cut);
        insideCutLay = (RelativeLayout) findViewById(R.id.inside_cut_lay);
        outsideCutLay = (RelativeLayout) findViewById(R.id.outside_cut_lay);

        btnUndo = (ImageView) findViewById(R.id.btn_undo);
        btnRedo = (ImageView) findViewById(R.id.btn_redo);

        btnUp = (ImageView) findViewById(R.id.btn_up);
        rvUp = (RelativeLayout) findViewById(R.id.rv_up);
        relDownBtns = (RelativeLayout) findViewById(R.id.rel_down_btns);
        relDown = (RelativeLayout) findViewById(R.id.rel_down);

        btnAuto = (ImageView) findViewById(R.id.btn_auto);
        btnErase = (ImageView) findViewById(R.id.btn_erase);
        btnRestore = (ImageView) findViewById(R.id.btn_restore);
        btnLasso = (ImageView) findViewById(R.id.btn_lasso);
        btnZoom = (ImageView) findViewById(R.id.btn_zoom);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        saveImageBtn = (ImageView) findViewById(R.id.save_image_btn);
        btnBg = (ImageView) findViewById(R.id.btn_bg);
        btnBrush = (ImageView) findViewById(R.id.btn_brush);
        tbgImg = (ImageView) findViewById(R.id.tbg_img);
        txtUndo = (TextView) findViewById(R.id.txt_undo);
        txtRedo = (TextView) findViewById(R.id.txt_redo);

        btnUp.setOnClickListener(this);
        relDown.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        btnRedo.setOnClickListener(this);
        btnUndo.setEnabled(false);
        btnRedo.setEnabled(false);
        saveImageBtn.setOnClickListener(this);
        btnBg.setOnClickListener(this);
        btnErase.setOnClickListener(this);
        btnAuto.setOnClickListener(this);
        btnLasso.setOnClickListener(this);
        btnRestore.setOnClickListener(this);
        btnZoom.setOnClickListener(this);
        btnBrush.setOnClickListener(this);
        relAutoBtn.setOnClickListener(this);
        relEraseBtn.setOnClickListener(this);
        relRestoreBtn.setOnClickListener(this);
        relLassoBtn.setOnClickListener(this);
        relZoomBtn.setOnClickListener(this);

        insideCutLay.setOnClickListener(this);
        outsideCutLay.setOnClickListener(this);

        layBtns[0] = findViewById(R.id.lay_auto_btn);
        layBtns[1] = findViewById(R.id.lay_erase_btn);
        layBtns[2] = findViewById(R.id.lay_restore_btn);
        layBtns[3] = findViewById(R.id.lay_lasso_btn);
        layBtns[4] = findViewById(R.id.lay_zoom_btn);

        btnLays[0] = findViewById(R.id.auto_btn_lay1);
        btnLays[1] = findViewById(R.id.erase_btn_lay1);
        btnLays[2] = findViewById(R.id.restore_btn_lay1);
        btnLays[3] = findViewById(R.id.lasso_btn_lay1);
        btnLays[4] = findViewById(R.id.zoom_btn_lay1);
        // The secondary tool buttons share onClick with the primary ones; onClick tells them apart
        // by id so that it can skip sliding the toolbar for them.
        for (View btnLay : btnLays)
            btnLay.setOnClickListener(this);

        offsetSeekbar = (SeekBar) findViewById(R.id.offset_seekbar);
        offsetSeekbar1 = (SeekBar) findViewById(R.id.offset_seekbar1);
        offsetSeekbar2 = (SeekBar) findViewById(R.id.offset_seekbar2);
        // The three offset seekbars all drive the same editor offset. Progress is shifted down by
        // 150, so progress 225 gives offset 75 and progress 0 gives -150.
        offsetSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editorView != null) {
                    editorView.setOffset(progress - 150);
                    editorView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        offsetSeekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editorView != null) {
                    editorView.setOffset(progress - 150);
                    editorView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        offsetSeekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editorView != null) {
                    editorView.setOffset(progress - 150);
                    editorView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        radiusSeekbar = (SeekBar) findViewById(R.id.radius_seekbar);
        radiusSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editorView != null) {
                    // Radius is progress plus 2, so the smallest brush radius is 2. The initEditor
                    // default of 18 gives radius 20.
                    editorView.setRadius(progress + 2);
                    editorView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        thresholdSeekbar = (SeekBar) findViewById(R.id.threshold_seekbar);
        // The threshold is applied only when the drag ends, so updateThreshold runs once per
        // gesture instead of on every progress step. The value is progress plus 10, so progress 20
        // gives threshold 30. Setting the progress in code does not apply it, because
        // onProgressChanged is empty.
        thresholdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (editorView != null) {
                    editorView.setThreshold(seekBar.getProgress() + 10);
                    editorView.updateThreshold();
                }
            }
        });


    }

    /**
     * Shows or hides the upper toolbar rvUp with the shared slide animations. Sliding up does
     * nothing if rvUp is already visible. Sliding down does nothing in auto mode or when rvUp is
     * not visible, so repeated calls do not restart an animation.
     */
    @SuppressLint("WrongConstant")
    private void slideToolbar(boolean up) {
        if (up) {
            if (rvUp.getVisibility() == View.VISIBLE)
                return;
            rvUp.setVisibility(View.VISIBLE);
            // The listener is set right after the animation starts, which works because the
            // animation begins on a later frame. Each call replaces the previous listener on this
            // shared Animation instance.
            rvUp.startAnimation(slideUpAnim);
            slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @SuppressLint("WrongConstant")
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the upper bar has finished sliding in, the lower button row is hidden;
                    // in auto mode the next guidance step starts.
                    relDownBtns.setVisibility(View.INVISIBLE);
                    if (isAutoMode) {
                        upRelArrow.setVisibility(View.GONE);
                        upRelArrow.clearAnimation();
                        relAuto.setVisibility(View.VISIBLE);
                        relAuto.startAnimation(scaleAnim);
                        btnAuto.setEnabled(true);
                        relAutoBtn.startAnimation(scaleAnim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            if (isAutoMode || rvUp.getVisibility() != View.VISIBLE)
                return;
            rvUp.startAnimation(slideDownAnim);

            slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The lower row becomes visible as the slide-down starts, and rvUp is set to
                    // GONE only at the end, so one of the two bars is always visible during the
                    // transition.
                    relDownBtns.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rvUp.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Builds two padded, screen-scaled copies of sourceCopy. The returned preview has a
     * translucent green rectangle, at alpha 80 out of 255, over exactly the image area and not the
     * border. The second copy has no tint and becomes the repeat-tiled brushShader. The bitmap
     * argument supplies only the pixel config, and the sizes come from imageWidth and imageHeight,
     * so importImage must have run first. The 42dp padding must match importImage so that the
     * preview lines up with the editor's padded bitmap.
     */
    public Bitmap buildBrushPreview(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        int pad = BitmapUtils.dpToPx(this, 42.0f);
        Bitmap preview = Bitmap.createBitmap(imageWidth + pad + pad, imageHeight + pad + pad, bitmap.getConfig());
        Canvas previewCanvas = new Canvas(preview);
        previewCanvas.drawColor(Color.TRANSPARENT);
        previewCanvas.drawBitmap(sourceCopy, pad, pad, null);
        previewCanvas.drawRect(pad, pad, imageWidth + pad, imageHeight + pad, paint);
        Bitmap restoreSource = Bitmap.createBitmap(imageWidth + pad + pad, imageHeight + pad + pad, bitmap.getConfig());
        Canvas restoreCanvas = new Canvas(restoreSource);
        restoreCanvas.drawColor(Color.TRANSPARENT);
        restoreCanvas.drawBitmap(sourceCopy, pad, pad, null);
        brushShader = new BitmapShader(BitmapUtils.resizeBitmap(restoreSource, screenWidth, maxHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return BitmapUtils.resizeBitmap(preview, screenWidth, maxHeight);
    }

    /**
     * Prepares the image on a worker thread behind a progress dialog that cannot be cancelled. The
     * outcome is reported only through importFailed, which the dismiss listener reads once the
     * dialog closes. That listener either shows an error and finishes, or resets EditorSharedState
     * and builds the editor on the UI thread.
     */
    public void importImage() {
        importFailed = false;
        final ProgressDialog progress = ProgressDialog.show(this, "", getResources().getString(R.string.importing_image), true);
        progress.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (importedBitmap == null) {
                        importFailed = true;
                    } else {
                        // The copy is taken before padding, so sourceCopy keeps the original
                        // pixels and size for the preview and the masking on save.
                        sourceCopy = importedBitmap.copy(importedBitmap.getConfig(), true);
                        int pad = BitmapUtils.dpToPx(StickerEraseActivity.this, 42.0f);
                        imageWidth = importedBitmap.getWidth();

                        imageHeight = importedBitmap.getHeight();
                        // Adds a transparent 42dp border on every side. For example, with a 2x
                        // density the border is 84px, so a 1000x800 image becomes 1168x968.
                        Bitmap padded = Bitmap.createBitmap(importedBitmap.getWidth() + pad + pad, importedBitmap.getHeight() + pad + pad, importedBitmap.getConfig());
                        Canvas canvas = new Canvas(padded);
                        canvas.drawColor(Color.TRANSPARENT);
                        canvas.drawBitmap(importedBitmap, pad, pad, null);
                        importedBitmap = padded;
                        // The padded image is rescaled when it is larger than the screen area in
                        // either dimension, or smaller in both. A bitmap that already touches one
                        // limit without going past the other is left as it is.
                        if (importedBitmap.getWidth() > screenWidth || importedBitmap.getHeight() > maxHeight) {
                            importedBitmap = BitmapUtils.resizeBitmap(importedBitmap, screenWidth, maxHeight);
                        } else if (importedBitmap.getWidth() < screenWidth && importedBitmap.getHeight() < maxHeight) {
                            importedBitmap = BitmapUtils.resizeBitmap(importedBitmap, screenWidth, maxHeight);
                        }
                    }
                    // Keeps the progress dialog up for at least a second, even when preparation is
                    // quick.
                    Thread.sleep(1000);

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    importFailed = true;
                    progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    importFailed = true;
                    progress.dismiss();
                }
                progress.dismiss();
            }
        }).start();

        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (importFailed) {
                    Toast.makeText(StickerEraseActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Clears the static editor state left over from any earlier session before the
                    // new editor is created.
                    EditorSharedState.primaryText = "";
                    EditorSharedState.secondaryText = "";
                    EditorSharedState.data = null;
                    initEditor();
                }
            }
        });
    }

    /**
     * Posts the change to the UI thread, so the editor's undo/redo callbacks can call this from
     * any thread. The icon, the enabled flag and the step count shown next to the button are
     * updated together.
     */
    public void updateUndoRedoButton(final TextView txtView, final int count, final ImageView imgView, final int img, final boolean enabled) {
        StickerEraseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgView.setImageResource(img);
                imgView.setEnabled(enabled);
                txtView.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Puts every tool icon back to its default resource and sets both rows of tool labels to
     * black. None of the icons or labels is then marked as the active tool.
     */
    public void resetToolColors() {
        btnAuto.setImageResource(R.drawable.ic_auto);
        btnLasso.setImageResource(R.drawable.ic_extract);
        btnErase.setImageResource(R.drawable.ic_manual);
        btnRestore.setImageResource(R.drawable.ic_restore);
        btnZoom.setImageResource(R.drawable.ic_zoom_edit);

        txtAuto1.setTextColor(getResources().getColor(R.color.colorBlack));
        txtLasso1.setTextColor(getResources().getColor(R.color.colorBlack));
        txtErase1.setTextColor(getResources().getColor(R.color.colorBlack));
        txtRestore1.setTextColor(getResources().getColor(R.color.colorBlack));
        txtZoom1.setTextColor(getResources().getColor(R.color.colorBlack));

        autoTxt.setTextColor(getResources().getColor(R.color.colorBlack));
        lassoTxt.setTextColor(getResources().getColor(R.color.colorBlack));
        eraseTxt.setTextColor(getResources().getColor(R.color.colorBlack));
        restoreTxt.setTextColor(getResources().getColor(R.color.colorBlack));
        txtZoom.setTextColor(getResources().getColor(R.color.colorBlack));
    }

    /**
     * Builds the editing surface from the prepared importedBitmap. It runs only from the import
     * dialog's dismiss listener after a successful import. It also sets the default offset, radius
     * and threshold positions; the offset and radius listeners pass their values straight to the
     * new editorView.
     */
    @SuppressLint("WrongConstant")
    public void initEditor() {
        editorView = new EditorView(this);
        brushPreviewView = new ImageView(this);
        editorView.setImageBitmap(importedBitmap);
        brushPreviewView.setImageBitmap(buildBrushPreview(importedBitmap));
        editorView.setTouchEnabled(false);
        // The editor starts with touch disabled and in mode 0, the same state the zoom tool sets,
        // so nothing is drawn until a tool is chosen.
        editorView.setMode(0);
        editorView.invalidate();
        // These positions decode as offset 225-150=75, radius 18+2=20 and threshold 20+10=30. The
        // threshold is not sent to the editor at this point, because its listener acts only when a
        // drag stops.
        offsetSeekbar.setProgress(150 + 75);
        radiusSeekbar.setProgress(2 + 16);
        thresholdSeekbar.setProgress(10 + 10);
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();

        // The overlay fills the parent and is added on top of its current children; the editor
        // draws onto it through setEraseOverlay.
        eraseOverlay = new EraseOverlayView(this);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        eraseOverlay.setLayoutParams(params2);
        parent.addView(eraseOverlay);

        editorView.setEraseOverlay(eraseOverlay);
        // Clears any earlier content and resets the zoom scale to 1. The preview is added before
        // the editor so that the editor draws above it; the preview stays hidden until the restore
        // tool shows it.
        mainRel.removeAllViews();
        mainRel.setScaleX(1.0f);
        mainRel.setScaleY(1.0f);
        mainRel.addView(brushPreviewView);
        mainRel.addView(editorView);
        // Re-applies the parent's own layout params, which asks for a new layout pass after the
        // children have changed.
        parent.setLayoutParams(params);
        editorView.invalidate();
        brushPreviewView.setVisibility(View.GONE);
        editorView.setUndoRedoListener(new EditorView.UndoRedoListener() {
            @Override
            public void onRedoStateChanged(boolean canRedo, final int count) {
                if (canRedo)
                    updateUndoRedoButton(txtRedo, count, btnRedo, R.drawable.ic_redo_new, canRedo);
                else
                    updateUndoRedoButton(txtRedo, count, btnRedo, R.drawable.ic_redo_new1, canRedo);
            }

            @Override
            public void onUndoStateChanged(boolean canUndo, final int count) {
                if (canUndo)
                    updateUndoRedoButton(txtUndo, count, btnUndo, R.drawable.ic_undo_new, canUndo);
                else
                    updateUndoRedoButton(txtUndo, count, btnUndo, R.drawable.ic_undo_new1, canUndo);
            }
        });
        // importedBitmap is recycled once both the editor and buildBrushPreview have read it, so
        // the bitmap can no longer be drawn. It is still not null, which is why onDestroy recycles
        // it again.
        importedBitmap.recycle();
        editorView.setActionListener(new EditorView.ActionListener() {
            @Override
            public void onAction(final int action) {
                StickerEraseActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void run() {
                        // Callbacks from the editor are moved to the UI thread before they touch
                        // views. Action 5 hides the offset seekbar row, which the lasso tool and
                        // the lasso cuts show again.
                        if (action == 5) {
                            offsetSeekbarLay.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onTouchStateChanged(final int action) {
                StickerEraseActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void run() {
                        // Touch state 0 hides the seekbar container and 1 shows it; any other
                        // value leaves it unchanged.
                        if (action == 0) {
                            relSeekContainer.setVisibility(View.GONE);
                        }
                        if (action == 1) {
                            relSeekContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }


    /**
     * Shows the control group for the chosen tool and sets the header text. selection is one of
     * the lay_*_btn ids, not the id of the clicked view. Erase and restore share offsetSeekbar,
     * auto uses offsetSeekbar1 and lasso uses offsetSeekbar2. Each seekbar is first set back to
     * the editor's current offset, so switching tools keeps one shared offset value. Only restore
     * shows the green brush preview. Every tool except zoom passes mainRel's current X scale to
     * the editor through applyScale.
     */
    @SuppressLint("WrongConstant")
    public void selectTool(int selection) {
        if (selection == R.id.lay_erase_btn) {
            offsetSeekbar.setProgress(editorView.getOffset() + 150);
            layOffsetSeek.setVisibility(View.VISIBLE);
            layThresholdSeek.setVisibility(View.GONE);
            layLassoCut.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.erase));
        }
        if (selection == R.id.lay_auto_btn) {
            offsetSeekbar1.setProgress(editorView.getOffset() + 150);
            layOffsetSeek.setVisibility(View.GONE);
            layThresholdSeek.setVisibility(View.VISIBLE);
            layLassoCut.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.auto));
        }
        if (selection == R.id.lay_lasso_btn) {
            offsetSeekbar2.setProgress(editorView.getOffset() + 150);
            layOffsetSeek.setVisibility(View.GONE);
            layThresholdSeek.setVisibility(View.GONE);
            layLassoCut.setVisibility(View.VISIBLE);
            headerText.setText(getResources().getString(R.string.lasso));
        }
        if (selection == R.id.lay_restore_btn) {
            offsetSeekbar.setProgress(editorView.getOffset() + 150);
            layOffsetSeek.setVisibility(View.VISIBLE);
            layThresholdSeek.setVisibility(View.GONE);
            layLassoCut.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.restore));
        }
        if (selection == R.id.lay_zoom_btn) {
            layOffsetSeek.setVisibility(View.GONE);
            layThresholdSeek.setVisibility(View.GONE);
            layLassoCut.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.zoom));
        }
        if (selection == R.id.lay_restore_btn) {
            brushPreviewView.setVisibility(View.VISIBLE);
        } else {
            brushPreviewView.setVisibility(View.GONE);
        }
        if(selection != R.id.lay_zoom_btn){
            editorView.applyScale(mainRel.getScaleX());
        }

    }


    /**
     * Asks the user to confirm before leaving, instead of closing at once. Only the yes button
     * finishes the activity, and the dialog cannot be dismissed any other way.
     */
    @Override
    public void onBackPressed() {
        Dialog dialog = new Dialog(StickerEraseActivity.this);
        dialog.setContentView(R.layout.dialog_unsaved_work);
        dialog.setCancelable(false);
        // Integer division comes first, so the width is rounded down to whole hundredths. A 1080px
        // screen gives 1080/100=10, times 90, which is 900px rather than 972px.
        dialog.getWindow().setLayout((ScreenUtils.getScreenWidth(StickerEraseActivity.this) / 100) * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Handles every click registered in findViews. Until the import has built editorView, every
     * button except back only shows a warning. After that, the id checks are separate if
     * statements rather than an else-if chain. Save always returns, and no other id matches more
     * than one branch.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        if (editorView == null && v.getId() != R.id.btn_back) {
            Toast.makeText(this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
        } else {
            // Switches between the circular and square brush shapes and shows the icon for the
            // shape that is now active.
            if (v.getId() == R.id.btn_brush) {
                if (editorView != null) {
                    if (editorView.isCircleBrush()) {
                        editorView.setCircleBrush(false);
                        editorView.invalidate();
                        btnBrush.setImageResource(R.drawable.ic_square);
                    } else {
                        editorView.setCircleBrush(true);
                        btnBrush.setImageResource(R.drawable.ic_circles);
                        editorView.invalidate();
                    }

                }
            }
            // Saving reverses the import geometry. The editor result is first scaled to the padded
            // original size, for example 1168x968 for a 1000x800 image with an 84px border. It is
            // then cropped at the border offset to 1000x800, scaled to exactly imageWidth x
            // imageHeight to absorb any rounding, and masked against sourceCopy.
            if (v.getId() == R.id.save_image_btn) {
                finalBitmap = editorView.getFinalBitmap();
                if (finalBitmap != null) {
                    try {
                        int pad = BitmapUtils.dpToPx(this, 42.0f);
                        Bitmap padded = BitmapUtils.resizeBitmap(finalBitmap, imageWidth + pad + pad, imageHeight + pad + pad);
                        finalBitmap = Bitmap.createBitmap(padded, pad, pad, padded.getWidth() - (pad * 2), padded.getHeight() - (pad * 2));
                        finalBitmap = Bitmap.createScaledBitmap(finalBitmap, imageWidth, imageHeight, true);
                        finalBitmap = BitmapUtils.maskBitmap(sourceCopy, finalBitmap);

                        // The result goes to the static field of the activity matching effectType.
                        // A type that matches none of them still returns RESULT_OK, but nothing
                        // receives the bitmap.
                        if (effectType.equalsIgnoreCase(EffectExtras.NEON)) {
                            NeonActivity.erasedBitmap = finalBitmap;
                        } else if (effectType.equalsIgnoreCase(EffectExtras.FRAMES)) {
                            FramesActivity.erasedBitmap = finalBitmap;
                        } else if (effectType.equalsIgnoreCase(EffectExtras.WINGS)) {
                            WingsActivity.erasedBitmap = finalBitmap;
                        } else if (effectType.equalsIgnoreCase(EffectExtras.DRIP)) {
                            DripEffectActivity.erasedBitmap = finalBitmap;
                        } else if (effectType.equalsIgnoreCase(EffectExtras.MOTION)) {
                            MotionEffectActivity.erasedBitmap = finalBitmap;
                        }
                        setResult(RESULT_OK);
                        finish();
                        return;
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        Toast.makeText(this, getResources().getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // When the editor has no result, the screen closes without setting a result.
                finish();
                return;
            }

            if (v.getId() == R.id.btn_back)
                onBackPressed();
            // Each tool can be started from three buttons: the toolbar icon, the large button and
            // the secondary lay1 button. Only the first two slide the upper toolbar away. Every
            // drawing tool turns on editor touch and removes mainRel's touch listener, so zoom
            // gestures stop reaching the container.
            if (v.getId() == R.id.btn_restore || v.getId() == R.id.rel_restore_btn || v.getId() == R.id.restore_btn_lay1) {
                selectTool(R.id.lay_restore_btn);
                resetToolColors();
                editorView.setTouchEnabled(true);
                mainRel.setOnTouchListener(null);
                editorView.setMode(4);
                editorView.invalidate();
                if (v.getId() != R.id.restore_btn_lay1)
                    slideToolbar(false);
                // These guidance steps run only when isAutoMode is true; onCreate sets it to
                // false.
                if (isAutoMode) {
                    relBw.setVisibility(View.GONE);
                    relBw.clearAnimation();
                    txtDesc.setText(getResources().getString(R.string.drag_bw));
                    relDesc.setVisibility(View.VISIBLE);
                    relDesc.startAnimation(scaleAnim);
                    relRestoreBtn.clearAnimation();
                }
            }
            if (v.getId() == R.id.btn_erase || v.getId() == R.id.rel_erase_btn || v.getId() == R.id.erase_btn_lay1) {
                selectTool(R.id.lay_erase_btn);
                resetToolColors();
                editorView.setTouchEnabled(true);
                mainRel.setOnTouchListener(null);
                editorView.setMode(1);
                editorView.invalidate();
                if (v.getId() != R.id.erase_btn_lay1)
                    slideToolbar(false);
                if (isAutoMode) {
                    relColor.setVisibility(View.GONE);
                    relColor.clearAnimation();
                    txtDesc.setText(getResources().getString(R.string.drag_color));
                    relDesc.setVisibility(View.VISIBLE);
                    relDesc.startAnimation(scaleAnim);
                    relEraseBtn.clearAnimation();
                }
            }
            // The lasso tool also shows the offset seekbar row again, which the editor's action 5
            // callback can hide.
            if (v.getId() == R.id.btn_lasso || v.getId() == R.id.rel_lasso_btn || v.getId() == R.id.lasso_btn_lay1) {
                offsetSeekbarLay.setVisibility(View.VISIBLE);
                selectTool(R.id.lay_lasso_btn);
                resetToolColors();
                editorView.setTouchEnabled(true);
                mainRel.setOnTouchListener(null);
                editorView.setMode(3);
                editorView.invalidate();
                if (v.getId() != R.id.lasso_btn_lay1)
                    slideToolbar(false);
                if (isAutoMode) {
                    relLasso.setVisibility(View.GONE);
                    relLasso.clearAnimation();
                    txtDesc.setText(getResources().getString(R.string.msg_draw_lasso));
                    relDesc.setVisibility(View.VISIBLE);
                    relDesc.startAnimation(scaleAnim);
                    relLassoBtn.clearAnimation();
                }
            }
            if (v.getId() == R.id.btn_auto || v.getId() == R.id.rel_auto_btn || v.getId() == R.id.auto_btn_lay1) {
                selectTool(R.id.lay_auto_btn);
                resetToolColors();
                editorView.setTouchEnabled(true);
                mainRel.setOnTouchListener(null);
                // Auto mode is set without the isAutoMode guidance block that the other drawing
                // tools have.
                editorView.setMode(2); //AUTO
                editorView.invalidate();
                if (v.getId() != R.id.auto_btn_lay1)
                    slideToolbar(false);
            }
            // Zoom works the other way round from the drawing tools: it turns off editor touch and
            // gives mainRel a ZoomTouchListener, so gestures move the container rather than edit
            // the image. The scale left by this tool is passed to the editor the next time a
            // drawing tool is selected.
            if (v.getId() == R.id.btn_zoom || v.getId() == R.id.rel_zoom_btn || v.getId() == R.id.zoom_btn_lay1) {
                editorView.setTouchEnabled(false);
                mainRel.setOnTouchListener(new ZoomTouchListener());
                selectTool(R.id.lay_zoom_btn);
                resetToolColors();
                editorView.setMode(0);
                editorView.invalidate();
                if (v.getId() != R.id.zoom_btn_lay1)
                    slideToolbar(false);
            }

            if (v.getId() == R.id.btn_up) {
                slideToolbar(true);
            }
            if (v.getId() == R.id.rel_down) {
                slideToolbar(false);
            }
            // The inside and outside cut buttons differ only in the flag sent to cutLasso. Both
            // also bring back the offset seekbar row and stop the hint animations on the two
            // buttons.
            if (v.getId() == R.id.inside_cut_lay) {
                offsetSeekbarLay.setVisibility(View.VISIBLE);
                editorView.cutLasso(true);
                insideCutLay.clearAnimation();
                outsideCutLay.clearAnimation();
            }

            if (v.getId() == R.id.outside_cut_lay) {
                offsetSeekbarLay.setVisibility(View.VISIBLE);
                editorView.cutLasso(false);
                insideCutLay.clearAnimation();
                outsideCutLay.clearAnimation();
            }
            if (v.getId() == R.id.btn_bg)
                cycleBackground();

            // Shows a short progress dialog. The worker thread posts undo to the UI thread,
            // because the editor is a view, then waits 500ms before dismissing. The dialog
            // therefore stays up for about half a second whatever the undo costs, and the counts
            // update through the undo/redo listener.
            if (v.getId() == R.id.btn_undo) {
                final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                progress.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StickerEraseActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editorView.undo();
                                }
                            });
                            Thread.sleep(500);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progress.dismiss();
                    }
                }).start();
            }
            // Works the same way as undo: redo is posted to the UI thread, and the dialog closes
            // after a fixed 500ms pause.
            if (v.getId() == R.id.btn_redo) {
                final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                progress.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StickerEraseActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editorView.redo();
                                }
                            });
                            Thread.sleep(500);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progress.dismiss();
                    }
                }).start();
            }
        }
    }


    /**
     * Sets up a full-screen layout, animations, views and the screen-based size limits, then waits
     * a second before loading the background and starting the import. editorView stays null until
     * then, so early clicks only show the warning.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser_option);

        // Installs the crash handler as the default handler for uncaught exceptions on every
        // thread in the process, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(StickerEraseActivity.this));
        effectType = getIntent().getStringExtra(EffectExtras.EFFECT_TYPE);

        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_down);
        scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_anim);

        findViews();

        txtAuto1 = (TextView) findViewById(R.id.txt_auto1);
        txtLasso1 = (TextView) findViewById(R.id.txt_lasso1);
        txtErase1 = (TextView) findViewById(R.id.txt_erase1);
        txtRestore1 = (TextView) findViewById(R.id.txt_restore1);
        txtZoom1 = (TextView) findViewById(R.id.txt_zoom1);

        autoTxt = (TextView) findViewById(R.id.auto_txt);
        lassoTxt = (TextView) findViewById(R.id.txt_lasso);
        eraseTxt = (TextView) findViewById(R.id.erase_txt);
        restoreTxt = (TextView) findViewById(R.id.restore_txt);
        txtZoom = (TextView) findViewById(R.id.zoom_txt);
        isAutoMode = false;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        // The image area is the screen height less 120dp. A 1920px screen at 2x density gives
        // 1920-240=1680.
        maxHeight = screenHeight - BitmapUtils.dpToPx(this, 120.0f);

        bgIndex = 1;
        // The one-second delay runs after the first layout pass. Both the shown background and
        // backgroundBitmap follow isAutoMode, which is false here, so the plain tbg background is
        // used, matching bgIndex 1.
        mainRel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAutoMode)
                    tbgImg.setImageBitmap(BitmapUtils.loadBackground(StickerEraseActivity.this, R.drawable.tbg3, screenWidth, maxHeight));
                else
                    tbgImg.setImageBitmap(BitmapUtils.loadBackground(StickerEraseActivity.this, R.drawable.tbg, screenWidth, maxHeight));
                if (isAutoMode)
                    backgroundBitmap = BitmapUtils.decodeResource(StickerEraseActivity.this, R.drawable.tbg3);
                else
                    backgroundBitmap = BitmapUtils.decodeResource(StickerEraseActivity.this, R.drawable.tbg);

                importImage();
            }
        }, 1000);

    }

    /**
     * Releases the static input bitmap and sets it to null, so a later launch without a new image
     * fails its import instead of reading a recycled bitmap. It also closes the editor's progress
     * dialog if it is showing. If the screen is destroyed before the editor exists, the
     * NullPointerException from editorView is caught.
     */
    @Override
    public void onDestroy() {
        if (importedBitmap != null) {
            importedBitmap.recycle();
            importedBitmap = null;
        }
        try {
            if (editorView.progressDialog != null && editorView.progressDialog.isShowing())
                editorView.progressDialog.dismiss();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


}
