package com.drarerix.face.camera.live.filter.selfie.properties;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator.SaveAndShareActivity;
import com.drarerix.face.camera.live.filter.selfie.properties.tabs.BrushView;

import java.io.File;

import bitmap.BitmapLoader;
import sweet.face.camera.live.filter.selfie.R;

import utils.AppUtils;

/**
 * Beauty screen for the photo at "path", turned upright by "orientationImage". Without "HairColor"
 * it slims the body: the photo is squeezed towards a vertical centre line (moved by touching the
 * photo) with a strength slider, keeping its size. With "HairColor" the user brushes a colour from
 * the colour list onto the hair (BrushView's blend mode). Save writes a PNG and opens the share
 * screen.
 */
public class SlimBodyActivity extends AppCompatActivity {
    private static final int MODE_BLEND = 3;

    private Bitmap source;
    private Bitmap result;
    private ImageView imageView;
    private BrushView brushView;
    private float strength;
    private int centerX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ractivity_slim_body);
        source = loadPhoto(getIntent().getStringExtra("path"), AppUtils.toDegrees(getIntent().getIntExtra("orientationImage", 0)));
        if (source == null) {
            finish();
            return;
        }
        FrameLayout canvas = findViewById(R.id.fml_slim_canvas);
        findViewById(R.id.btn_slim_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_slim_save).setOnClickListener(v -> save());
        if (getIntent().getBooleanExtra("HairColor", false)) {
            findViewById(R.id.seek_slim_strength).setVisibility(View.GONE);
            brushView = new BrushView(this, source);
            // BrushView keeps this matrix, so fitting the photo to the canvas after layout is
            // enough.
            Matrix fit = new Matrix();
            brushView.setMatrix(fit);
            canvas.post(() -> {
                fit.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                        new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), Matrix.ScaleToFit.CENTER);
                brushView.invalidate();
            });
            brushView.setMode(MODE_BLEND);
            brushView.setStrokeWidthSolid(Math.max(source.getWidth(), source.getHeight()) / 20);
            canvas.addView(brushView);
            addColorButtons(findViewById(R.id.ll_hair_colors));
        } else {
            findViewById(R.id.hsv_hair_colors).setVisibility(View.GONE);
            imageView = new ImageView(this);
            canvas.addView(imageView);
            imageView.setOnTouchListener(this::moveCenterLine);
            centerX = source.getWidth() / 2;
            ((SeekBar) findViewById(R.id.seek_slim_strength)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 0..100 maps to 0..0.5, the most the warp allows while staying monotonic.
                    strength = progress / 200f;
                    applySlim();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            applySlim();
        }
    }

    /**
     * Decoded within the editors' size limit and turned upright.
     */
    private Bitmap loadPhoto(String path, int degrees) {
        return path == null ? null : BitmapLoader.loadBitmap(this, Uri.fromFile(new File(path)), degrees,
                AppUtils.getMaxImageSize(this, 1, 1500.0F));
    }

    private void addColorButtons(LinearLayout colors) {
        for (String value : getResources().getStringArray(R.array.list_colors)) {
            int color = Color.parseColor(value);
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> brushView.setColor(color));
            int size = getResources().getDimensionPixelSize(R.dimen.thumb_hair_color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(4, 4, 4, 4);
            colors.addView(swatch, params);
        }
        brushView.setColor(Color.parseColor(getResources().getStringArray(R.array.list_colors)[2]));
    }

    private boolean moveCenterLine(View view, MotionEvent event) {
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        centerX = Math.max(0, Math.min(source.getWidth() - 1, (int) point[0]));
        applySlim();
        return true;
    }

    /**
     * Within a band of a third of the width on each side of the centre line, output column x reads
     * source column cx + (x - cx)(1 + s(1 - t^2)), t = (x - cx) / band: the middle is squeezed by
     * 1 + s and the band's edges are stretched to fill, so the outside and the size stay as they
     * are.
     */
    private void applySlim() {
        int width = source.getWidth();
        int height = source.getHeight();
        float band = width / 3f;
        int[] sourceColumn = new int[width];
        for (int x = 0; x < width; x++) {
            float t = (x - centerX) / band;
            float mapped = Math.abs(t) >= 1 ? x : centerX + (x - centerX) * (1 + strength * (1 - t * t));
            sourceColumn[x] = Math.max(0, Math.min(width - 1, Math.round(mapped)));
        }
        int[] row = new int[width];
        int[] warped = new int[width];
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            source.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                warped[x] = row[sourceColumn[x]];
            }
            result.setPixels(warped, 0, width, 0, y, width, 1);
        }
        imageView.setImageBitmap(result);
    }

    private void save() {
        Bitmap bitmap = brushView != null ? brushView.getSourceBitmap() : result;
        Uri saved = BitmapLoader.saveBitmap(this, bitmap,
                System.currentTimeMillis() + ".png", getString(R.string.directory), true);
        if (saved == null) {
            return;
        }
        Intent intent = new Intent(this, SaveAndShareActivity.class);
        intent.putExtra("KEY_CHOOSE", saved.toString());
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }
}
