/*
 * Loads one picture from the intent extras, shows it on a canvas view, and runs tools that each
 * get the current picture and may hand back a replacement. Fragment tools (frame, PIP, brush,
 * blur, effect, sticker eraser) open through showTool in one container, and their results pass
 * through applyResult, which swaps editedBitmap and closes the tool. The glitch and sticker tools
 * use panels on the activity instead. The picture and imageMatrix are shared by all of them: the
 * canvas draws through the matrix, and the sticker and eraser code maps back through it. Saving
 * writes the current picture and opens the share screen.
 */
package com.drarerix.face.camera.live.filter.selfie.view.decoration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.face.camera.live.filter.selfie.configs.cache.ShopActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.FilterFragment;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;
import com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator.SaveAndShareActivity;
import com.photo.frame.collageFunction.helper.Parameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.brush.BrushFragment;
import app.frame.overlay.FrameOverlayFragment;
import app.pip.PipFragment;
import bitmap.BitmapLoader;
import editor.EditorHost;
import fensazo.BlurEraserFragment;
import glitch.ui.GlitchAdapter;
import sticker.ui.StickerFragment;
import sweet.face.camera.live.filter.selfie.R;

/**
 * The photo editor most flows end in: the picture on a canvas and a toolbar of tools. A tool's
 * result replaces the edited picture; leaving a tool keeps it as it was.
 */
