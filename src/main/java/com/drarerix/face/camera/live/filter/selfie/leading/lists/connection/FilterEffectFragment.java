/*
 * Lets the user pick an overlay, a texture or a beauty filter for a source bitmap and hands the
 * results to a listener. Choices in the texture and overlay lists are copied into `parameter`, and
 * `startRenderTask` runs `EffectRenderTask`. That task repaints the source into `workingBitmap`,
 * draws the overlay and then the texture over it, and sends the result through `onPreviewReady`.
 * Beauty filters take a separate path: each is applied to a fresh copy of the source and sent
 * through `onFinalReady`. `setSourceBitmap` must be called before the fragment's view and adapters
 * are built. Each button except cancel snapshots `parameter` into `savedParameter`, and cancel
 * restores that snapshot.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.photo.frame.async.MyAsyncTask;
import com.photo.frame.collageFunction.helper.Parameter;
import adapter.EffectAdapter;
import effect.IndexedEffect;
import filter.model.FilterItem;
import listener.ItemClickListener;
import loader.EffectLoader;
import effect.EffectItem;
import sticker.adapter2.StickerAdapter;
import store.EffectStore;
import sweet.face.camera.live.filter.selfie.R;
import imaging.BitmapUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterEffectFragment extends Fragment {
    /**
     * When true, drawing and rendering go ahead even while `isAdded()` is false; `setAttached`
     * sets it.
     */
    private boolean attachedOverride;
    public Parameter parameter;
    /**
     * Page shown by `onActivityCreated`; page 2 is the light/overlay page in `showPage`.
     */
    int initialPage = 2;
    // Stays true until onActivityCreated has finished, so page changes made during setup are not reported.
    private boolean initialized = true;
    /**
     * Passed unchanged to both `EffectAdapter` constructors.
     */
    private int thumbnailLimit = 1000;
    /**
     * When true, `onCreate` calls `EffectResources.prepare` before any view exists.
     */
    static boolean needsResourceLoad;
    BitmapListener imageListener;
    IndexListener indexListener;
    /**
     * Built on first use by `updateTabLabel`: index 0 is the light button, 1 the texture button
     * and 2 the beauty-filter button.
     */
    Button[] tabButtons;
    // Set when a render is asked for while one is running; that render then runs once more.
    boolean renderPending;
    int imageWidth;
    int imageHeight;
    /**
     * Mutable ARGB_8888 copy of the source that the render task draws into and the beauty path
     * replaces. `setSourceBitmap` sets it to null, so the next user makes a new copy at the new
     * size.
     */
    Bitmap workingBitmap;
    private boolean lightTabVisible = true;
    FilterFragment.OnCloseListener previewListener;
    FilterFragment.OnValueChangeListener pageListener;
    public static Paint grayPaint;
    public static Paint sepiaPaint;
    /**
     * Snapshot of `parameter`, taken by `onButtonSelected` for every button except cancel; cancel
     * restores it through `applyIfChanged`.
     */
    Parameter savedParameter = new Parameter();
    /**
     * Paint for the overlay layer. Its alpha comes from `filterSeekBar` through `setFilterAlpha`,
     * and `drawOverlay` sets its transfer mode on each call.
     */
    private Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint for the texture layer. Its alpha comes from `textureSeekBar` through
     * `setOverlayAlpha`, and `drawTexture` sets its transfer mode on each call.
     */
    private Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int thumbSize;
    EffectResources.OnResetListener finishListener;
    EffectResources.OnLoadedListener loadedListener;
    EffectResources.OnReleaseListener readyListener;
    EffectAdapter textureAdapter;
    EffectAdapter overlayAdapter;
    /**
     * Passed as `stretch` to `drawOverlay`. True scales the overlay separately on each axis; false
     * scales it by one factor so that it covers the target. The change-style button toggles it.
     */
    private boolean fitMode;
    private RelativeLayout changeStyleLayout;
    private Button changeStyleButton;
    /**
     * When true, `composeEffect` loads `presetIndex` as a drawable resource id through
     * `loadPreviewBitmap` instead of using the overlay list.
     */
    private boolean usePresetBitmap;
    private int presetIndex;
    private boolean navigationVisible;
    private TabLayout tabLayout;
    private LinearLayout resetToggleLayout;
    private LinearLayout overlayLayout;
    private LinearLayout beautyLayout;
    private LinearLayout textureLayout;
    private StickerAdapter beautyAdapter;
    private ViewSwitcher viewSwitcher;
    TextView currentLabel;
    ViewFlipper controlFlipper;
    SeekBar filterSeekBar;
    SeekBar textureSeekBar;
    SeekBar beautyFilterSeekBar;
    Activity activity;
    Bitmap cachedBitmap;
    /**
     * True from `onPreExecute` until the render task ends.
     */
    boolean processing = false;
    private final int initialMode = 1;
    /**
     * Most recent render task; `startRenderTask` checks its status before it starts another.
     */
    EffectRenderTask currentTask;
    /**
     * The four slide animations are loaded in `onActivityCreated` and chosen per move by
     * `showPage`, depending on whether the flipper moves to a higher or a lower child.
     */
    private Animation slideInForward;
    private Animation slideOutForward;
    private Animation slideInBackward;
    private Animation slideOutBackward;
    private Bitmap sourceBitmap;
    Context context;
    private final int noneIndex = 0;
    private int lastProgress = 0;
    /**
     * Shared by all three seek bars, so touching one bar also resets the throttle for the others.
     */
    private long lastSeekTime = 0;
    /**
     * Minimum gap between applied drags on the filter and beauty bars; the texture bar uses 400 ms
     * instead.
     */
    private final long seekIntervalMs = 350;


    public FilterEffectFragment() {
    }

    /**
     * Builds the texture and overlay lists from `sourceBitmap`, wires them to `parameter` and puts
     * them into horizontal RecyclerViews. It needs `getView()`, so it can only run after
     * `onCreateView`. The selection is restored from `parameter` at the end, so state read from a
     * bundle appears in the lists.
     */
    private void setupAdapters() {
        this.textureAdapter = new EffectAdapter(this.sourceBitmap, EffectResources.textureResIds, new EffectAdapter.OnSectionListener() {
                @Override
                public void onSectionClicked(int position) {
                    // Position 0 is the "none" entry, so all three alpha-bar layouts are hidden.
                    // Any other entry shows the texture alpha bar.
                    if (position == 0) {
                        FilterEffectFragment.this.beautyLayout.setVisibility(View.INVISIBLE);
                        FilterEffectFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                        FilterEffectFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                    } else {
                        FilterEffectFragment.this.textureLayout.setVisibility(View.VISIBLE);
                    }
                    // While resources are not ready, entries past the adapter's `freeCount` only
                    // notify `finishListener`. Other entries copy the selection into `parameter`
                    // and start a render.
                    if (!EffectResources.isReady && position > FilterEffectFragment.this.textureAdapter.freeCount) {
                        FilterEffectFragment.this.notifyFinish();
                    } else {
                        FilterEffectFragment.this.saveSelections();
                    }

                }
            }, R.color.bg_main4, R.color.red_main, this.thumbnailLimit, EffectResources.isNotReady(this.activity), this.getContext(), 10);
            // Records the index only; the render is started by the section listener above.
            this.textureAdapter.setOnItemSelectedListener(new EffectAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    FilterEffectFragment.this.parameter.selectedTextureIndex = index;
                }
            });
        this.overlayAdapter = new EffectAdapter(this.sourceBitmap, EffectResources.overlayResIds, new EffectAdapter.OnSectionListener() {
                @Override
                public void onSectionClicked(int position) {
                    // Same rules as the texture list, but a non-zero entry shows the overlay alpha
                    // bar.
                    if (position == 0) {
                        FilterEffectFragment.this.beautyLayout.setVisibility(View.INVISIBLE);
                        FilterEffectFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                        FilterEffectFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                    } else {
                        FilterEffectFragment.this.overlayLayout.setVisibility(View.VISIBLE);
                    }
                    if (!EffectResources.isReady && position > FilterEffectFragment.this.overlayAdapter.freeCount) {
                        FilterEffectFragment.this.notifyFinish();
                    } else {
                        FilterEffectFragment.this.saveSelections();
                    }

                }
            }, R.color.bg_main4, R.color.red_main, this.thumbnailLimit, EffectResources.isNotReady(this.activity), this.getContext(), 20);
            this.overlayAdapter.setOnItemSelectedListener(new EffectAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    FilterEffectFragment.this.parameter.selectedOverlayIndex = index;
                }
            });
        // Both lists scroll horizontally and use the default item animator.
        RecyclerView recyclerView = (RecyclerView) this.getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.textureAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView = (RecyclerView) this.getView().findViewById(R.id.overlay_RecyclerView);
        layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.overlayAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Shows the selections that `parameter` already holds, which may have come from saved
        // state.
        this.textureAdapter.setSelectedIndex(this.parameter.selectedTextureIndex);
        this.overlayAdapter.setSelectedIndex(this.parameter.selectedOverlayIndex);
    }

    /**
     * Rebuilds the two shared static paints: a sepia colour matrix and a zero-saturation greyscale
     * matrix. `onActivityCreated` calls it each time, so both paints hold fresh instances after
     * setup.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix sepiaMatrix = new ColorMatrix();
        sepiaMatrix.set(new float[]{0.393F, 0.769F, 0.189F, 0.0F, 0.0F, 0.349F, 0.686F, 0.168F, 0.0F, 0.0F, 0.272F, 0.534F, 0.131F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F});
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(sepiaMatrix));
        grayPaint = new Paint();
        ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0.0F);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
    }

    /**
     * Maps an overlay index to a blend type for `drawOverlay`: 2 gives 2 (plain draw) and every
     * other value gives 1 (SCREEN). For example, overlay 2 is drawn normally and overlay 5 is
     * screened; 0 is never returned.
     */
    static int blendIndex(int type) {
        return type == 2 ? 2 : 1;
    }

    /**
     * The reset control goes through `onButtonSelected`, so the state is snapshotted before the
     * reset and cancel can undo it.
     */
    private void onResetClicked(View view) {
        this.onButtonSelected(R.id.button_filter_reset);
    }

    public static FilterEffectFragment newInstance() {
        return new FilterEffectFragment();
    }


    /**
     * Sets the header label to the text of the chosen tab button. A negative index leaves the
     * label as it is. Finding the buttons needs the fragment's view.
     */
    private void updateTabLabel(int index) {
        if (this.tabButtons == null) {
            this.tabButtons = new Button[3];
            this.tabButtons[0] = (Button) this.getView().findViewById(R.id.button_light);
            this.tabButtons[1] = (Button) this.getView().findViewById(R.id.button_texture);
            this.tabButtons[2] = (Button) this.getView().findViewById(R.id.button_beauty_filter);
        }

        if (index >= 0) {
            this.currentLabel.setText(this.tabButtons[index].getText());
        }
    }

    /**
     * Tab positions 0, 1 and 2 call the same handler as the light, texture and beauty-filter
     * buttons. Other positions and reselection do nothing.
     */
    private void setupTabs(TabLayout layout) {
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position != 0) {
                    if (position != 1) {
                        if (position == 2) {
                            FilterEffectFragment.this.onButtonSelected(R.id.button_beauty_filter);
                        }
                    } else {
                        FilterEffectFragment.this.onButtonSelected(R.id.button_texture);
                    }
                } else {
                    FilterEffectFragment.this.onButtonSelected(R.id.button_light);
                }

            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };
        layout.addOnTabSelectedListener(listener);
    }

    /**
     * If `parameter` now differs from the snapshot, the snapshot is copied back, both lists are
     * reselected and the image is re-rendered. If nothing changed, no render is started.
     */
    private void applyIfChanged() {
        if (this.parameter.isParameterReallyChanged(this.savedParameter)) {
            this.parameter.set(this.savedParameter);
            this.textureAdapter.setSelectedIndex(this.parameter.selectedTextureIndex);
            this.overlayAdapter.setSelectedIndex(this.parameter.selectedOverlayIndex);
            this.startRenderTask();
        }

    }

    public void startRenderTask() {
        // At most one render runs at a time. A request made while one is running is kept, and one
        // more render runs when it ends, so the last change is always drawn.
        if (this.currentTask == null || this.currentTask.getStatus() != MyAsyncTask.Status.RUNNING) {
            this.currentTask = new EffectRenderTask();
            try {
                // An exception from starting the task is swallowed, so that request draws nothing.
                this.currentTask.execute();
            } catch (Exception ignored) {
            }
        } else {
            this.renderPending = true;
        }

    }

    /**
     * Draws texture `textureIndex` over `target`, stretched to its full size. Index 0 means no
     * texture, and nothing is drawn when the fragment is neither added nor marked attached. The
     * blend mode comes from `EffectResources.overlayBlendModes` at the texture's index.
     */
    @SuppressLint({"NewApi"})
    public void drawTexture(Bitmap target, int textureIndex, boolean fullSize) {
        if (textureIndex != 0 && (this.isAdded() || this.attachedOverride)) {
            PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
            // `firstType` multiplies. `secondType` uses OVERLAY above SDK 10 and falls back to
            // MULTIPLY at 10 or below. Any other type screens.
            if (EffectResources.overlayBlendModes[textureIndex] == EffectResources.firstType) {
                mode = PorterDuff.Mode.MULTIPLY;
            } else if (EffectResources.overlayBlendModes[textureIndex] == EffectResources.secondType && Build.VERSION.SDK_INT > 10) {
                mode = PorterDuff.Mode.OVERLAY;
            } else if (EffectResources.overlayBlendModes[textureIndex] == EffectResources.secondType && Build.VERSION.SDK_INT <= 10) {
                mode = PorterDuff.Mode.MULTIPLY;
            }

            this.texturePaint.setXfermode(new PorterDuffXfermode(mode));
            Matrix matrix = new Matrix();
            Bitmap texture;
            if (fullSize) {
                texture = BitmapFactory.decodeResource(this.activity.getResources(), EffectResources.textureResIds[textureIndex]);
            } else {
                // Previews decode at half size unless the heap estimate is above 10,240,000, in
                // which case they decode at full size; `fullSize` skips this check.
                BitmapFactory.Options options = new BitmapFactory.Options();
                double heapSize = EffectResources.getAvailableHeapSize();
                byte sampleSize = 2;
                if (heapSize > 1.024E7D) {
                    sampleSize = 1;
                }

                options.inSampleSize = sampleSize;
                texture = BitmapFactory.decodeResource(this.activity.getResources(), EffectResources.textureResIds[textureIndex], options);
            }

            // Each axis is scaled on its own so the texture fills the target exactly. For example,
            // a 500×500 texture on a 1000×800 target is scaled by 2.0 across and 1.6 down.
            float scaleX = (float) target.getWidth() / (float) texture.getWidth();
            float scaleY = (float) target.getHeight() / (float) texture.getHeight();
            matrix.reset();
            Canvas canvas = new Canvas(target);
            matrix.postScale(scaleX, scaleY);
            canvas.drawBitmap(texture, matrix, this.texturePaint);
            if (target != texture) {
                // The decoded texture belongs only to this call, so it is freed once it has been
                // drawn.
                texture.recycle();
            }

        }
    }

    /**
     * Maps page numbers to tab buttons: 3 uses tab 1, 2 uses tab 0, 5 uses tab 2, and 0 and 1 are
     * used directly. A negative index, or a page with no tab button (4 and 6 to 12), gives
     * "Effect". This needs tabButtons, which updateTabLabel fills on first use.
     */
    public String getLabel(int index) {
        if (index >= 0 && index != 4 && index < 6) {
            if (index == 3) {
                index = 1;
            } else if (index == 2) {
                index = 0;
            } else if (index == 5) {
                index = 2;
            }

            return this.tabButtons[index].getText().toString();
        } else {
            return "Effect";
        }
    }

    /**
     * Decodes a frame resource as ARGB_8888, using the same heap-based sample size as the texture,
     * and turns it to match the image's orientation. `rno_pattern_frame` gives null, which tells
     * `composeEffect` to draw no overlay.
     */
    Bitmap loadPreviewBitmap(int resId) {
        if (resId == R.drawable.rno_pattern_frame) {
            return null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            double heapSize = EffectResources.getAvailableHeapSize();
            boolean largeHeap = true;
            if (heapSize <= 1.024E7D) {
                largeHeap = false;
            }

            byte sampleSize = 2;
            if (largeHeap) {
                sampleSize = 1;
            }

            options.inSampleSize = sampleSize;
            Bitmap decoded = BitmapFactory.decodeResource(this.activity.getResources(), resId, options);
            Bitmap converted = decoded;
            // A decode in another config is copied to ARGB_8888 and the first bitmap is freed, so
            // only one of the two survives.
            if (decoded.getConfig() != Bitmap.Config.ARGB_8888) {
                converted = decoded.copy(Bitmap.Config.ARGB_8888, false);
                if (converted != decoded) {
                    decoded.recycle();
                }
            }

            decoded = converted;
            int width = converted.getWidth();
            int height = converted.getHeight();
            // Rotate when the frame's orientation does not match the image's
            if (this.imageHeight <= this.imageWidth || height >= width) {
                decoded = converted;
                if (this.imageHeight >= this.imageWidth) {
                    return decoded;
                }

                decoded = converted;
                if (height <= width) {
                    return decoded;
                }
            }

            // Reached only when one of image and frame is strictly portrait and the other strictly
            // landscape. For example, with a 3000×4000 image and a 1200×800 frame, both tests fail
            // and the frame becomes 800×1200. A square image or a square frame is never turned.
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0F);
            decoded = Bitmap.createBitmap(converted, 0, 0, converted.getWidth(), converted.getHeight(), matrix, true);
            if (decoded != converted) {
                converted.recycle();
            }

            return decoded;
        }
    }

    /**
     * Decodes overlay `overlayIndex` the same way as `loadPreviewBitmap`. Index 0 and any index
     * outside the overlay list give null, meaning no overlay is drawn.
     */
    Bitmap loadOverlayBitmap(int overlayIndex) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        byte sampleSize = 2;
        if (EffectResources.getAvailableHeapSize() > 1.024E7D) {
            sampleSize = 1;
        }

        options.inSampleSize = sampleSize;
        Bitmap decoded;
        Bitmap converted;
        if (overlayIndex > 0 && overlayIndex < EffectResources.overlayResIds.length) {
            decoded = BitmapFactory.decodeResource(this.activity.getResources(), EffectResources.overlayResIds[overlayIndex], options);
            converted = decoded;
            if (decoded.getConfig() != Bitmap.Config.ARGB_8888) {
                converted = decoded.copy(Bitmap.Config.ARGB_8888, false);
                if (converted != decoded) {
                    decoded.recycle();
                }
            }

            int width = converted.getWidth();
            int height = converted.getHeight();
            // Rotate when the overlay's orientation does not match the image's
            if (this.imageHeight <= this.imageWidth || height >= width) {
                decoded = converted;
                if (this.imageHeight >= this.imageWidth) {
                    return decoded;
                }

                decoded = converted;
                if (height <= width) {
                    return decoded;
                }
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(90.0F);
            decoded = Bitmap.createBitmap(converted, 0, 0, converted.getWidth(), converted.getHeight(), matrix, true);
            if (decoded != converted) {
                converted.recycle();
                return decoded;
            }

            return decoded;
        } else {
            return null;
        }
    }

    /**
     * Sets up the fragment for use with a fresh default `Parameter`. `onActivityCreated` later
     * replaces it if saved state or arguments carry one.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.parameter = new Parameter();
    }

    /**
     * Writes a static flag, so it affects every instance that reads `EffectResources.isReady`,
     * including the locked-entry checks in the lists.
     */
    public void setReadyFlag(boolean ready) {
        EffectResources.isReady = ready;
    }

    /**
     * Returns a new ARGB_8888 bitmap holding `source` drawn at `alpha` (0–255) over transparent
     * pixels; `source` itself is not changed. For example, alpha 128 gives the source at about
     * half opacity.
     */
    public Bitmap applyAlpha(Bitmap source, int alpha) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(source, 0.0F, 0.0F, paint);
        return result;
    }

    /**
     * Handles every control of the panel. Except for cancel, it first snapshots `parameter` and
     * moves the beauty bar back to 255, so an action can be rolled back. For example, pressing
     * reset saves the current values first, so a later cancel brings them back.
     */
    public void onButtonSelected(int id) {
        if (id != R.id.button_lib_cancel) {
            this.savedParameter.set(this.parameter);
            this.beautyFilterSeekBar.setProgress(255);
        }

        // Light shows flipper page 2 and the fit/scale toggle. The overlay alpha bar is shown only
        // when an overlay other than "none" is selected.
        if (id == R.id.button_light) {
            this.changeStyleLayout.setVisibility(View.VISIBLE);
            this.showPage(2);
            if (this.overlayAdapter != null) {
                if (this.overlayAdapter.getSelectedIndex() == 0) {
                    overlayLayout.setVisibility(View.INVISIBLE);
                    beautyLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.overlayLayout.setVisibility(View.VISIBLE);
                }
            }

            this.lightTabVisible = false;
        } else if (id == R.id.button_texture) {
            this.changeStyleLayout.setVisibility(View.GONE);
            this.showPage(3);
            if (this.textureAdapter == null) {
                return;
            }
            if (textureAdapter.getSelectedIndex() == 0) {
                overlayLayout.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
                textureLayout.setVisibility(View.INVISIBLE);
            } else {
                this.textureLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.button_beauty_filter) {
            this.changeStyleLayout.setVisibility(View.GONE);
            this.showPage(5);
            if (this.beautyAdapter == null) {
                return;
            }
            if (beautyAdapter.getSelectedIndex() == 0 || beautyAdapter.getSelectedIndex() == -1) {
                overlayLayout.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
                textureLayout.setVisibility(View.INVISIBLE);
            } else {
                this.beautyLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.button_filter_reset) {
            this.resetParameter();
            this.beautyFilterSeekBar.setProgress(255);
        } else if (id == R.id.button_lib_cancel) {
            this.applyIfChanged();
            this.viewSwitcher.setDisplayedChild(1);
        } else if (id != R.id.button_lib_ok) {
            // Toggles between stretching and covering, then re-renders. The button reads "Fit"
            // while `fitMode` is true and "Scale" while it is false.
            if (id == R.id.btn_filter_change_style) {
                if (this.fitMode) {
                    this.fitMode = false;
                    this.changeStyleButton.setText("Scale");
                } else {
                    this.fitMode = true;
                    this.changeStyleButton.setText("Fit");
                }

                this.refreshAll();
            }
        } else {
            this.viewSwitcher.setDisplayedChild(1);
        }

    }

    /**
     * Rolls the parameter back as the cancel button does.
     */
    public void cancel() {
        this.onButtonSelected(R.id.button_lib_cancel);
    }

    /**
     * Returns `parameter` to its defaults and re-renders.
     */
    void resetParameter() {
        this.parameter.reset();
        this.refreshAll();
    }

    /**
     * Like `resetParameter`, but the lists are updated without starting a render.
     */
    void resetAndSync() {
        this.parameter.reset();
        this.syncAdapters();
        this.refreshHook();
    }

    /**
     * The update path that every value change uses: run the hook, move the list selections to
     * match `parameter`, then render.
     */
    void refreshAll() {
        this.refreshHook();
        this.syncAdapters();
        this.startRenderTask();
    }

    public void setIndexListener(IndexListener listener) {
        this.indexListener = listener;
    }

    /**
     * Also records the image size that `loadPreviewBitmap` and `loadOverlayBitmap` use to decide
     * whether to rotate. The adapters received a bitmap when they were built;
     * `updateAdapterBitmaps` gives them a new one.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.imageWidth = this.sourceBitmap.getWidth();
        this.imageHeight = this.sourceBitmap.getHeight();
        this.workingBitmap = null;
    }

    /**
     * Same as `setSourceBitmap`, but also frees and clears `cachedBitmap`.
     */
    public void replaceSourceBitmap(Bitmap bitmap) {
        this.setSourceBitmap(bitmap);
        if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
            this.cachedBitmap.recycle();
        }

        this.cachedBitmap = null;
    }

    public void setImageListener(BitmapListener listener) {
        this.imageListener = listener;
    }

    public void setAttached(boolean attached) {
        this.attachedOverride = attached;
    }

    public void setPreviewListener(FilterFragment.OnCloseListener listener) {
        this.previewListener = listener;
    }

    public void setPageListener(FilterFragment.OnValueChangeListener listener) {
        this.pageListener = listener;
    }

    /**
     * `index` is used as a drawable resource id by `loadPreviewBitmap`, not as a position in the
     * overlay list.
     */
    public void setPresetMode(boolean usePreset, int index) {
        this.usePresetBitmap = usePreset;
        this.presetIndex = index;
    }

    /**
     * Copies the values into the existing `parameter` object and re-renders, so any code holding
     * that object sees the new values.
     */
    public void setParameter(Parameter newParameter) {
        this.parameter.set(newParameter);
        this.refreshAll();
    }

    /**
     * Empty here; both refresh paths call it before updating the lists.
     */
    void refreshHook() {
    }

    /**
     * The adapters exist only after `onActivityCreated`, so calls made earlier change nothing.
     */
    void syncAdapters() {
        if (this.textureAdapter != null) {
            this.textureAdapter.setSelectedIndex(this.parameter.selectedTextureIndex);
        }

        if (this.overlayAdapter != null) {
            this.overlayAdapter.setSelectedIndex(this.parameter.selectedOverlayIndex);
        }

    }

    /**
     * Moves the control flipper to the child for `page` and sets the header label. Except during
     * setup, it first reports `page` to `pageListener`. The switcher is always set to child 0
     * first. A move to a higher child slides forward and a move to a lower child slides back; if
     * the flipper is already there, nothing more happens.
     */
    void showPage(int page) {
        if (!this.initialized) {
            if (this.pageListener != null) {
                this.pageListener.onValueChanged(page);
            }
        }

        this.viewSwitcher.setDisplayedChild(0);
        int displayedChild = this.controlFlipper.getDisplayedChild();
        // Page 0 falls through the later checks, since none of them match 0.
        if (page == 0) {
            this.updateTabLabel(0);
            if (displayedChild == 0) {
                return;
            }

            this.controlFlipper.setInAnimation(this.slideInForward);
            this.controlFlipper.setOutAnimation(this.slideOutBackward);
            this.controlFlipper.setDisplayedChild(0);
        }

        int current;
        if (page == 1) {
            this.updateTabLabel(1);
            current = this.controlFlipper.getDisplayedChild();
            if (current == 1) {
                return;
            }

            if (current == 0) {
                this.controlFlipper.setInAnimation(this.slideInBackward);
                this.controlFlipper.setOutAnimation(this.slideOutForward);
            } else {
                this.controlFlipper.setInAnimation(this.slideInForward);
                this.controlFlipper.setOutAnimation(this.slideOutBackward);
            }

            this.controlFlipper.setDisplayedChild(1);
        }

        if (page == 2) {
            this.updateTabLabel(0);
            current = this.controlFlipper.getDisplayedChild();
            if (current == 2) {
                return;
            }

            // Arriving at page 2 from a lower child keeps whatever animations were set last.
            if (current > 2) {
                this.controlFlipper.setInAnimation(this.slideInBackward);
                this.controlFlipper.setOutAnimation(this.slideOutBackward);
            }

            this.controlFlipper.setDisplayedChild(2);
        }

        if (page == 3) {
            this.updateTabLabel(1);
            current = this.controlFlipper.getDisplayedChild();
            if (current == 3) {
                return;
            }

            // For example, going from child 5 to page 3 slides backward, and going from child 0
            // slides forward.
            if (current > 3) {
                this.controlFlipper.setInAnimation(this.slideInBackward);
                this.controlFlipper.setOutAnimation(this.slideOutBackward);
            } else if (current < 3) {
                this.controlFlipper.setInAnimation(this.slideInForward);
                this.controlFlipper.setOutAnimation(this.slideOutForward);
            }

            this.controlFlipper.setDisplayedChild(3);
        }

        if (page == 5) {
            this.updateTabLabel(2);
            current = this.controlFlipper.getDisplayedChild();
            if (current == 5) {
                return;
            }

            if (current > 5) {
                this.controlFlipper.setInAnimation(this.slideInBackward);
                this.controlFlipper.setOutAnimation(this.slideOutBackward);
            } else if (current < 5) {
                this.controlFlipper.setInAnimation(this.slideInForward);
                this.controlFlipper.setOutAnimation(this.slideOutForward);
            }

            this.controlFlipper.setDisplayedChild(5);
        }

        // Pages 4 and 6 to 12 all share flipper child 4.
        if (page == 4 || page == 6 || page == 7 || page == 8 || page == 9 || page == 10 || page == 11 || page == 12) {
            // These pages have no tab button of their own, so the label stays as it is.
            this.updateTabLabel(-1);
            current = this.controlFlipper.getDisplayedChild();
            if (current != 4) {
                this.controlFlipper.setInAnimation(this.slideInBackward);
                this.controlFlipper.setOutAnimation(this.slideOutForward);
                this.controlFlipper.setDisplayedChild(4);
            }
        }

    }

    /**
     * Sets the overlay layer's opacity (0–255) and re-renders; `filterSeekBar` drives it.
     */
    public void setFilterAlpha(int alpha) {
        this.overlayPaint.setAlpha(alpha);
        this.refreshAll();
    }

    /**
     * Sets the texture layer's opacity (0–255) and re-renders; `textureSeekBar` drives it.
     */
    public void setOverlayAlpha(int alpha) {
        this.texturePaint.setAlpha(alpha);
        this.refreshAll();
    }

    /**
     * Read only in `onCreateView`, so it must be set before the view is created.
     */
    public void setNavigationVisible(boolean visible) {
        this.navigationVisible = visible;
    }

    /**
     * Called when a locked list entry is picked while resources are not ready.
     */
    void notifyFinish() {
        if (this.finishListener != null) {
            this.finishListener.onReset();
        }

    }

    public void updateAdapterBitmaps(Bitmap bitmap) {
        if (this.overlayAdapter != null) {
            this.overlayAdapter.setThumbnailBitmap(bitmap);
        }

        if (this.textureAdapter != null) {
            this.textureAdapter.setThumbnailBitmap(bitmap);
        }

    }

    /**
     * Takes `parameter` from saved state if there is any, otherwise from the arguments, otherwise
     * keeps the current one, and creates a default if none is found. It then builds the lists and
     * the view state. `initialized` is cleared only at the end, so showing the first page does not
     * reach `pageListener`. The ready and loaded listeners run after setup is complete.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            if (this.getArguments() != null) {
                savedInstanceState = this.getArguments();
                this.parameter = (Parameter) savedInstanceState.getParcelable(this.getString(R.string.effect_parameter_bundle_name));
            }
        } else {
            this.parameter = (Parameter) savedInstanceState.getParcelable(this.getString(R.string.effect_parameter_bundle_name));
        }

        if (this.parameter == null) {
            this.parameter = new Parameter();
        }

        this.context = this.getActivity();
        this.activity = this.getActivity();
        initPaints();
        this.setupAdapters();
        this.viewSwitcher = (ViewSwitcher) this.getView().findViewById(R.id.viewswitcher);
        this.controlFlipper = (ViewFlipper) this.getView().findViewById(R.id.control_container);
        this.slideInForward = AnimationUtils.loadAnimation(this.activity, R.anim.rslide_right_to_left_for_start);
        this.slideOutForward = AnimationUtils.loadAnimation(this.activity, R.anim.rslide_right_to_left_for_exit);
        this.slideInBackward = AnimationUtils.loadAnimation(this.activity, R.anim.rslide_left_to_right_for_start);
        this.slideOutBackward = AnimationUtils.loadAnimation(this.activity, R.anim.rslide_left_to_right_for_exit);
        this.currentLabel = (TextView) this.getView().findViewById(R.id.lib_current_adjustmen_label);
        this.showPage(this.initialPage);
        // Overrides the switcher child that `showPage` just chose, so the panel opens on child 1.
        this.viewSwitcher.setDisplayedChild(1);
        if (this.readyListener != null) {
            this.readyListener.onRelease();
        }

        if (this.loadedListener != null) {
            this.loadedListener.onLoaded();
        }

        this.initialized = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = this.getActivity();
        this.activity = this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needsResourceLoad) {
            EffectResources.prepare(this.getActivity());
        }

    }

    /**
     * Inflates the panel, wires the tabs, reset control and seek bars, and starts with all three
     * alpha-bar layouts hidden. `thumbSize` and the navigation visibility are read here, so
     * setters for them must run earlier.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.thumbSize = (int) this.getResources().getDimension(R.dimen.thumb_save_size);
        View view = inflater.inflate(R.layout.rhorizontal_fragment_filter, container, false);
        LinearLayout navigationLayout = view.findViewById(R.id.ll_fragment_effect_navigation);
        if (this.navigationVisible) {
            navigationLayout.setVisibility(View.VISIBLE);
        } else {
            navigationLayout.setVisibility(View.GONE);
        }

        this.changeStyleButton = view.findViewById(R.id.btn_filter_change_style);
        this.changeStyleLayout = view.findViewById(R.id.rlt_filter_change_style);
        this.tabLayout = view.findViewById(R.id.tabLayoutFilter);
        BitmapUtils.styleTabLayout(this.tabLayout, this.context);
        this.setupTabs(this.tabLayout);
        this.resetToggleLayout = view.findViewById(R.id.btn_toggle_reset);
        this.resetToggleLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
                FilterEffectFragment.this.onResetClicked(clicked);
            }
        });
        this.filterSeekBar = view.findViewById(R.id.skb_filter_transparent);
        this.beautyFilterSeekBar = view.findViewById(R.id.beauty_filter_transparent);
        this.textureSeekBar = view.findViewById(R.id.texture_filter_transparent);
        this.overlayLayout = view.findViewById(R.id.llOverlay);
        this.beautyLayout = view.findViewById(R.id.llBeauty);
        this.textureLayout = view.findViewById(R.id.llTexture);
        BitmapUtils.styleSeekBar(this.activity, this.filterSeekBar);
        this.filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Drag updates apply at most once every 350 ms after the last applied update or
                // touch start. For example, after touching at 0 ms, an update at 200 ms is dropped
                // and one at 360 ms is applied. Releasing the bar always applies the final value,
                // so the image matches it.
                if (System.currentTimeMillis() - lastSeekTime > seekIntervalMs) {
                    lastSeekTime = System.currentTimeMillis();
                    progress = seekBar.getProgress();
                    setFilterAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                setFilterAlpha(progress);
            }
        });
        if (this.fitMode) {
            this.changeStyleButton.setText("Fit");
        } else {
            this.changeStyleButton.setText("Scale");
        }

        BitmapUtils.styleSeekBar(this.activity, this.textureSeekBar);
        this.textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same throttle, with a 400 ms gap, driving the texture layer's opacity.
                if (System.currentTimeMillis() - lastSeekTime > 400) {
                    lastSeekTime = System.currentTimeMillis();
                    int currentProgress = seekBar.getProgress();
                    setOverlayAlpha(currentProgress);
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                setOverlayAlpha(progress);
            }
        });
        BitmapUtils.styleSeekBar(this.activity, this.beautyFilterSeekBar);
        this.beautyFilterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Instead of re-rendering, fades whatever `workingBitmap` currently holds by the bar
            // value and sends the result to `onFinalReady`.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (System.currentTimeMillis() - lastSeekTime > seekIntervalMs) {
                    lastSeekTime = System.currentTimeMillis();
                    imageListener.onFinalReady(FilterEffectFragment.this.applyAlpha(workingBitmap, progress));
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                imageListener.onFinalReady(FilterEffectFragment.this.applyAlpha(workingBitmap, seekBar.getProgress()));
            }
        });
        this.overlayLayout.setVisibility(View.INVISIBLE);
        this.beautyLayout.setVisibility(View.INVISIBLE);
        this.textureLayout.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stores `parameter` under the same key that `onActivityCreated` reads, so the choices survive
     * re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(this.getString(R.string.effect_parameter_bundle_name), this.parameter);
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies both list selections into `parameter` and re-renders.
     */
    void saveSelections() {
        if (this.textureAdapter != null) {
            this.parameter.selectedTextureIndex = this.textureAdapter.getSelectedIndex();
        }

        if (this.overlayAdapter != null) {
            this.parameter.selectedOverlayIndex = this.overlayAdapter.getSelectedIndex();
        }

        this.startRenderTask();
    }

    /**
     * Shows beauty filter `filterIndex` from `EffectLoader.loadEffects`, but only while no overlay
     * and no texture is selected. -1 sends the untouched source, and values below -1 do nothing. A
     * copy of the source is made only when `workingBitmap` is null; otherwise the existing bitmap
     * is filtered.
     */
    public void applyThumbnail(int filterIndex, Parameter effectParameter) {
        if (filterIndex < -1) {
            return;
        }

        if (effectParameter.selectedOverlayIndex == 0 && effectParameter.selectedTextureIndex == 0) {
            if (filterIndex == -1) {
                this.imageListener.onFinalReady(this.sourceBitmap);
            } else if (this.workingBitmap == null) {
                this.workingBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap filtered = ((EffectItem) EffectLoader.loadEffects(this.context).get(filterIndex))
                        .apply(this.workingBitmap);
                this.imageListener.onFinalReady(filtered);
            } else {
                Bitmap filtered = ((EffectItem) EffectLoader.loadEffects(this.context).get(filterIndex))
                        .apply(this.workingBitmap);
                this.imageListener.onFinalReady(filtered);
            }
        }

    }

    /**
     * Draws `overlay` onto `target` from its top-left corner with `overlayPaint`. Blend type 0
     * gives OVERLAY, 2 gives a plain draw with no transfer mode, and any other value gives SCREEN.
     */
    @SuppressLint({"NewApi"})
    public void drawOverlay(Bitmap overlay, Bitmap target, int blendType, boolean stretch) {
        this.overlayPaint.setFilterBitmap(true);
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        if (blendType == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        }

        PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);
        if (blendType == 2) {
            xfermode = null;
        }

        this.overlayPaint.setXfermode(xfermode);
        Matrix matrix = new Matrix();
        float scaleX = (float) target.getWidth() / (float) overlay.getWidth();
        float scaleY = (float) target.getHeight() / (float) overlay.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(target);
        // For example, a 500×500 overlay on a 1000×800 target is stretched by 2.0 and 1.6. Without
        // stretching, it is scaled by 2.0 both ways to 1000×1000, and the 200 rows below the
        // target are cut off.
        if (stretch) {
            matrix.postScale(scaleX, scaleY);
        } else {
            float scale = (float) ((double) scaleY > (double) scaleX ? scaleY : scaleX);
            matrix.postScale(scale, scale);
        }

        canvas.drawBitmap(overlay, matrix, this.overlayPaint);
    }

    /**
     * Builds the beauty-filter list on a later turn of the calling thread's message queue, since
     * `Handler()` binds to the current looper. A "None" entry goes first, and the shared
     * `EffectStore` is cleared and refilled so that every entry uses `thumbnail`.
     */
    public void loadBeautyList(Bitmap thumbnail) {
        (new Handler()).post(new Runnable() {
            public void run() {
                List<EffectItem> effects = EffectLoader.loadEffects(FilterEffectFragment.this.context);
                EffectItem none = new EffectItem();
                none.setName("None");
                none.addEffect(new IndexedEffect(0));
                effects.add(0, none);
                EffectStore.clear();
                if (effects.size() > 0) {
                    // Iterates over a copy of the list, so the loop is not affected by later
                    // changes to `effects`.
                    Iterator<EffectItem> iterator = (new ArrayList(effects)).iterator();

                    while (iterator.hasNext()) {
                        EffectItem effect = iterator.next();
                        FilterItem item = new FilterItem();
                        item.thumbnail = thumbnail;
                        item.filterInfo = effect;
                        EffectStore.add(item);
                    }

                    List<FilterItem> items = EffectStore.getItems(FilterEffectFragment.this.context);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(FilterEffectFragment.this.context);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    RecyclerView recyclerView = (RecyclerView) FilterEffectFragment.this.getView().findViewById(R.id.beauty_RecyclerView);
                    recyclerView.setLayoutManager(layoutManager);
                    ItemClickListener clickListener = new ItemClickListener() {
                        public void onItemClick(FilterItem clickedItem, EffectItem clickedEffect, int position) {
                            // "None" hides every alpha bar. Any other filter shows the beauty bar
                            // and clears the overlay and texture choices in `parameter` and in
                            // both lists, so only one kind of effect is active at a time.
                            if (position == 0) {
                                FilterEffectFragment.this.beautyLayout.setVisibility(View.INVISIBLE);
                                FilterEffectFragment.this.overlayLayout.setVisibility(View.INVISIBLE);
                                FilterEffectFragment.this.textureLayout.setVisibility(View.INVISIBLE);
                            } else {
                                FilterEffectFragment.this.beautyLayout.setVisibility(View.VISIBLE);
                                FilterEffectFragment.this.parameter.selectedOverlayIndex = 0;
                                FilterEffectFragment.this.parameter.selectedTextureIndex = 0;
                                FilterEffectFragment.this.textureAdapter.setSelectedIndex(FilterEffectFragment.this.parameter.selectedTextureIndex);
                                FilterEffectFragment.this.overlayAdapter.setSelectedIndex(FilterEffectFragment.this.parameter.selectedOverlayIndex);
                            }

                            // Each pick resets the fade to opaque and filters a fresh copy of the
                            // source, so effects never stack. The listener receives the list
                            // position minus one, so "None" reports -1.
                            FilterEffectFragment.this.beautyFilterSeekBar.setProgress(255);
                            FilterEffectFragment.this.workingBitmap = FilterEffectFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            FilterEffectFragment.this.imageListener.onFinalReady(clickedEffect.apply(FilterEffectFragment.this.workingBitmap));
                            if (FilterEffectFragment.this.indexListener != null) {
                                FilterEffectFragment.this.indexListener.onIndexChanged(position - 1);
                            }

                        }
                    };
                    FilterEffectFragment.this.beautyAdapter = new StickerAdapter(items, FilterEffectFragment.this.context, clickListener);
                    recyclerView.setAdapter(FilterEffectFragment.this.beautyAdapter);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    if (FilterEffectFragment.this.beautyAdapter != null) {
                        FilterEffectFragment.this.beautyAdapter.setCurrentPosition(FilterEffectFragment.this.beautyAdapter.getSelectedIndex());
                        // Shows the current choice straight away; position 0 becomes -1, which
                        // `applyThumbnail` treats as the untouched source.
                        FilterEffectFragment.this.applyThumbnail(FilterEffectFragment.this.beautyAdapter.getSelectedIndex() - 1, FilterEffectFragment.this.parameter);
                    }

                    FilterEffectFragment.this.beautyAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * `onPreviewReady` receives the composed overlay/texture result from the render task.
     * `onFinalReady` receives beauty-filter results and their faded versions.
     */
    public interface BitmapListener {
        void onPreviewReady(Bitmap bitmap);

        void onFinalReady(Bitmap bitmap);
    }

    /**
     * Background render that rebuilds `workingBitmap` from the source using the current
     * `parameter`. Only one runs at a time; `startRenderTask` controls this through
     * `renderPending`.
     */
    class EffectRenderTask extends MyAsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            FilterEffectFragment.this.processing = true;
        }

        @Override
        public Void doInBackground(Void... params) {
            // The first render copies the source. Later renders paint the source over the previous
            // result so composing starts from the source again. The second attachment check covers
            // a detach that happens during that copy.
            if (FilterEffectFragment.this.isAdded() || FilterEffectFragment.this.attachedOverride) {
                if (FilterEffectFragment.this.workingBitmap == null) {
                    FilterEffectFragment.this.workingBitmap = FilterEffectFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    Canvas canvas = new Canvas(FilterEffectFragment.this.workingBitmap);
                    Paint paint = new Paint();
                    canvas.drawBitmap(FilterEffectFragment.this.sourceBitmap, 0.0F, 0.0F, paint);
                }

                if (FilterEffectFragment.this.isAdded() || FilterEffectFragment.this.attachedOverride) {
                    this.composeEffect(FilterEffectFragment.this.workingBitmap);
                    return null;
                }

                this.cancel(true);
            }

            // This path is reached only when the fragment is not attached, so `processing` is
            // cleared here as well as in `onPostExecute`.
            FilterEffectFragment.this.processing = false;
            return null;
        }


        @Override
        public void onPostExecute(Void result) {
            FilterEffectFragment.this.processing = false;
            if (FilterEffectFragment.this.isAdded() || FilterEffectFragment.this.attachedOverride) {
                imageListener.onPreviewReady(FilterEffectFragment.this.workingBitmap);
            }
            // A request that arrived during this render starts one more render. Clearing
            // `currentTask` first lets `startRenderTask` create a new task.
            if (FilterEffectFragment.this.renderPending) {
                FilterEffectFragment.this.renderPending = false;
                FilterEffectFragment.this.currentTask = null;
                FilterEffectFragment.this.startRenderTask();
            }

        }

        /**
         * Draws the layers in a fixed order: first the preset frame or the selected overlay, then
         * the selected texture at preview size. A null or recycled overlay is skipped, and texture
         * 0 draws nothing.
         */
        void composeEffect(Bitmap target) {
            Bitmap overlay;
            if (FilterEffectFragment.this.usePresetBitmap) {
                overlay = FilterEffectFragment.this.loadPreviewBitmap(FilterEffectFragment.this.presetIndex);
            } else {
                overlay = FilterEffectFragment.this.loadOverlayBitmap(FilterEffectFragment.this.parameter.selectedOverlayIndex);
            }

            if (overlay != null && !overlay.isRecycled() && (Build.VERSION.SDK_INT > 10 || FilterEffectFragment.blendIndex(FilterEffectFragment.this.overlayAdapter.getSelectedIndex()) != 0)) {
                FilterEffectFragment.this.drawOverlay(overlay, target, FilterEffectFragment.blendIndex(FilterEffectFragment.this.parameter.selectedOverlayIndex), FilterEffectFragment.this.fitMode);
            }

            FilterEffectFragment.this.drawTexture(target, FilterEffectFragment.this.parameter.selectedTextureIndex, false);
            Canvas canvas = new Canvas(target);
            Paint paint = new Paint();
            canvas.drawBitmap(target, 0.0F, 0.0F, paint);
        }
    }

    /**
     * Receives the beauty-filter position minus one, so -1 means "None".
     */
    public interface IndexListener {
        void onIndexChanged(int index);
    }
}
