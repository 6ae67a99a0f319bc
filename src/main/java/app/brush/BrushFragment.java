/*
 * Hosts a photo painting screen. It scales the supplied bitmap to the display, wraps it in a
 * BrushView and drives that view from a five-tab bar (texture brushes, eraser, and color modes 2
 * to 4) plus shared size and alpha seek bars. The host calls setBitmap and setCallback before the
 * view is created. onCreateView then binds views, builds listeners, and creates the BrushView, the
 * color list and the brush list in that order, because each step reads fields the earlier ones
 * fill. Each tab swaps the adapter the shared list shows and the listener pair the seek bars
 * report to, and the eraser width is kept in shared preferences.
 */
package app.brush;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.tabs.TabLayout;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.drarerix.face.camera.live.filter.selfie.pojo.listener.CircleSizePaint;
import com.drarerix.face.camera.live.filter.selfie.properties.tabs.BrushView;

import app.sticker.list2.StickerAdapter;
import imaging.BitmapUtils;
import utils.AppUtils;
import listener.ColorPickListener;
import bitmap.BitmapLoader;
import colors.ColorResources;
import collage.CollageDataHolder;
import model.CollageItem;
import colordialog.ColorDialogBuilder;
import colordialog.ColorSelectListener;
import sweet.face.camera.live.filter.selfie.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrushFragment extends Fragment {
    /**
     * Sentinel id passed to every StickerItem and to BitmapLoader.load for asset-backed brushes,
     * which have no numeric id.
     */
    private final int noId = -1;
    /**
     * True when at least one brush folder was found in assets; it decides whether the texture list
     * gets an adapter and whether tab 0 is greyed when left.
     */
    private boolean hasBrushes;
    private Callback callback;

    private RelativeLayout brushLayout;
    private BrushView brushView;
    /**
     * Input image from setBitmap; setupBrushView replaces it with its screen-scaled copy, which
     * the BrushView is built on.
     */
    private Bitmap sourceBitmap;

    private View backButton;
    private View saveButton;
    StickerAdapter brushAdapter;
    CollageDataHolder colorAdapter;
    private ArrayList<StickerItem> brushItems;
    /**
     * Asset folder names under brushes, in listing order; loadBrushSet and loadDefaultBrushes
     * index it with a list position.
     */
    private String[] brushNames;
    private ColorPickListener colorListener;
    /**
     * Size and alpha listener pairs, one pair per drawing tab; onTabSelected attaches the matching
     * pair to the shared sizeSeekBar and alphaSeekBar, so only one pair is live at a time.
     */
    SeekBar.OnSeekBarChangeListener brushSizeListener;
    SeekBar.OnSeekBarChangeListener brushAlphaListener;
    SeekBar.OnSeekBarChangeListener solidSizeListener;
    SeekBar.OnSeekBarChangeListener solidAlphaListener;
    SeekBar.OnSeekBarChangeListener blendSizeListener;
    SeekBar.OnSeekBarChangeListener blendAlphaListener;
    SeekBar.OnSeekBarChangeListener blurSizeListener;
    SeekBar.OnSeekBarChangeListener blurAlphaListener;
    private BrushView.OnBrushListener brushListener;
    ImageView circleImage;
    List<CollageItem> colorItems;
    CircleSizePaint circlePreview;
    private int screenWidth;
    private int screenHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    private RecyclerView brushList;
    private LinearLayout customBrushPanel;
    private LinearLayout eraserPanel;
    private TabLayout brushTabs;
    FrameLayout headerFrame;
    /**
     * Fit values computed on the first layout pass and read by fitBitmap: scale and offsetX apply
     * when the bitmap is taller than fitHeight, offsetY otherwise.
     */
    private float scale;
    private float offsetX;
    private float offsetY;
    private int fitHeight;
    SeekBar sizeSeekBar;
    SeekBar alphaSeekBar;
    SeekBar eraserSeekBar;
    TextView eraserText;
    TextView alphaText;
    TextView sizeText;

    /**
     * Icon resources indexed by tab position 0 to 4; the active set marks the selected tab, the
     * inactive set the others.
     */
    int[] tabColorsActive = ColorResources.activeIcons;
    int[] tabColorsInactive = ColorResources.inactiveIcons;
    private int defaultSize = 1000;
    /**
     * The same Matrix object is handed to the BrushView through setMatrix, and fitBitmap later
     * resets and rebuilds it in place.
     */
    Matrix matrix = new Matrix();
    /**
     * True until the first global layout computes the fit, then false, so later layout passes
     * leave the matrix alone.
     */
    boolean fitted = true;
    private int defaultTab = 0;
    /**
     * Cleared on the first eraser size change.
     */
    boolean firstLaunch = true;

    /**
     * Needs setBitmap to have run and screenWidth and screenHeight from bindViews; it records the
     * scaled size for the layout-time fit, then adds the BrushView with the brush listener and the
     * shared matrix.
     */
    private void setupBrushView() {
        sourceBitmap = BitmapUtils.scaleBitmap(sourceBitmap, screenWidth, screenHeight);
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();

        brushView = new BrushView(getContext(), sourceBitmap);
        brushView.setOnBrushListener(brushListener);
        brushView.setMatrix(matrix);
        brushLayout.addView(brushView);

    }

    /**
     * Maps a tab to its index in the icon arrays. All five tabs stay, with or without brush
     * assets, so each tab keeps its own icon.
     */
    private int getTabPosition(TabLayout.Tab tab) {
        return tab.getPosition();
    }

    /**
     * Fills colorItems, created in bindViews, from the list_colors array, then inserts a
     * colorPicker entry at index 0, so the color at array index i ends up at list position i + 1.
     * The brush starts with the first array color, not the picker entry. An empty array leaves
     * only the picker and the color unchanged. brushView must already exist.
     */
    private List<CollageItem> loadColors() {
        String[] colorList = getResources().getStringArray(R.array.list_colors);
        for (int i = 0; i < colorList.length; i++) {
            colorItems.add(new CollageItem(colorList[i], false));
        }
        colorItems.add(0, new CollageItem("colorPicker", false));
        if (colorList.length > 0)
            brushView.setColor(Color.parseColor(colorList[0]));
        return colorItems;
    }

    /**
     * Builds one list item per folder under assets/brushes, using the first file listed in that
     * folder as its image path. An IOException on one folder skips only that folder; any other
     * exception stops the scan and keeps the items added so far. With no folders the list is
     * empty.
     */
    private List<StickerItem> loadBrushes() {
        brushItems = new ArrayList<>();
        try {
            brushNames = getActivity().getAssets().list("brushes"); // Names of the brush folders in the assets
            if (brushNames != null && brushNames.length > 0) {
                for (int i = 0; i < brushNames.length; i++) {
                    try {
                        String[] brushSet = getActivity().getAssets().list("brushes" + "/" + brushNames[i]);
                        StickerItem item = new StickerItem(noId, "brushes" + "/" + brushNames[i] + "/" + brushSet[0]);
                        item.setKind(3);
                        brushItems.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        return brushItems;
    }

    /**
     * Saved eraser stroke width, written by saveSize; 50 when nothing is stored yet.
     */
    private int getSavedSize() {
        return getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("size", 50);
    }

    /**
     * Texture brush size from the brush preferences file, 50 when the key is absent.
     */
    private int getSavedBrushWidth() {
        return getContext().getSharedPreferences("brush", Context.MODE_PRIVATE).getInt("width", 50);
    }

    private void setupButtons() {

        // Save passes whatever BrushView returns from getSourceBitmap to the host; callback is set
        // through setCallback and cleared in onDetach.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = brushView.getSourceBitmap();
                callback.onSave(bitmap);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBack();
            }
        });
    }

    /**
     * Must run after createListeners and setupBrushView: the adapter needs colorListener, and
     * loadColors sets the brush color. The custom color callback opens the color dialog.
     */
    private void setupColorAdapter() {
        colorAdapter = new CollageDataHolder((ArrayList<CollageItem>) loadColors(), getContext(), colorListener);
        colorAdapter.setCustomColorCallback(() -> onCustomColorClick());
    }

    private void createListeners() {

        // Empty; it is only there so BrushView is given a listener.
        brushListener = new BrushView.OnBrushListener() {
            @Override
            public void onBrushChanged() {

            }
        };


        // pos indexes colorItems directly, so it already counts the picker entry at position 0.
        // showBrushPanel also switches eraser mode off before the color is applied.
        colorListener = new ColorPickListener() {
            @Override
            public void onColorPicked(int pos) {
                showBrushPanel();
                int selectedColor = Color.parseColor(colorItems.get(pos).getColor());
                brushView.setColor(selectedColor);
            }
        };

        // Reacts only to user drags, so the setProgress calls made in onTabSelected do not rewrite
        // the brush size. The circle preview shows the new size during the drag and hides on
        // release.
        brushSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText("" + progress);
                    brushView.setSizeBitmap(progress);
                    circlePreview.setShow(true);
                    circlePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };
        // The bar runs in percent and the paint alpha in 0 to 255, hence the 2.55 factor: progress
        // 20 gives 51 for both the paint and the preview.
        brushAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    brushView.setAlphaPaint(progress * 2.55f);
                    alphaText.setText("" + progress);
                    circlePreview.setShow(true);
                    circlePreview.setAlphaPaint((int) (progress * 2.55f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };
        // Solid mode writes the solid stroke width rather than the texture size, so the texture
        // tab and the color tabs keep separate sizes.
        solidSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText("" + progress);
                    brushView.setStrokeWidthSolid(progress);
                    circlePreview.setShow(true);
                    circlePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // Same percent-to-alpha mapping as the texture alpha listener.
        solidAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    circlePreview.setShow(true);
                    brushView.setAlphaPaint(progress * 2.55f);
                    circlePreview.setAlphaPaint((int) (progress * 2.55f));
                    alphaText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // Blend shares setStrokeWidthSolid with the solid and blur tabs, so a size set in one of
        // these three carries over to the others.
        blendSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText("" + progress);
                    brushView.setStrokeWidthSolid(progress);
                    circlePreview.setShow(true);
                    circlePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // Blend alpha goes to the same paint alpha as the other modes.
        blendAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    circlePreview.setShow(true);
                    brushView.setAlphaPaint(progress * 2.55f);
                    alphaText.setText("" + progress);
                    circlePreview.setAlphaPaint((int) (progress * 2.55f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // Blur size also drives the shared solid stroke width.
        blurSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText("" + progress);
                    brushView.setStrokeWidthSolid(progress);
                    circlePreview.setShow(true);
                    circlePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };

        // The raw percent goes to setBlurRadiusLight, while only the preview circle gets the 0 to
        // 255 value: progress 20 sets a blur radius value of 20 and a preview alpha of 51.
        blurAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if (fromUser) {
                    circlePreview.setShow(true);
                    brushView.setBlurRadiusLight(i);
                    alphaText.setText("" + i);
                    circlePreview.setAlphaPaint((int) (i * 2.55f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        };
    }

    /**
     * Loads every file in the tapped brush folder as a bitmap and gives the whole set to
     * BrushView. It then reapplies the size seek bar value so the new bitmaps use the size already
     * shown. position indexes brushNames, so list order must match the folder order from
     * loadBrushes. An IOException from the asset listing skips setBitmaps and keeps the previous
     * set.
     */
    private void loadBrushSet(StickerItem item, final int position) {
        brushAdapter.setSelectedPosition(position);
        List<Bitmap> brushes = new ArrayList<>();
        try {
            String[] brushSet = getActivity().getAssets().list("brushes" + "/" + brushNames[position]);
            for (int i = 0; i < brushSet.length; i++) {
                StickerItem brushItem = new StickerItem(noId, "brushes" + "/" + brushNames[position] + "/" + brushSet[i]);
                brushes.add(BitmapLoader.load(getContext(), brushItem.imageUrl, noId));
            }
            brushView.setBitmaps(brushes);
            brushView.setSizeBitmap(sizeSeekBar.getProgress());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onCustomColorClick() {
        showColorDialog();
    }

    /**
     * Target for live color changes in the dialog; it does nothing, and only the OK button applies
     * a color.
     */
    private static void onColorChanged(int selectedColor) {
    }

    /**
     * The arguments bundle is empty; the bitmap and callback arrive through setBitmap and
     * setCallback before the view is created.
     */
    public static BrushFragment newInstance() {
        BrushFragment fragment = new BrushFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // Scales a bitmap taller than the free area down to fit it, else centers it vertically
    private void fitBitmap() {

        // Resetting first keeps repeated calls from stacking transforms. Example: a 1500 px free
        // area and a 1080x1800 bitmap on a 1080 px wide screen give scale 1500/1800 ≈ 0.833 and
        // offsetX (1080 − 900) / 2 = 90, so the image shrinks and is centered horizontally. A
        // 1080x1200 bitmap keeps its size and moves down by (1500 − 1200) / 2 = 150.
        matrix.reset();
        if (bitmapHeight > fitHeight) {
            matrix.postScale(scale, scale);
            matrix.postTranslate(offsetX, 0);
        } else {
            matrix.postTranslate(0, offsetY);
        }
    }

    /**
     * Writes the alpha key of the alpha preferences file; onDestroy calls it with 255.
     */
    private void saveAlpha(int alpha) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("alpha", Context.MODE_PRIVATE).edit();
        editor.putInt("alpha", alpha);
        editor.apply();
    }

    /**
     * Persists the eraser width that getSavedSize reads back; apply writes asynchronously, so
     * frequent seek bar updates do not block the UI thread.
     */
    private void saveSize(int size) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        editor.putInt("size", size);
        editor.apply();
    }


    /**
     * Loads the first folder the same way as loadBrushSet, but restores the saved eraser width and
     * saved brush size instead of reading the seek bar. setupBrushList calls it only when at least
     * one folder exists, so brushNames[0] is present.
     */
    private void loadDefaultBrushes() {
        brushAdapter.setSelectedPosition(0);
        List<Bitmap> brushes = new ArrayList<>();
        try {
            String[] brushSet = getActivity().getAssets().list("brushes" + "/" + brushNames[0]);
            for (int i = 0; i < brushSet.length; i++) {
                StickerItem brushItem = new StickerItem(noId, "brushes" + "/" + brushNames[0] + "/" + brushSet[i]);
                brushes.add(BitmapLoader.load(getContext(), brushItem.imageUrl, noId));
            }
            brushView.setBitmaps(brushes);
            brushView.setStrokeWidth(getSavedSize());
            brushView.setSizeBitmap(getSavedBrushWidth());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tabs whose custom view holds an android.R.id.text1 TextView are recolored; others are
     * left as they are.
     */
    private void setTabTextColor(TabLayout.Tab tab, int colorResId) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            TextView textView = tabView.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
            }
        }
    }

    /**
     * Must run after setupBrushView, because loadDefaultBrushes and the tab selection below both
     * call into brushView. With no brush folders the adapter is never created, and selecting tab 1
     * runs onTabSelected case 1, so the screen opens on the eraser.
     */
    public void setupBrushList() {
        List<StickerItem> brushItems = loadBrushes();
        hasBrushes = brushItems.size() > 0;
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushList.setLayoutManager(manager);
        brushList.setItemAnimator(new DefaultItemAnimator());
        if (hasBrushes) {
            // The selected position is set to 0 by loadDefaultBrushes right after.
            brushAdapter = new StickerAdapter(brushItems, getContext(), R.layout.ritem_brush);
            brushAdapter.setShowPlaceholderBg(false);
            brushAdapter.setItemClickListener((StickerItem item, int position) -> loadBrushSet(item, position));
            brushList.setAdapter(brushAdapter);
            loadDefaultBrushes();
        } else {
            brushTabs.selectTab(brushTabs.getTabAt(0));
            brushTabs.getTabAt(1).select();
        }
    }

    /**
     * Looks up every view and reads the screen size before the other setup steps. The tab and seek
     * bar listeners registered here reach brushView only when they fire, after onCreateView has
     * created it. colorItems is also created here, ahead of loadColors.
     */
    public void bindViews(View view) {
        brushLayout = view.findViewById(R.id.linear_brushes);
        brushTabs = view.findViewById(R.id.tablayout_brushes);
        brushList = view.findViewById(R.id.listBrushes);
        customBrushPanel = view.findViewById(R.id.custom_brushes);
        eraserPanel = view.findViewById(R.id.eraser_brushes);
        backButton = view.findViewById(R.id.btnBack_brush);
        headerFrame = view.findViewById(R.id.pip_header_cut);
        sizeSeekBar = view.findViewById(R.id.sizeBitmap);
        eraserSeekBar = view.findViewById(R.id.sizeEraser);
        alphaSeekBar = view.findViewById(R.id.alphaBitmap);
        eraserText = view.findViewById(R.id.txtEraser);
        alphaText = view.findViewById(R.id.txtAlpha);
        sizeText = view.findViewById(R.id.txtSizeBitmap);
        // Seeds the eraser bar with the saved width before its listener is attached further down,
        // so this setProgress is not persisted again.
        eraserText.setText("" + getSavedSize());
        eraserSeekBar.setProgress(getSavedSize());
        saveButton = view.findViewById(R.id.btnSave_brush);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        circleImage = view.findViewById(R.id.imvCircle);
        colorItems = new ArrayList<>();
        circlePreview = view.findViewById(R.id.circleSize);
        circlePreview.setShow(false);

        AppUtils.setupTabLayout(brushTabs, getActivity());

        brushTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Highlights the tab's icon and text, then reconfigures the brush view and the
                // shared controls for that tab.
                tab.setIcon(tabColorsActive[getTabPosition(tab)]);
                setTabTextColor(tab, R.color.blur_earser_title);
                int tabPosition = tab.getPosition();
                switch (tabPosition) {
                    // Texture brushes use mode 1 with the brush list adapter. The bars are
                    // refreshed from the brush view's current values; attaching the listeners
                    // first is harmless because they ignore changes not made by the user.
                    case 0:
                        showBrushPanel();
                        if (brushView != null) {
                            brushView.setEraserMode(false);
                        }
                        brushList.setAdapter(brushAdapter);
                        brushView.setMode(1);
                        sizeSeekBar.setOnSeekBarChangeListener(brushSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(brushAlphaListener);
                        sizeSeekBar.setProgress(brushView.getSizeBitmap());
                        sizeText.setText("" + brushView.getSizeBitmap());
                        alphaText.setText("" + brushView.getAlphaPaint());
                        break;

                    // The eraser only toggles eraser mode and swaps panels; its width comes from
                    // the separate eraser bar.
                    case 1:
                        showEraserPanel();
                        brushView.setEraserMode(true);
                        break;

                    // Modes 2, 3 and 4 all show the color list and read the same solid stroke
                    // width and paint alpha; they differ only in mode number and listener pair.
                    case 2:
                        showBrushPanel();
                        brushView.setMode(2);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(solidSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(solidAlphaListener);
                        sizeText.setText("" + (int) brushView.getStrokeWidthSolid());
                        alphaText.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 3:
                        showBrushPanel();
                        brushView.setMode(3);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(blendSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(blendAlphaListener);
                        sizeText.setText("" + (int) brushView.getStrokeWidthSolid());
                        alphaText.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;

                    case 4:
                        showBrushPanel();
                        brushView.setMode(4);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(blurSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(blurAlphaListener);
                        sizeText.setText("" + (int) brushView.getStrokeWidthSolid());
                        alphaText.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // With brushes, pos is 0 and every tab is greyed when left. Without brushes, pos
                // is 1, so tab 0 keeps its icon and text color.
                int pos = !hasBrushes ? 1 : 0;
                if (getTabPosition(tab) >= pos) {
                    tab.setIcon(tabColorsInactive[getTabPosition(tab)]);
                    setTabTextColor(tab, R.color.white);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Starts with tab 0 on its active icon and tabs 1 to 4 on inactive icons.
        ColorResources.applyTabColors(tabColorsInactive, tabColorsActive, brushTabs);
        brushTabs.getTabAt(0).setIcon(tabColorsActive[0]);
        brushTabs.getTabAt(1).setIcon(tabColorsInactive[1]);
        brushTabs.getTabAt(2).setIcon(tabColorsInactive[2]);
        brushTabs.getTabAt(3).setIcon(tabColorsInactive[3]);
        brushTabs.getTabAt(4).setIcon(tabColorsInactive[4]);

        // This listener has no fromUser check, so a programmatic setProgress in showEraserPanel
        // also runs it and persists the value. The preview circle is drawn fully opaque at 255.
        eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserText.setText("" + progress);
                brushView.setStrokeWidth(progress);
                saveSize(progress);
                if (firstLaunch) firstLaunch = false;

                circlePreview.setShow(true);
                circlePreview.setSize(progress);
                circlePreview.setAlphaPaint(255);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePreview.setShow(false);
            }
        });

        // Header, list and tab heights are only known after layout, so the fit is computed here
        // once. fitHeight is the screen height minus those three heights; see fitBitmap for a
        // worked example.
        brushTabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (fitted) {
                    fitHeight = screenHeight - headerFrame.getHeight() - brushList.getHeight() - brushTabs.getHeight();
                    scale = (float) fitHeight / (float) bitmapHeight;
                    offsetX = (screenWidth - bitmapWidth * scale) / 2;
                    offsetY = (screenHeight - headerFrame.getHeight() - brushList.getHeight() - brushTabs.getHeight() - bitmapHeight) / 2.0f;
                    fitBitmap();
                    fitted = false;
                }
            }
        });
    }

    /**
     * Forwards to callback.onBack, the same call the back button makes.
     */
    public void onBackClicked() {
        callback.onBack();
    }


    /**
     * setupBrushView scales this bitmap, so it must be set before onCreateView.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * onSave receives the bitmap from the brush view; onBack receives nothing.
     */
    public interface Callback {
        void onSave(Bitmap bitmap);

        void onBack();
    }

    /**
     * Opens a color wheel starting at white. Only OK applies the chosen color to the brush; live
     * changes and Cancel do nothing.
     */
    public void showColorDialog() {
        ColorDialogBuilder
                .with(getContext())
                .setTitle("Choose color")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorChangedListener(selectedColor -> BrushFragment.onColorChanged(selectedColor))
                .setPositiveButton("OK", new ColorSelectListener() {
                    @Override
                    public void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        brushView.setColor(selectedColor);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Shows the list and the size and alpha panel, hides the eraser panel, and turns eraser mode
     * off, so picking a color also leaves eraser mode.
     */
    public void showBrushPanel() {
        brushList.setVisibility(View.VISIBLE);
        customBrushPanel.setVisibility(View.VISIBLE);
        eraserPanel.setVisibility(View.INVISIBLE);
        brushView.setEraserMode(false);
    }

    /**
     * Reloads the saved width into the eraser bar each time the panel opens; SeekBar only fires
     * the listener when the value actually changes.
     */
    public void showEraserPanel() {
        eraserText.setText("" + getSavedSize());
        eraserSeekBar.setProgress(getSavedSize());

        brushList.setVisibility(View.INVISIBLE);
        customBrushPanel.setVisibility(View.INVISIBLE);
        eraserPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: views first, then listeners, then the brush view, color adapter and brush
     * list, since each step reads fields set by the one before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rfragment_brushes, container, false);
        bindViews(view);
        createListeners();
        setupBrushView();
        setupColorAdapter();
        setupBrushList();
        setupButtons();
        // Applies the same texture brush setup as onTabSelected case 0, but directly rather than
        // through the tab listener.
        brushView.setMode(1);
        sizeSeekBar.setOnSeekBarChangeListener(brushSizeListener);
        alphaSeekBar.setOnSeekBarChangeListener(brushAlphaListener);
        sizeText.setText("" + brushView.getSizeBitmap());
        alphaText.setText("" + brushView.getAlphaPaint());
        sizeSeekBar.setProgress(brushView.getSizeBitmap());
        alphaSeekBar.setProgress(brushView.getAlphaPaint());
        return view;
    }

    /**
     * Writes full opacity to the alpha preference when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        saveAlpha(255);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Drops the host callback so the detached fragment no longer holds a reference to it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
}