public class FrameEditorActivity extends AppCompatActivity implements FilterFragment.OnFilterActionListener,
        GlitchAdapter.GlitchProvider, OnItemActionListener {

    /** Maps the edited picture onto the canvas view. */
    public Matrix imageMatrix = new Matrix();

    /**
     * The current picture, which every tool receives as its source. It is replaced only through
     * setEditedBitmap, which ignores null, or by an applied glitch, so it is never null once
     * onCreate passes its load check.
     */
    Bitmap editedBitmap;
    /**
     * A glitch being tried. While it is non-null the canvas draws it instead of editedBitmap. It
     * is cleared whenever the glitch panel closes, and it becomes the picture only on Done.
     */
    private Bitmap glitchPreview;
    private EditCanvasView canvasView;
    private FrameLayout stickerContainer;
    private View toolContainer;
    private View toolbar;
    private View glitchPanel;
    private View stickerPanel;
    /**
     * The fragment tool in the tool container, or null. onBackPressed uses it to decide that Back
     * closes a tool rather than the activity.
     */
    private Fragment currentTool;
    /**
     * Set only while the frame tool is open, so requested frames and shop results can reach it;
     * closeTool clears it.
     */
    private FrameOverlayFragment frameFragment;
    /**
     * Set only while the effect tool is open; myClickHandler and Back forward to it only then.
     */
    private FilterFragment filterFragment;
    private GlitchAdapter glitchAdapter;
    /**
     * Asset names under glitch with a trailing .png stripped. The list is refilled each time the
     * glitch panel opens, and the adapter reads the count and the names from here.
     */
    private String[] glitchNames = new String[0];
    /**
     * The sticker layer the eraser works on: the last layer added or put into edit mode, or null
     * when there is none.
     */
    private StickerView editedSticker;
    /**
     * Decoded once, when the first sticker is added, and shared by every sticker view.
     */
    private Bitmap deleteIcon;
    private Bitmap zoomIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ractivity_frame_editor);
        // Missing extras become an empty bundle, so every lookup below falls back to its default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        editedBitmap = loadImage(extras);
        // A picture that cannot be read ends the activity before any view touches editedBitmap.
        if (editedBitmap == null) {
            Toast.makeText(this, R.string.frame_editor_load_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Added at index 0, so it sits beneath any children the layout already puts in that frame.
        canvasView = new EditCanvasView(this);
        ((FrameLayout) findViewById(R.id.editor_canvas)).addView(canvasView, 0,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        stickerContainer = findViewById(R.id.sticker_container);
        toolContainer = findViewById(R.id.editor_tool_container);
        toolbar = findViewById(R.id.editor_toolbar);
        glitchPanel = findViewById(R.id.glitch_panel);
        stickerPanel = findViewById(R.id.sticker_panel);

        // Each hide flag removes only the button; openRequestedTool checks hideFrame again, so an
        // incoming request cannot open the frame tool either.
        hideTool(R.id.btn_tool_frame, extras.getBoolean("hideFrame", false));
        hideTool(R.id.btn_tool_blur, extras.getBoolean("hideBlur", false));
        hideTool(R.id.btn_tool_effect, extras.getBoolean("hideEffect", false));
        hideTool(R.id.btn_tool_glitch, extras.getBoolean("hideGlitch", false));

        findViewById(R.id.btn_editor_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_editor_save).setOnClickListener(v -> saveImage());
        findViewById(R.id.btn_tool_frame).setOnClickListener(v -> openFrameTool());
        findViewById(R.id.btn_tool_pip).setOnClickListener(v -> openPipTool());
        findViewById(R.id.btn_tool_brush).setOnClickListener(v -> openBrushTool());
        findViewById(R.id.btn_tool_effect).setOnClickListener(v -> openEffectTool());
        findViewById(R.id.btn_tool_glitch).setOnClickListener(v -> openGlitchTool());
        findViewById(R.id.btn_tool_blur).setOnClickListener(v -> openBlurTool());
        findViewById(R.id.btn_tool_sticker).setOnClickListener(v -> openStickerTool("sticker"));
        findViewById(R.id.btn_glitch_done).setOnClickListener(v -> closeGlitchTool(true));
        findViewById(R.id.btn_glitch_cancel).setOnClickListener(v -> closeGlitchTool(false));
        findViewById(R.id.btn_sticker_done).setOnClickListener(v -> closeStickerTool(true));
        findViewById(R.id.btn_sticker_eraser).setOnClickListener(v -> openStickerEraser());

        // Posted, so the tool's views exist before its item is chosen.
        new Handler().post(() -> openRequestedTool(extras, extras.getBoolean("hideFrame", false)));
    }

    private void hideTool(int id, boolean hide) {
        findViewById(id).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * A shop frame opens the frame tool on that frame, a shop or named sticker pack opens the
     * sticker tool on that pack, and a given frame type opens the frame tool at selectedFrameRes.
     */
    private void openRequestedTool(Bundle extras, boolean hideFrame) {
        boolean shop = extras.getBoolean("shop", false);
        String type = extras.getString("typeItem");
        String pack = extras.getString("package");
        // In shop mode with typeItem "sticker", the package names the pack; otherwise
        // selectedSticker is used.
        String sticker = shop && "sticker".equalsIgnoreCase(type) ? pack : extras.getString("selectedSticker");
        // The branches are checked in order, so a shop frame wins over a sticker and a sticker
        // wins over selectedFrameType. Example: shop true, typeItem "frame" and hideFrame false
        // open the frame tool on the frame named by package.
        if (shop && "frame".equalsIgnoreCase(type) && !hideFrame) {
            openFrameTool();
            // openFrameTool has just set frameFragment, and showTool has attached it
            // synchronously.
            frameFragment.selectFrameByName(pack);
        } else if (sticker != null && !sticker.equals("sticker") && !sticker.equals("_default_overlay")) {
            openStickerTool(sticker);
        } else if (extras.getInt("selectedFrameType", -1) >= 0 && !hideFrame) {
            openFrameTool();
            // selectedFrameType only gates this branch and its value is not passed on;
            // selectedFrameRes is used, defaulting to 0.
            frameFragment.selectFrameAt(extras.getInt("selectedFrameRes", 0));
        }
    }

    // ---------------------------------------------------------------- loading

    /**
     * fromFrame -3: the cut saved in "tmp191119", over the shop background when one is named.
     * fromFrame -2: the cut at selectedImagePath over the picked background. Otherwise the photo,
     * turned by orientationImage. Every image is limited to MAX_SIZE on its longest side.
     */
    private Bitmap loadImage(Bundle extras) {
        // By default the longest side is limited to 1500 pixels.
        int maxSize = extras.getInt("MAX_SIZE", 1500);
        int fromFrame = extras.getInt("fromFrame", 0);
        // For -3 the cut comes from app-private file storage through getFileStreamPath and is
        // always read as a file path.
        if (fromFrame == -3) {
            Bitmap cut = decode(getFileStreamPath("tmp191119").getAbsolutePath(), maxSize, true);
            Bitmap background = null;
            if (extras.getBoolean("shop", false) && "background".equalsIgnoreCase(extras.getString("typeItem"))) {
                // The first PNG, JPEG or WebP file found under files/bg/<package>. If none is
                // found, the cut is returned alone.
                background = decode(firstImage(new File(getFilesDir(), "bg/" + extras.getString("package"))), maxSize, true);
            }
            // If the cut is null but a background loads, placeOver returns the background alone;
            // if both are null, onCreate ends the activity.
            return background == null ? cut : placeOver(cut, background);
        }
        boolean fromFile = extras.getBoolean("fromFile", false);
        // fromFile true forces a file read even when the path contains "://".
        Bitmap image = decode(extras.getString("selectedImagePath"), maxSize, fromFile);
        // The -2 result is not rotated; only the plain photo goes through orientationImage.
        if (fromFrame == -2) {
            Bitmap background = decode(extras.getString("background"), maxSize, fromFile);
            return background == null ? image : placeOver(image, background);
        }
        return rotate(image, extras.getInt("orientationImage", 0));
    }

    private static String firstImage(File dir) {
        // listFiles returns null for a missing directory. The files are not sorted here, so
        // "first" means first in listing order.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // The extension match ignores case: BG.JPG and a.jpeg match, a.gif does not.
                if (f.isFile() && f.getName().matches("(?i).*\\.(png|jpe?g|webp)$")) {
                    return f.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * A path is a file path, unless it is not marked fromFile and carries a scheme
     * (content:// or file://, as "edit more" sends it).
     */
    private Bitmap decode(String path, int maxSize, boolean fromFile) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        boolean isUri = !fromFile && path.contains("://");
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            read(path, isUri, options);
            options.inSampleSize = 1;
            // The sample size doubles while halving once more would still leave the longest side
            // at or above maxSize. Example: 4000 px with maxSize 1500: 4000/2 = 2000 ≥ 1500 gives
            // 2, then 4000/4 = 1000 stops, so the decode is about 2000 px. If the bounds could not
            // be read, the widths are negative and the loop does not run.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = read(path, isUri, options);
            if (bitmap == null) {
                return null;
            }
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Sampling can still leave the picture above maxSize (2000 px in the example), so an
            // exact scale follows: 1500/2000 = 0.75. Math.max keeps each side at least 1 px.
            if (longest > maxSize) {
                float scale = (float) maxSize / longest;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            // The result is a mutable ARGB_8888 copy, so later canvas drawing can write into it.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private Bitmap read(String path, boolean isUri, BitmapFactory.Options options) throws IOException {
        if (!isUri) {
            return BitmapFactory.decodeFile(path, options);
        }
        // A new stream is opened for each of the two decode passes and closed after each one.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** orientationImage holds an EXIF code (6, 3, 8) or degrees. */
    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        // EXIF codes 6, 3 and 8 map to 90, 180 and 270. Any other multiple of 90 is taken as
        // degrees and anything else as 0. Example: 90 stays 90, 45 becomes 0, and 360 is returned
        // unrotated below.
        int degrees = orientation == 6 ? 90 : orientation == 3 ? 180 : orientation == 8 ? 270
                : orientation % 90 == 0 ? orientation : 0;
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** The cut, fitted and centred on the background. */
    private static Bitmap placeOver(Bitmap cut, Bitmap background) {
        // The drawing goes into a copy, so the decoded background itself is left untouched.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (cut != null) {
            Matrix m = new Matrix();
            // CENTER keeps the cut's aspect ratio. Example: a 1000x500 cut on an 800x800
            // background scales by 0.8 to 800x400 and is placed 200 px down.
            m.setRectToRect(new RectF(0, 0, cut.getWidth(), cut.getHeight()),
                    new RectF(0, 0, result.getWidth(), result.getHeight()), Matrix.ScaleToFit.CENTER);
            new Canvas(result).drawBitmap(cut, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    // ---------------------------------------------------------------- canvas

    private void setEditedBitmap(Bitmap bitmap) {
        // A tool that returns null leaves the picture as it was.
        if (bitmap == null) {
            return;
        }
        editedBitmap = bitmap;
        // The view is refitted because the new picture can differ in size from the old one.
        canvasView.fitImage();
        canvasView.invalidate();
    }

    /**
     * Shows the edited picture (or the glitch being tried) centred and fitted through imageMatrix.
     */
    public class EditCanvasView extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        public EditCanvasView(Context context) {
            super(context);
        }

        void fitImage() {
            // This is skipped before layout, while the size is zero; onSizeChanged fits the
            // picture once the view is measured.
            if (getWidth() > 0 && getHeight() > 0) {
                imageMatrix.setRectToRect(new RectF(0, 0, editedBitmap.getWidth(), editedBitmap.getHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fitImage();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.DKGRAY);
            canvas.drawBitmap(glitchPreview != null ? glitchPreview : editedBitmap, imageMatrix, paint);
        }
    }

    // ---------------------------------------------------------------- fragment tools

    private void showTool(Fragment tool) {
        // commitNow attaches the fragment before showTool returns, so callers can work with it
        // right away.
        currentTool = tool;
        toolContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.editor_tool_container, tool).commitNow();
    }

    private void closeTool() {
        // A fragment tagged fragmentBlur, if present, is removed in the same transaction as the
        // tool.
        Fragment blurPanel = getSupportFragmentManager().findFragmentByTag("fragmentBlur");
        if (currentTool != null) {
            androidx.fragment.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction().remove(currentTool);
            if (blurPanel != null) {
                t.remove(blurPanel);
            }
            // commitAllowingStateLoss permits the removal even after the activity's state has been
            // saved, where commit would throw.
            t.commitAllowingStateLoss();
        }
        // These fields are cleared even when no tool was shown, so the activity always ends up
        // with no tool open.
        currentTool = null;
        frameFragment = null;
        filterFragment = null;
        toolContainer.setVisibility(View.GONE);
    }

    /**
     * This is the success path shared by the fragment tools. The returned picture replaces
     * editedBitmap unless it is null, and the tool closes in either case.
     */
    private void applyResult(Bitmap bitmap) {
        setEditedBitmap(bitmap);
        closeTool();
    }

    private void openFrameTool() {
        frameFragment = new FrameOverlayFragment();
        // The tool receives the current picture; only onResultReady changes it.
        frameFragment.setSourceBitmap(editedBitmap);
        frameFragment.setListener(new FrameOverlayFragment.FrameListener() {
            @Override
            public void onClosed(boolean hasChanges) {
                // hasChanges is not used; closing without a result never changes the picture.
                closeTool();
            }

            @Override
            public void onResultReady(Bitmap bitmap) {
                applyResult(bitmap);
            }
        });
        showTool(frameFragment);
    }

    /**
     * Opens the material shop on the given kind (2312: frames); its pick comes back to
     * onActivityResult under the same code.
     */
    public void openStickerShop(int kind) {
        Intent intent = new Intent(this, ShopActivity.class);
        // The request code is also sent as an extra, so the shop gets the kind it was opened for.
        intent.putExtra("is_frame_shop", kind == 2312);
        intent.putExtra("request", kind);
        startActivityForResult(intent, kind);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only frame picks made while the frame tool is open are handled; with the tool closed,
        // the result is dropped.
        if (requestCode == 2312 && resultCode == RESULT_OK && data != null && frameFragment != null) {
            String name = data.getStringExtra("is_use_sticker");
            // The frames are reloaded before selecting, so a frame just obtained in the shop is in
            // the list.
            frameFragment.reloadFrames();
            if (name != null && !name.isEmpty()) {
                frameFragment.selectFrameByName(name);
            }
        }
    }

    private void openPipTool() {
        PipFragment pip = new PipFragment();
        pip.setSourceBitmap(editedBitmap);
        pip.setCallback(new EditorHost.Callback() {
            @Override
            public void onSave(Bitmap bitmap) {
                applyResult(bitmap);
            }

            @Override
            public void onDismiss(boolean hasChanges) {
                closeTool();
            }
        });
        showTool(pip);
    }

    private void openBrushTool() {
        BrushFragment brush = BrushFragment.newInstance();
        brush.setBitmap(editedBitmap);
        brush.setCallback(new BrushFragment.Callback() {
            @Override
            public void onSave(Bitmap bitmap) {
                applyResult(bitmap);
            }

            @Override
            public void onBack() {
                closeTool();
            }
        });
        showTool(brush);
    }

    private void openBlurTool() {
        BlurEraserFragment blur = BlurEraserFragment.newInstance("blur");
        blur.setSourceBitmap(editedBitmap);
        blur.setCallback(new BlurEraserFragment.SaveCallback() {
            @Override
            public void saveBitmap(Bitmap bm) {
                applyResult(bm);
            }

            @Override
            public void close(boolean close) {
                closeTool();
            }
        });
        showTool(blur);
    }

    /**
     * The effect tool starts from a fresh Parameter, since its result replaces the picture. Its
     * beauty list is filled once the tool has added its effect panel.
     */
    private void openEffectTool() {
        filterFragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putParcelable(getString(R.string.effect_parameter_bundle_name), new Parameter());
        filterFragment.setArguments(args);
        filterFragment.setOriginalBitmap(editedBitmap);
        filterFragment.setFilterListener(this);
        showTool(filterFragment);
        // The fragment is captured in a final local because closeTool can clear the field before
        // the posted task runs.
        final FilterFragment tool = filterFragment;
        new Handler().post(() -> tool.updateBitmap(editedBitmap, null));
    }

    /** The effect tool's buttons name this handler in their layouts. */
    public void myClickHandler(View view) {
        if (filterFragment != null) {
            filterFragment.myClickHandler(view);
        }
    }

    @Override
    public void onApply(Bitmap bitmap, Parameter parameter) {
        // The returned Parameter is not kept; the picture alone carries the effect.
        applyResult(bitmap);
    }

    @Override
    public void onCancel() {
        closeTool();
    }

    /**
     * Index changes need no handling here.
     */
    @Override
    public void onIndexChanged(int index) {
    }

    // ---------------------------------------------------------------- glitch

    private void openGlitchTool() {
        try {
            // Every file under assets/glitch becomes a preset. Only a trailing .png is stripped,
            // and loadPreview adds it back to find the file.
            String[] files = getAssets().list("glitch");
            glitchNames = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                glitchNames[i] = files[i].replaceFirst("\\.png$", "");
            }
        } catch (IOException e) {
            // A folder that cannot be listed leaves an empty preset list.
            glitchNames = new String[0];
        }
        // A new adapter is made on each open; it reads the count and the names back through the
        // GlitchProvider methods below.
        glitchAdapter = new GlitchAdapter(this);
        RecyclerView list = findViewById(R.id.rcv_glitch);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(glitchAdapter);
        toolbar.setVisibility(View.GONE);
        glitchPanel.setVisibility(View.VISIBLE);
    }

    private void closeGlitchTool(boolean apply) {
        // Done with no preset tried leaves the picture unchanged. The preview is kept without
        // refitting because it is a copy of editedBitmap and has the same size.
        if (apply && glitchPreview != null) {
            editedBitmap = glitchPreview;
        }
        glitchPreview = null;
        glitchPanel.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        canvasView.invalidate();
    }

    @Override
    public Bitmap loadPreview(String filename) {
        // Presets are read fresh from assets on each call; a missing file gives null.
        try (InputStream in = getAssets().open("glitch/" + filename + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int getCount() {
        return glitchNames.length;
    }

    @Override
    public String getItemName(int position) {
        return glitchNames[position];
    }

    /**
     * Tries the preset on the picture: its stripes are screened over the picture, shifted a
     * little to the side.
     */
    @Override
    public void onItemSelected(int position) {
        // The item is marked as selected even when its preset fails to load.
        glitchAdapter.setSelectedPosition(position);
        Bitmap preset = loadPreview(glitchNames[position]);
        if (preset == null) {
            return;
        }
        // Each try starts again from editedBitmap, so presets do not stack on one another.
        Bitmap result = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // Example: a 1200 px wide picture gets a 30 px shift.
        float shift = result.getWidth() / 40f;
        canvas.drawBitmap(editedBitmap, shift, 0, paint);
        // The preset is stretched over the whole picture, whatever its own size.
        canvas.drawBitmap(preset, null, new RectF(0, 0, result.getWidth(), result.getHeight()), paint);
        glitchPreview = result;
        canvasView.invalidate();
    }

    // ---------------------------------------------------------------- stickers

    private void openStickerTool(String selectedSticker) {
        Bundle args = new Bundle();
        args.putString("selectedSticker", selectedSticker);
        // The sticker panel takes the toolbar's place until closeStickerTool swaps them back.
        toolbar.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.sticker_fragment_container, StickerFragment.newInstance(args, false), "myStickerFragmentTag")
                .commitNow();
    }

    /** Done draws the sticker layers into the picture; Back drops them. */
    private void closeStickerTool(boolean apply) {
        // Each layer is deselected first, so the layers are drawn in their unselected state.
        if (apply && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                ((StickerView) stickerContainer.getChildAt(i)).setViewSelected(false);
            }
            Bitmap result = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            // Stickers are placed in view coordinates, and the inverse of imageMatrix maps them
            // into picture pixels. Example: a picture fitted at scale 0.5 with a 100 px left
            // offset puts a sticker at view x 300 at picture x 400.
            Matrix inverse = new Matrix();
            imageMatrix.invert(inverse);
            canvas.concat(inverse);
            stickerContainer.draw(canvas);
            setEditedBitmap(result);
        }
        // The layers are removed on both Done and Back, so nothing stays over the canvas.
        stickerContainer.removeAllViews();
        editedSticker = null;
        Fragment list = getSupportFragmentManager().findFragmentByTag("myStickerFragmentTag");
        if (list != null) {
            getSupportFragmentManager().beginTransaction().remove(list).commitAllowingStateLoss();
        }
        stickerPanel.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

    /** A sticker picked in the sticker list goes onto the canvas as a new layer, selected. */
    @Override
    public void onItemClick(StickerItem item, int position) {
        Bitmap sticker = null;
        // Kind 2 items are decoded from their file name on disk; every other kind is read from the
        // assets path in imageUrl.
        if (item.getKind() == 2) {
            sticker = BitmapFactory.decodeFile(item.getFileName());
        } else {
            try (InputStream in = getAssets().open(item.getImageUrl())) {
                sticker = BitmapFactory.decodeStream(in);
            } catch (IOException ignored) {
            }
        }
        // A sticker that cannot be decoded is skipped without a message.
        if (sticker == null) {
            return;
        }
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ric_delete);
            zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ric_zoom);
        }
        StickerView view = new StickerView(this, sticker, null, deleteIcon, zoomIcon, item.getImageUrl(), item.getFileName());
        view.setStickerViewEditModeListener(new StickerView.DecorateListener() {
            @Override
            public void onEditModeStarted(StickerView v) {
                // Entering edit mode makes this layer the eraser's target.
                editedSticker = v;
            }

            @Override
            public void onDuplicate(Bitmap bitmap, Matrix matrix) {
            }

            @Override
            public void onEditModeFinished(StickerView v) {
                // The target is cleared only if it is this layer, so finishing another layer
                // leaves it in place.
                if (editedSticker == v) {
                    editedSticker = null;
                }
            }

            @Override
            public void onStickerDeleted(StickerView v) {
                // Deleting a layer is handled like finishing its edit mode.
                onEditModeFinished(v);
            }
        });
        Matrix m = new Matrix();
        // Example: a 900x1200 container gives a size of 300; a 600x400 sticker scales by 0.5 to
        // 300x200 and is centred at (300, 500).
        float size = Math.min(stickerContainer.getWidth(), stickerContainer.getHeight()) / 3f;
        // Before layout the container has no size, so size is 0 and the sticker keeps its own
        // size.
        float scale = size > 0 ? size / Math.max(sticker.getWidth(), sticker.getHeight()) : 1f;
        m.postScale(scale, scale);
        m.postTranslate((stickerContainer.getWidth() - sticker.getWidth() * scale) / 2f,
                (stickerContainer.getHeight() - sticker.getHeight() * scale) / 2f);
        view.setCanvasMatrix(m);
        stickerContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Every layer, the new one included, is deselected, and then only the new one is selected.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            ((StickerView) stickerContainer.getChildAt(i)).setViewSelected(false);
        }
        view.setViewSelected(true);
        editedSticker = view;
    }

    @Override
    public void onItemLongClick(StickerItem item, int position) {
    }

    /** Erases parts of the selected sticker; the erased sticker replaces it on its layer. */
    private void openStickerEraser() {
        if (editedSticker == null) {
            Toast.makeText(this, R.string.frame_editor_pick_sticker, Toast.LENGTH_SHORT).show();
            return;
        }
        final StickerView sticker = editedSticker;
        // The picture's top-left corner in view coordinates, passed to the eraser as its offset.
        float[] origin = {0, 0};
        imageMatrix.mapPoints(origin);
        BlurEraserFragment eraser = BlurEraserFragment.newInstance("eraser_sticker");
        eraser.setSourceBitmap(editedBitmap);
        eraser.setStickerView(sticker);
        eraser.setOffset(origin[0], origin[1]);
        eraser.setCallback(new BlurEraserFragment.SaveCallback() {
            @Override
            public void saveBitmap(Bitmap bm) {
                // The erased bitmap becomes the sticker's source and the view is refreshed; the
                // picture itself is not changed.
                sticker.setStickerSource(bm);
                sticker.refreshState();
                closeTool();
            }

            @Override
            public void close(boolean close) {
                closeTool();
            }
        });
        showTool(eraser);
    }

    // ---------------------------------------------------------------- save and back

    /**
     * Writes the picture (stickers included) to a PNG and opens the share screen on it; "edit
     * more" there comes back here through MainActivity (fromAct 1).
     */
    private void saveImage() {
        // Open sticker layers are drawn in first, so the saved file includes them.
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            closeStickerTool(true);
        }
        Uri saved = BitmapLoader.saveBitmap(this, editedBitmap,
                System.currentTimeMillis() + ".png", getString(R.string.directory), true);
        // If saving fails, the editor stays open and shows a message.
        if (saved == null) {
            Toast.makeText(this, R.string.frame_editor_save_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // RESULT_OK is set for the caller, but this activity is not finished here.
        setResult(RESULT_OK);
        Intent intent = new Intent(this, SaveAndShareActivity.class);
        intent.putExtra("KEY_CHOOSE", saved.toString());
        intent.putExtra("fromAct", 1);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes the first open item in this order: a fragment tool, the glitch panel
        // (dropping any preview), the sticker panel (dropping its layers), and only then the
        // activity.
        if (currentTool != null) {
            if (filterFragment != null) {
                // The effect tool is dismissed first; closeTool then runs only if currentTool is
                // still set after that call.
                filterFragment.dismiss();
            }
            if (currentTool != null) {
                closeTool();
            }
        } else if (glitchPanel.getVisibility() == View.VISIBLE) {
            closeGlitchTool(false);
        } else if (stickerPanel.getVisibility() == View.VISIBLE) {
            closeStickerTool(false);
        } else {
            super.onBackPressed();
        }
    }
}
