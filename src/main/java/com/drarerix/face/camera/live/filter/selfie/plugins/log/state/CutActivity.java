/*
 * Runs a photo-cutting editor. It decodes a source image picked by the "from" intent extra and
 * shows it in a path-drawing view. Once onBitmapReady receives a bitmap, it switches to two tabs:
 * an eraser with a brush panel, and a blur view over the cut path. The working result lives in
 * currentBitmap, which the eraser listener and tab switches keep replacing; the save button crops
 * it to the cut path's bounding box and writes a PNG on a background task. Where that PNG goes and
 * which screen opens next depend on sourceType, and a gallery pick can chain into the frame editor
 * through ResultRouter.
 */
package com.drarerix.face.camera.live.filter.selfie.plugins.log.state;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.ActivityLauncher;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.CutPathView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EraserView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnVisibilityListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnUpdateListener;
import com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator.SaveAndShareActivity;
import com.drarerix.face.camera.live.filter.selfie.view.decoration.FrameEditorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.blur.BlurFragment;

import helper.ActivityHelper;

import utils.AppUtils;

import brush.BrushPanel;

import imaging.ImageRotator;

import router.ResultRouter;

import colors.ColorResources;

import sweet.face.camera.live.filter.selfie.R;

public class CutActivity extends AppCompatActivity {


    /**
     * Static, so one matrix is shared by every instance of this activity and by any class that
     * reads CutActivity.imageMatrix. updateMatrix rebuilds it and onDestroy resets it to identity.
     */
    public static Matrix imageMatrix = new Matrix();
    /**
     * Static bitmap built with Bitmap.createBitmap, from the bitmap given to onBitmapReady or,
     * when sourceType is 999, from the decoded image.
     */
    public static Bitmap sourceCopy;
    private CutPathView drawingView;
    private EraserView eraserView;
    View backButton;
    View saveButton;
    int boundLeft,boundTop;
    /**
     * True while the path-drawing stage is showing, so back closes the activity; when false, back
     * returns from the tabs to drawing. onBitmapReady clears it; save and back set it.
     */
    boolean atRoot=true;
    Bitmap currentBitmap;
    ActivityHelper activityHelper;
    private int imageWidth, imageHeight;
    private int screenWidth, screenHeight;
    private float scale, offsetX, offsetY;
    private Bitmap originalBitmap;
    FrameLayout headerLayout;
    int[] extraColors =ColorResources.extraColors ,mainColors=ColorResources.mainColors;
    /**
     * Value of the "from" extra (default 0). It picks how the source is decoded, how the image is
     * placed, where the PNG is saved and what opens after saving.
     */
    int sourceType;
    String savedPath;
    private Path cropPath;
    /**
     * Makes computeLayout one-shot: it is cleared after the first layout pass that finds a drawing
     * view.
     */
    private boolean needsLayout = true;
    RelativeLayout container;
    public OnVisibilityListener stickerInfo;
    OnUpdateListener viewState;
    BrushPanel brushPanel;
    BlurFragment blurFragment;
    TabLayout tabLayout;
    ImageView imageView;
    // set when switching to the blur tab so the next slider callbacks are ignored
    boolean skipStrokeUpdate=false,skipBlurUpdate=false,skipRadiusUpdate=false,fromShop=false;
    BrushPanel.BrushPanelListener brushListener;
    BlurFragment.BlurListener blurListener;
    EraserView.EraserChangeListener eraserListener;
    ResultRouter resultRouter;


    /**
     * Builds a polyline from the "points" extra and shifts it by the negative bound corner, so a
     * point (120, 300) with bounds (100, 250) becomes (20, 50). It needs the extras present and
     * brushPanel already created by setupTabs, since it ends by showing that panel.
     */
    private void readIntentPoints() {
        boundLeft = getIntent().getExtras().getInt("boundLeft");
        boundTop = getIntent().getExtras().getInt("boundTop");

        ArrayList<Point> pathPoints = getIntent().getExtras().getParcelableArrayList("points");
        Path tempPath = new Path();
        for (int i = 0; i < pathPoints.size(); i++) {
            float x = pathPoints.get(i).x;
            float y = pathPoints.get(i).y;
            if (i == 0) tempPath.moveTo(x, y);
            else tempPath.lineTo(x, y);
        }
        Matrix offsetMatrix = new Matrix();
        offsetMatrix.postTranslate(-boundLeft, -boundTop);
        cropPath = new Path();
        cropPath.addPath(tempPath, offsetMatrix);
        showFragment(brushPanel);
    }

