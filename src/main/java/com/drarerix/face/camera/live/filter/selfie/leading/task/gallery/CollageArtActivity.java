package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.photo.frame.collageFunction.helper.Parameter;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.CanvasTool;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.ColorListPicker;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OverlayManager;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerEraserView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerFragmentHelper;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;
import com.drarerix.face.camera.live.filter.selfie.pojo.listener.CircleSizePaint;
import crop.CropFragment;
import data.CollageDataHolder;
import helpers.ActivityHelper;
import items.CollageItem;
import layouts.LayoutModel;
import panel.PanelController;
import sweet.face.camera.live.filter.selfie.R;
import utility.UtilityHelper;

import java.util.ArrayList;

/**
 * This silences lint's warning about APIs newer than the minimum SDK for the whole class. The
 * annotation adds no runtime version check, so any such call still needs its own guard.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements OnItemActionListener, View.OnClickListener {
    /**
     * This field is not final, so it is not a compile-time constant. It cannot serve as a switch
     * case label, and any class can reassign it.
     */
    public static int requestCode = 123;
    // Tool icons in their normal state
    private static final int[] toolIcons = {R.drawable.rcolumns, R.drawable.rlike, R.drawable.rbackground, R.drawable.rcustomer, R.drawable.rratio, R.drawable.rblur_white, R.drawable.rcascade, R.drawable.rsquare, R.drawable.rpen, R.drawable.redit};
    // Tool icons in their selected state
    private static final int[] toolIconsSelected = {R.drawable.rcolumns_blue, R.drawable.rlike_blue, R.drawable.rbackground_blue, R.drawable.rcustomer_blue, R.drawable.rratio_blue, R.drawable.rblur_blue, R.drawable.rcascade_blue, R.drawable.rsquare_blue, R.drawable.rpen_blur, R.drawable.redit};
    /**
     * Because it is static, all instances in the process share one value. It keeps that value
     * after this activity finishes, until some code resets it.
     */
    public static boolean isLaunched = false;
    /**
     * Only the outer array is allocated here, so all 15 rows start out null. Each row must be
     * assigned before it is indexed. Because the field is static, every instance shares the rows,
     * and they outlive any one activity.
     */
    private static int[][] actionIds = new int[15][];
    SeekBar cornerSeekBar;
    private CircleSizePaint circleSizePaint;
    private ActivityHelper collageHelper;
    View separatorView;
    ImageButton eraseModeIcon;
    LinearLayout colorContainer;
    View dividerView;
    LinearLayout editToolsLayout;
    private Animation fadeOutAnimation;
    LinearLayout filterLayout;
    private Animation fadeInAnimation;
    ImageButton blurModeIcon;
    private Animation slideOutAnimation;
    ImageButton redrawCutButton;
    private Animation slideInAnimation;
    ImageButton screenModeIcon;
    Bitmap[] bitmaps;
    private LinearLayout filterLayout2;
    OverlayManager layerController;
    private SeekBar eraserSizeSeek;
    private StickerEraserView eraserView;
    Button[] buttons;
    private StickerView pickedSticker;
    LayoutModel thumbnailAdapter;
    FrameLayout stickerContainer;
    private StickerView editedSticker;
    RecyclerView collageRecycler;
    private RelativeLayout effectPanel;
    CollageView collageView;
    StickerFragmentHelper filterTool;
    private LinearLayout blurModeButton;
    LinearLayout toolbarLayout;
    float aspectX;
    private RelativeLayout bannerLayout;
    int activeIndex;
    float aspectY;
    private SeekBar blurSeekBar;
    int lastSelectedSticker;
    ViewFlipper viewFlipper;
    private SeekBar alphaSeekBar;
    int selectedColor;
    private SeekBar alphaSeekBar2;
    ViewGroup contextMenu;
    private SeekBar brightnessSeekBar;
    CropFragment collageFragment;
    private AlertDialog dialog;
    private SeekBar blurSeekBar2;
    private LinearLayout blurModeButton2;
    private UtilityHelper utilityHelper;
    int toolIndex;
    private int backgroundIndex;
    private Bitmap tempBitmap;
    private int extraCount;
    private Bitmap topBitmap;
    private int totalExtraCount;
    private TextView counterText;
    private RecyclerView colorList;
    private CollageDataHolder colorAdapter;
    private String[] fontNames;
    private Button applyButton2;
    private ArrayList<CollageItem> itemList;
    private Button flipButton;
    private Button centerButton;
    ColorListPicker colorPicker;
    private Button cancelButton;
    private Button applyButton;
    private CanvasTool stickerLoader;
    private Button screenModeButton;
    private Button lockButton;
    RelativeLayout editLayout;
    private Button doneButton;
    private Button copyButton;
    private Button deleteButton;
    NinePatchDrawable frameDrawable;
    private Button moveButton;
    Button backButton;
    private Button cascadeButton;
    Parameter[] parameters;
    private Button redoButton;
    private FrameLayout canvasFrame;
    PanelController panelController;
    private Button flipButton2;
    Button[] toolButtons;
    private Button optionButton;
    RecyclerView colorRecycler;
    private FrameLayout canvasLayout;
    private View contentView;
    private FrameLayout overlayFrame;
    private View rootView;
    SeekBar borderSeekBar;
    private LinearLayout bottomLayout;
    private SeekBar motionBlurDistanceBar;
    SeekBar alphaSeekBar3;
    private RelativeLayout headerLayout;
    private TextView hintText;
    SeekBar borderSeekBar2;
    private SeekBar motionBlurAngleBar;
    private ImageView imageView;
    SeekBar blurSeekBar3;
    private SeekBar cornerSeekBar3;
    PenStrokeView activeCellView;
    SeekBar blurBar;
    private TextView titleText;
    SeekBar cornerSeekBar2;
    private TextView eraserHardnessText;
    /**
     * This and the other final fields below are blank finals. The language requires every
     * constructor to assign each of them exactly once, and none can change afterwards.
     */
    private final int tabColumns;
    private final int tabLike;
    private final int tabBackground;
    private final int tabCustomer;
    private final int tabRatio;
    private final int tabBlur;
    private final int tabCascade;
    private final int tabSquare;
    private final int tabPen;
    private final int tabEdit;
    private final int tabExtra;
    private int selectedTab;
    private final int modeDefault;
    private final int modeSelect;
    private final int modeSwap;
    private ArrayList<PenStrokeView> canvasViews;
    private boolean isLoaded;
    private Paint paint;
    private boolean debugPaint;
    private final int canvasSize;
    private final String cacheKey;
    int editMode;
    Activity activity;
    FragmentActivity fragmentActivity;
    boolean hasChanged;
    private int currentMode;
    Bitmap resultBitmap;
    Bitmap sourceBitmap;
    Context appContext;
    CropFragment.CropListener cropListener;
    DialogInterface.OnClickListener clickListener;
    boolean hasChanged2;
    boolean isSwapping2;
    Matrix stickerMatrix;
    SeekBar.OnSeekBarChangeListener seekListener;
    float density;
    float bottomInset;
    float panelWidthSmall;
    boolean hasChanged3;
    int blurProgress;
    boolean debugPaint2;
    int pageIndex;
    private int lastIndex;
    private long lastClickTime;
    private final long animationDuration;
    private StickerEraserView.UndoRedoListener eraserListener;
    private StickerView.DecorateListener pickListener;
    private int blurMode;
    private boolean filterWarningShown;
    private View.OnTouchListener touchListener;
}