    /**
     * Type 0 reads the brush size and any other type reads the hardness; both default to 50 when
     * never saved. saveSetting writes the same keys.
     */
    private int getSavedSetting(int type) {
        SharedPreferences prefs = getSharedPreferences("setting", MODE_PRIVATE);
        return type == 0 ? prefs.getInt("size", 50) : prefs.getInt("hardness", 50);
    }

    /**
     * The saved file is passed as the string form of the URI from AppUtils.getUriForFile, not as
     * the raw path.
     */
    private void openSaveAndShare(String path) {
        Intent intent = new Intent(getApplicationContext(), SaveAndShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CHOOSE", AppUtils.getUriForFile(this, new File(path), false).toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap;
                Path cropPath;
                // Both branches save currentBitmap; only the path differs. It uses the drawing
                // view's path when that view has one, and otherwise the path read from the intent.
                if (drawingView != null && drawingView.getPath() != null) {
                    bitmap = currentBitmap;
                    cropPath = drawingView.getPath();
                } else {
                    bitmap = currentBitmap;
                    cropPath = CutActivity.this.cropPath;
                }
                saveBitmap(cropToPath(bitmap, cropPath));
                // atRoot is set before the asynchronous save ends, so a back press during saving
                // closes the activity instead of returning to drawing.
                atRoot = true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Must run before setupTabs and createEraser, which hand these listener fields to the brush
     * panel, blur fragment and eraser; called later, those would get null.
     */
    private void createListeners() {
        brushListener = new BrushPanel.BrushPanelListener() {
            @Override
            public void onSizeSeekEnd() {
                // Releasing either slider removes the preview icon that updatePreview put over the
                // editor.
                removeFromContainer(imageView);
            }

            @Override
            public void onHardnessSeekEnd() {
                removeFromContainer(imageView);
            }

            @Override
            public void onRestoreMode() {
                eraserView.setRestore(true);
            }

            @Override
            public void onEditModeChanged(boolean value) {
                switchEditMode(value);
            }

            @Override
            public void onStickerInfoChanged(OnVisibilityListener info) {
                stickerInfo = info;
            }

            @Override
            public void onHardnessChanged(int value) {
                // After a switch to the blur tab both flags are set: the first hardness callback
                // clears skipBlurUpdate, the second clears skipRadiusUpdate, and only the third
                // reaches the eraser and preview.
                if(!skipBlurUpdate){
                    if(!skipRadiusUpdate){
                        eraserView.setBlurRadius(value);
                        updatePreview(1, value);
                    }else{
                        skipRadiusUpdate=false;
                    }
                }else {
                    skipBlurUpdate=false;
                }

            }

            @Override
            public void onEraseMode() {
                eraserView.setRestore(false);
            }

            @Override
            public void onSizeChanged(int value) {
                // One size callback is dropped after a blur-tab switch. Later ones set the eraser
                // stroke and redraw the size preview, which also saves the value.
                if(!skipStrokeUpdate){
                    eraserView.setStrokeWidth(value);
                    updatePreview(0, value);
                }else {
                    skipStrokeUpdate=false;
                }

            }
        };

        blurListener = new BlurFragment.BlurListener() {
            @Override
            public void onBlurChanged(int value) {
                // drawingView is set by selectTab(1) before blurFragment is shown, so blur changes
                // go straight to that cut-path view.
                drawingView.applyStrokeBlur(value);
            }
        };


        eraserListener = new EraserView.EraserChangeListener() {
            @Override
            public void onChanged(Bitmap bitmap) {
                // Keeps currentBitmap equal to the eraser's latest output, which is what the save
                // button crops.
                currentBitmap = bitmap;
            }
        };
    }

    private void hideTabs() {
        tabLayout.setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
    }

    private void bindViews() {
        backButton = findViewById(R.id.btnBack);
        saveButton = findViewById(R.id.btnSave);
        container = findViewById(R.id.linear);
        imageView = findViewById(R.id.copedImage);
        tabLayout = findViewById(R.id.tablayout_cut);
        headerLayout = findViewById(R.id.pip_header_cut);
        AppUtils.setupTabLayout(tabLayout, CutActivity.this);
        // Global layout fires on every pass, but computeLayout acts only on the first one that
        // finds a drawing view, when the header height is known.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> computeLayout());
        // sourceType is read here because loadImage, called next in onCreate, depends on it.
        sourceType = getIntent().getIntExtra("from", 0);
        activityHelper = new ActivityHelper(this);
    }

    private void computeLayout() {
        if (drawingView == null || !needsLayout) return;
        // Fits the image height into the screen minus the header. With a 1920 px screen, a 160 px
        // header and a 2000 px image, scale is 1760 / 2000 = 0.88, and offsetX centres the scaled
        // width.
        scale = (float) (screenHeight - headerLayout.getHeight()) / imageHeight;
        offsetX = (screenWidth - imageWidth * scale) / 2f;
        // offsetY centres the unscaled image in the height left after header and tabs.
        // updateMatrix uses it only for images not taller than the screen.
        offsetY = (screenHeight - headerLayout.getHeight() - tabLayout.getHeight() - imageHeight) / 2f;
        updateMatrix();
        needsLayout = false;

    }
    private void updateMatrix() {
        imageMatrix.reset();


        // Images taller than the screen are scaled and centred horizontally with the values from
        // computeLayout.
        if (imageHeight > screenHeight) {
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(offsetX, 0);

        } else if(sourceType==999){
            // The 999 source is centred unscaled with 200 px held back vertically: an 800 x 1000
            // image on a 1080 x 1920 screen moves by (140, 360).
            imageMatrix.postTranslate((screenWidth  -  imageWidth)/ 2.0f,  (screenHeight - imageHeight-200)/2.0f);

        }
        else
        {
            // loadImage already resized these images to the screen width, so only a vertical shift
            // is needed.
            imageMatrix.postTranslate(0, offsetY);
        }
    }

    private void removeFromContainer(View view) {
        container.removeView(view);
    }

    private void saveSetting(int type, int value) {
        SharedPreferences.Editor editor = getSharedPreferences("setting", MODE_PRIVATE).edit();
        editor.putInt(type == 0 ? "size" : "hardness", value);
        editor.apply();
    }

    private void selectTab(int tabIndex) {
        // Tab 0 shows the eraser with the brush panel, tab 1 the blur view over the cut path;
        // other positions do nothing.
        if (tabIndex != 0) {
            if (tabIndex == 1) {
                // The blur view is built from the eraser's cropped output, so erasing done so far
                // carries into the blur tab.
                currentBitmap = eraserView.getCropBitmap();
                drawingView = new CutPathView(this, currentBitmap);
                drawingView.setPath(cropPath);
                drawingView.setStateBlur(true);
                removeFromContainer(eraserView);
                showInContainer(drawingView);
                showFragment(blurFragment);
                skipStrokeUpdate=true;
                skipBlurUpdate=true;
                skipRadiusUpdate=true;
            }
        } else {
            // Returning to tab 0 expects drawingView to exist. The eraser is rebuilt from
            // currentBitmap, the latest blur-tab result, and createEraser gives it the drawing
            // view's path.
            drawingView.setStateBlur(false);
            removeFromContainer(drawingView);
            createEraser(currentBitmap);
            showInContainer(eraserView);
            showFragment(brushPanel);
        }
    }

    private void setupTabs(TabLayout tabLayout) {
        // The panel starts from the saved size and hardness. Each call makes a new panel and blur
        // fragment, so onBackPressed calling it again starts the tabs afresh with the latest saved
        // values.
        brushPanel = BrushPanel.newInstance(getSavedSetting(0), getSavedSetting(1));
        brushPanel.setBrushPanelListener(brushListener);
        // viewState is the same panel object, notified by onBackPressed.
        viewState = brushPanel;
        blurFragment = new BlurFragment();
        blurFragment.setListener(blurListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }
    private void showTabs(){
        tabLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
    }
    private void showInContainer(View view) {
        // The preview icon is layered over the current editor view; any other view replaces
        // everything in the container.
        if (view != imageView)
        {
            container.removeAllViews();
        }
        container.addView(view);
    }

    private void updatePreview(int which, int size) {
        // Removed first because addView rejects a view that already has a parent; re-adding also
        // puts the icon back on top.
        removeFromContainer(imageView);
        Bitmap bitmap = which == 0 ? createSizePreview(size) : createHardnessPreview(size);
        imageView.setImageBitmap(bitmap);
        showInContainer(imageView);
    }

    private Bitmap cropToPath(Bitmap source, Path path) {
        // A null source falls back to the original image, and a null path returns it uncropped.
        Bitmap croppedBitmap = source != null ? source : originalBitmap;
        if (path == null) return croppedBitmap;

        Region region = new Region();
        Rect bounds = new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight());
        // The region is the path clipped to the bitmap's rectangle, so its bounds stay inside the
        // bitmap. The crop keeps the whole bounding box, pixels outside the path included: a path
        // spanning x 200–600 and y 300–900 gives a 400 x 600 result.
        region.setPath(path, new Region(bounds));
        Rect cropBounds = region.getBounds();
        try {
            // If the path covers nothing, the bounds are empty and createBitmap throws for zero
            // size; the catch then returns the bitmap uncropped.
            croppedBitmap = Bitmap.createBitmap(croppedBitmap, cropBounds.left, cropBounds.top, cropBounds.width(), cropBounds.height());
        } catch (Exception ignored) {
        }

        return croppedBitmap;
    }



    /**
     * Replaces whatever fragment sits in R.id.content.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .commit();
    }




    public  void pickImage()
    {
        ActivityLauncher.launch(this,  "Home-Frame");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // onActivityResult checks for request code 999 before handing the pick to
            // resultRouter. If no app can handle the chooser, a toast is shown instead.
            startActivityForResult(Intent.createChooser(intent,"Select Picture"),999);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(CutActivity.this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes the PNG off the main thread, then routes by sourceType on the main thread. The
     * loading indicator is shown before the write and hidden after it.
     */
    void saveBitmap(Bitmap bitmap) {
        new AsyncTask<Bitmap,Void,String>(){
            @Override
            protected String doInBackground(Bitmap... bitmaps) {
                String saveLocation = "";

                try {
                    FileOutputStream outputStream;

                    // These three sources write the private internal file that decodeSourceBitmap
                    // reads for 999, -5 and -4. saveLocation keeps its initial value, so only a
                    // thrown exception yields null.
                    if(sourceType==999 || sourceType==-3|| sourceType==-2){
                        outputStream = openFileOutput("tmp191119", MODE_PRIVATE);
                    }else {
                        // Other sources get a file named by the current time in milliseconds,
                        // under the R.string.directory folder on external storage; mkdirs creates
                        // that folder on first use.
                        saveLocation = Environment.getExternalStorageDirectory().toString() + '/' + getString(R.string.directory) + '/' + String.valueOf(System.currentTimeMillis()) + ".png";
                        new File(saveLocation).getParentFile().mkdirs();
                        outputStream = new FileOutputStream(new File(saveLocation));
                    }

                    // PNG is lossless, so the quality argument 100 has no effect on the output.
                    bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();

                } catch (Exception e) {
                    // Nothing was saved, so there is no path to hand on.
                    saveLocation = null;
                }
                return saveLocation;
            }


            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                activityHelper.hideLoading();
                // A failed save says so and keeps the editor open.
                if (path == null) {
                    Toast.makeText(CutActivity.this, R.string.frame_editor_save_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Kept for onImageReady, which forwards this path to the frame editor after the
                // picker flow.
                savedPath=path;
                // -2 returns RESULT_OK to the caller with an empty intent.
                if(sourceType==-2){
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                }else {
                    // -3 and 975 open the frame editor on the saved path with the hideBlur,
                    // hideEffect and hideGlitch extras set. Shop details from this activity's own
                    // extras are passed on only when fromShop is set.
                    if(sourceType==-3||sourceType==975){
                        int maxSize = AppUtils.getMaxImageSize(CutActivity.this,1,1500) ;
                        Intent intent=new Intent(getApplicationContext(), FrameEditorActivity.class);
                        intent.putExtra("selectedImagePath",path);
                        intent.putExtra("MAX_SIZE",maxSize);
                        intent.putExtra("selectedFrameRes",0);
                        intent.putExtra("selectedFrameType",0);
                        intent.putExtra("fromFrame",-3);
                        intent.putExtra("hideBlur",true);
                        intent.putExtra("hideEffect",true);
                        intent.putExtra("hideGlitch",true);
                        if(fromShop){
                            intent.putExtra("shop",true);
                            intent.putExtra("typeItem", getIntent().getExtras().getString("typeItem"));
                            intent.putExtra("package",getIntent().getExtras().getString("package"));
                        }else {
                            intent.putExtra("shop",false);
                        }
                        AppUtils.prepareEditorLaunch(CutActivity.this);
                        CutActivity.this.startActivity(intent);
                    }
                    else if(sourceType==-4){
                        // -4 opens the picker and returns before finish, so this activity stays
                        // alive to receive the pick in onActivityResult.
                        pickImage();
                        return;
                    }else if(sourceType==999){
                        // 999 hands the saved path back to the caller under "bitmap".
                        Intent intent=new Intent();
                        intent.putExtra("bitmap",path);
                        setResult(RESULT_OK,intent);
                    }
                    else {
                        openSaveAndShare(path);
                    }
                }
                // Every successful save except -4 ends this activity.
                finish();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Skips the loading indicator when the activity is already finishing.
                if(!CutActivity.this.isFinishing()){activityHelper.showLoading();}
            }
        }.execute(bitmap);
    }

    public void setCropPath(Path path) {
        this.cropPath = path;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        currentBitmap=bitmap;
    }
    /**
     * Takes the finished bitmap into the tab stage. It keeps a working copy and the static
     * sourceCopy, shows the tabs and builds the eraser through selectTab(0). Clearing atRoot makes
     * back return to drawing instead of closing.
     */
    public void onBitmapReady(Bitmap bitmap) {
        currentBitmap = Bitmap.createBitmap(bitmap);
        sourceCopy = Bitmap.createBitmap(bitmap);
        showTabs();
        selectTab(0);
        atRoot = false;
    }

    /**
     * true brings back the existing eraser. false builds a new cut-path view from the eraser's
     * cropped output with translation on, replacing any earlier drawingView.
     */
    public void switchEditMode(boolean isDrawing) {
        View target;
        if (isDrawing) {
            container.removeAllViews();
            target = eraserView;
        } else {
            container.removeAllViews();
            currentBitmap = eraserView.getCropBitmap();
            drawingView = new CutPathView(this, currentBitmap);
            drawingView.setPath(cropPath);
            drawingView.setTranslate(true);
            target = drawingView;
        }
        showInContainer(target);
    }

    /**
     * Wraps bmp in a StickerView with delete and zoom icons and passes the drawing view's path
     * when one exists. It uses eraserListener, stickerInfo and brushPanel as they are at call
     * time, wires the panel's undo to this eraser and applies the saved size and hardness.
     */
    private EraserView createEraser(Bitmap bmp) {
        Bitmap icDelete = BitmapFactory.decodeResource(getResources(), R.drawable.ric_delete);
        Bitmap icZoom = BitmapFactory.decodeResource(getResources(), R.drawable.ric_zoom);
        StickerView stickerView = new StickerView(this, bmp, null, icDelete, icZoom, null, null);
        if (drawingView != null) {
            eraserView = new EraserView(this, stickerView, drawingView.getPath());
        } else {
            eraserView = new EraserView(this, stickerView);
        }
        eraserView.setOnEraserChange(eraserListener);
        eraserView.setOnUndoStateListener(stickerInfo);
        brushPanel.setOnUndoClickListener(eraserView.getOnUndoClickListener());
        eraserView.setStrokeWidth(getSavedSetting(0));
        eraserView.setBlurRadius(getSavedSetting(1));
        return eraserView;
    }


    /**
     * Maps the slider value to a blur level of 54 or more. With value 40 and saved size 50: level
     * 20 + 50 = 70, invertedRadius 0.03, diameter 100, innerRadius 50 - 1.5 = 48.5. It saves (70 -
     * 50) * 2 = 40 as hardness, while values 0 and 1 give level 54 and save 8.
     */
    public Bitmap createHardnessPreview(int value) {
        int blurRadius = value / 2;
        if (blurRadius < 1) blurRadius = 4;
        blurRadius += 50;

        float invertedRadius = (100 - blurRadius) * 0.001f;
        // The icon is twice the saved brush size; a saved size below 1 would make createBitmap
        // throw.
        int diameter = getSavedSetting(0) * 2;
        float halfDiameter = diameter / 2f;
        float innerRadius = halfDiameter - (invertedRadius * halfDiameter);

        Bitmap base = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas baseCanvas = new Canvas(base);

        Paint fillPaint = new Paint();
        fillPaint.setStrokeWidth(1.0f);
        fillPaint.setStyle(Paint.Style.FILL);
        baseCanvas.drawCircle(halfDiameter, halfDiameter, innerRadius, fillPaint);

        Bitmap soft = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
        Canvas softCanvas = new Canvas(soft);

        Path circlePath = new Path();
        circlePath.addCircle(halfDiameter, halfDiameter, innerRadius, Path.Direction.CW);
        softCanvas.drawBitmap(base, 0, 0, null);
        // The stroke paint has alpha 0 with DST_IN, so it clears the circle beneath it. Its blur
        // mask softens that clearing, making the rim fade out instead of ending sharply.
        softCanvas.drawPath(circlePath, createBlurPaint(blurRadius));
        saveSetting(1, (blurRadius - 50) * 2);


        return soft;
    }

    /**
     * Levels 1 to 99 get a blur radius of size * (100 - level) * 1.8 / 200, e.g. 50 * 30 * 1.8 /
     * 200 = 13.5 for size 50 and level 70. Levels of 100 or more get no mask.
     */
    private Paint createBlurPaint(int blurLevel) {
        int iconSize = getSavedSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(iconSize);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        BlurMaskFilter blurMask = null;
        if (blurLevel < 100 && blurLevel > 0) {
            if (blurLevel > 0) {
                blurMask = new BlurMaskFilter(iconSize * (100 - blurLevel) * 1.8f / 200.0f, BlurMaskFilter.Blur.NORMAL);
            } else {
                blurMask = new BlurMaskFilter(iconSize * 1.8f / 2f, BlurMaskFilter.Blur.NORMAL);
            }
        }
        if (blurMask != null) {
            paint.setMaskFilter(blurMask);
        }
        return paint;
    }

    /**
     * Values below 5 are raised to 5, and that clamped value is saved as the size. The icon is 10
     * px wider than the circle, so 30 gives a 40 x 40 bitmap with a radius-15 circle.
     */
    public Bitmap createSizePreview(int value) {
        if (value < 5) value = 5;
        Bitmap icon = Bitmap.createBitmap(value + 10, value + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint();
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(icon.getWidth() / 2f, icon.getHeight() / 2f, value / 2f, paint);
        saveSetting(0, value);
        return icon;
    }
    /**
     * Source 999 skips path drawing and shows the eraser overlay built in onCreate, with tabs.
     * Other sources get a new cut-path view, and currentBitmap is reset to bitmap, dropping
     * earlier edits.
     */
    private void showDrawing(Bitmap bitmap) {
        container.removeAllViews();
        if (sourceType == 999) {
            showInContainer(eraserOverlay);
            showTabs();
        } else {
            drawingView = new CutPathView(this, bitmap);
            showInContainer(drawingView);
            currentBitmap = bitmap;
        }
    }

    /**
     * Maps the EXIF codes for 90, 180 and 270 degree rotations; any other code, mirrored ones
     * included, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == 6) return 90;
        else if (exifOrientation == 3) return 180;
        else if (exifOrientation == 8) return 270;
        return 0;
    }
    private EraserView eraserOverlay;
    private double aspectRatio;


    /**
     * Non-999 images are rescaled to the screen width at their aspect ratio, so 3000 x 4000 on a
     * 1080 px screen becomes 1080 x 1440. Source 999 keeps its decoded size and becomes the
     * working bitmap. The size is read again after scaling because updateMatrix and computeLayout
     * use it.
     */
    private void loadImage() {
        originalBitmap = decodeSourceBitmap();
        // An image that cannot be decoded closes the editor with a message.
        if (originalBitmap == null) {
            Toast.makeText(this, R.string.collage_loading_error_message, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        aspectRatio = (double) imageWidth / imageHeight;
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        if (sourceType != 999) {
            Toast.makeText(this, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, screenWidth,
                    (int) (screenWidth / aspectRatio), false);
        }else {
           currentBitmap = originalBitmap;
            sourceCopy = Bitmap.createBitmap(currentBitmap);
        }
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();

        updateMatrix();
    }
    /**
     * The final return null is reached only when the -3 branch throws, which makes loadImage close
     * the editor.
     */
    private Bitmap decodeSourceBitmap() {
        if (sourceType == 975) {
            try {
                String path = getIntent().getStringExtra("path");
                int orientation = AppUtils.getExifOrientation(path);

                FileInputStream inputStream = new FileInputStream(path);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // Widths under 500 are upscaled and widths over 1500 downscaled before orientation
                // is applied.
                if (bitmap.getWidth() < 500) bitmap = AppUtils.upscaleBitmap(bitmap);
                if (bitmap.getWidth() > 1500) bitmap = AppUtils.downscaleBitmap(bitmap);
                return AppUtils.applyOrientation(bitmap, path, orientation);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        if (sourceType == -3) {
            String path = getIntent().getStringExtra("path");
            int orientation = getIntent().getExtras().getInt("orientationImage", 0);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap.getWidth() < 500) bitmap = AppUtils.upscaleBitmap(bitmap);
                if (bitmap.getWidth() > 1500) bitmap = AppUtils.downscaleBitmap(bitmap);

                return AppUtils.applyOrientation(bitmap, path, orientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sourceType == 999 || sourceType == -5 || sourceType == -4) {
            FileInputStream inputStream = null;
            try {
                // These sources read the private file that saveBitmap writes for 999, -3 and -2.
                inputStream = openFileInput("tmp191119");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            String path = getFileStreamPath("tmp191119").getAbsolutePath();

            try {
                return AppUtils.applyOrientation(bitmap, path, AppUtils.getExifOrientation(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;

        }
        else {
            String path = getIntent().getStringExtra("path");
            int orientation = getIntent().getIntExtra("orientationImage", 0);
            Bitmap original = BitmapFactory.decodeFile(path);
            // Rotation here comes from the "orientationImage" extra, not the file's EXIF data.
            // When the rotator returns null, the unrotated image is used.
            Bitmap rotated = ImageRotator.rotate(original, exifToDegrees(orientation));
            return rotated != null ? rotated : original;
        }
        return null;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the pickImage request is routed; a cancelled pick leaves
        // this activity open.
        if(requestCode==999 && resultCode==RESULT_OK){
            resultRouter.handleResult(data,999);
        }
    }

    @Override
    public void onBackPressed() {
        // From the tabs, back rebuilds the drawing stage from originalBitmap, notifies the brush
        // panel through viewState, hides the tabs and recreates the tab fragments.
        if (atRoot) {
            finish();
        } else {
            updateMatrix();
            showDrawing(originalBitmap);
            viewState.onUpdate();
            atRoot = true;
            hideTabs();
            tabLayout.setVisibility(View.GONE);
            setupTabs(tabLayout);


        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ractivity_cut);

        // bindViews must precede loadImage, createListeners must precede setupTabs, and setupTabs
        // must precede readIntentPoints and createEraser, which use brushPanel. If loading failed,
        // loadImage has already called finish, so the rest is skipped.
        bindViews();
        loadImage();
        if (originalBitmap == null) return;
        setClickListeners();
        createListeners();
        setupTabs(tabLayout);
        hideTabs();
        if(sourceType==999){
            readIntentPoints();
            eraserOverlay = createEraser(originalBitmap);
        }
        // getExtras must be non-null here; the shop flag only matters for the -3 and 975 save
        // routes.
        fromShop=getIntent().getExtras().getBoolean("shop",false);
        showDrawing(originalBitmap);
        // The router drives the loading indicator. Once the picked image is ready, it opens the
        // frame editor with the picked file as background and closes this activity.
        resultRouter = new ResultRouter(this);
        resultRouter.setResultListener(new ResultRouter.ResultListener() {
            @Override
            public void onImageReady() {
                int maxSize = AppUtils.getMaxImageSize(CutActivity.this,1,1500) ;
                Intent intent=new Intent(getApplicationContext(), FrameEditorActivity.class);
                intent.putExtra("selectedImagePath",savedPath);
                intent.putExtra("background",resultRouter.path);
                intent.putExtra("MAX_SIZE",maxSize);
                intent.putExtra("selectedFrameRes",0);
                intent.putExtra("selectedFrameType",0);
                intent.putExtra("fromFrame",-2);
                AppUtils.prepareEditorLaunch(CutActivity.this);
                CutActivity.this.startActivity(intent);
                finish();

            }

            @Override
            public void onLoadingFinished() {
              activityHelper.hideLoading();

            }

            @Override
            public void onLoadingStarted() {
             activityHelper.showLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static matrix outlives this instance, so it is reset here before the views' bitmaps
        // are recycled.
        if (imageMatrix != null) imageMatrix.reset();
        if (drawingView != null) drawingView.recycleBitmaps();
        if (eraserView != null) eraserView.recycle();


    }


}
