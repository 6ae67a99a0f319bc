package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.photo.frame.collageFunction.helper.Parameter;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.CanvasTool;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;

import java.util.ArrayList;
import java.util.List;

import collage.CollageLayout;
import collage.CollageLayoutGroup;
import collage.CollagePoint;
import collage.LayoutOption;
import editor.EditorState;
import effects.EffectManager;
import geometry.GeometryUtils;
import listing.ItemAdapter;
import palette.ColorPalette;
import picker.PickerDialog;
import shape.ShapeMask;
import style.BorderStyle;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements OnItemActionListener, View.OnClickListener {

	/**
	 * Static, so one value is shared by every instance and is passed to every drag and point
	 * update.
	 */
	public static boolean isGridLocked = false;
	SeekBar alphaSeekBar;
	private EditorState editorState;
	View headerView;
	View footerView;
	private Animation slideInLeft;
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideOutRight;
	Bitmap[] bitmaps;
	Button[] tabButtons;
	ItemAdapter itemAdapter;
	RecyclerView gridRecyclerView;
	CollageViewBkp canvasView;
	LinearLayout colorHorizontalLayout;
	int screenWidth;
	int screenHeight;
	ViewFlipper toolViewFlipper;
	int canvasWidth;
	ViewGroup contextMenu;
	PickerDialog pickerDialog;
	private AlertDialog alertDialog;
	private LinearLayout toolbarLayout;
	private EffectManager effectManager;
	int canvasHeight;
	private int savedPosition;
	private Bitmap backgroundBitmap;
	private String[] imagePaths;
	private Button layoutButton;
	private Button borderButton;
	private CanvasTool canvasTool;
	private Button backgroundButton;
	private Button ratioButton;
	private Button stickerButton;
	NinePatchDrawable shadowDrawable;
	Button saveButton;
	Parameter[] parameters;
	private FrameLayout canvasLayout;
	ColorPalette colorPalette;
	Button[] buttons;
	RecyclerView colorRecyclerView;
	private FrameLayout overlayLayout;
	private View progressView;
	SeekBar borderSeekBar;
	private SeekBar cornerSeekBar;
	SeekBar shadowSeekBar;
	private TextView titleText;
	SeekBar blurSeekBar;
	private ImageView backgroundImage;
	SeekBar sizeSeekBar;
	CollageItemView cellView;
	SeekBar seekBarSpace;
	private TextView infoText;
	private final int tabLayout;
	private final int tabBorder;
	private final int tabBackground;
	private final int tabRatio;
	private final int tabSticker;
	private final int tabText;
	private final int tabFilter;
	private final int tabBlur;
	private final int tabFrame;
	private final int tabShape;
	private int selectedPosition;
	private final int requestGallery;
	private final int requestCamera;
	private final int requestCrop;
	private ArrayList<CollageItemView> imageLayouts;
	private boolean isSaving;
	private Paint paint;
	private final int maxImages;
	private final String tag;
	int selectedTab;
	Activity activity;
	FragmentActivity fragmentActivity;
	boolean hasChanged;
	private int borderColor;
	Bitmap sourceBitmap;
	Bitmap resultBitmap;
	Context context;
	PickerDialog.Callback pickerCallback;
	DialogInterface.OnClickListener dialogClickListener;
	boolean borderDisabled;
	Matrix savedMatrix;
	SeekBar.OnSeekBarChangeListener seekBarChangeListener;
	float aspectX;
	float aspectY;
	float dist;
	int lastSelectedIndex;
	boolean isLoaded;
	private int toolMode;
	private long lastClickTime;
	private View.OnTouchListener touchListener;

	// Canvas view that draws the collage and handles editing of its pieces.
	class CollageViewBkp extends View {
		Bitmap cachedBitmap;
		RectF clipRect;
		Matrix animatedMatrix2;
		int pieceCount;
		float startTouchX;
		float handleTouchX;
		float startTouchY;
		float handleTouchY;
		Bitmap[] pieceBitmaps;
		int canvasOffsetX;
		Bitmap backgroundBmp;
		int canvasOffsetY;
		ShapeMask shapeMask;
		Bitmap maskBitmap;
		int lastSelectedCellIndex;
		float[] rotations;
		int angleThreshold = 5;
		float minScaleFactor = 0.1F;
		RectF cellRec = new RectF();
		int touchSlop = 20;
		int frameCount;
		int animocell;
		boolean isAnimocein;
		int currentAnimoItem;
		int canvasSize;
		private Runnable runTask;
		int backgroundMode;
		RectF tmpRec;
		Rect cellRec2;
		Paint borderPaint;
		RectF rect3;
		int cellCount;
		float patternWidth;
		float patternHeight;
		RectF[] rectArray2;
		float startScale;
		int currentIndex;
		RectF highlightRect;
		final float minSize;
		float pointerSpacing;
		int touchCount;
		Matrix drawMatrix;
		boolean isMoving;
		boolean isLocked;
		RectF rectF3;
		Paint gridPaint;
		ArrayList<LayoutOption> handlesLists;
		PointF midPoint;
		private int activePointerId;
		Matrix edgePaint;
		boolean isSwapping;
		int lastSpace;
		boolean isDirty;
		float spacingAmount;
		Paint bitmapPaint;
		Paint fillPaint;
		Paint maskPaint;
		Paint backgroundPaint;
		float handleRadius;
		RectF rect2;
		CanvasTool.Item selectedSticker;
		int activeCell;
		List<CollageLayoutGroup> cellsList;
		Matrix animoMatrix;
		ArrayList<Float> cellSizes;
		private float angle;
		float[] valuesA;
		float[] pointValues;
		int lastMode;
		float widthRatio;
		float heightRatio;
		PointF centerPoint;
		private int savedCellIndex;
		private float borderWidth;
		int viewWidth;
		int viewHeight;
		RectF sourceRect;
		RectF targetRect;
		private GestureDetectorCompat gestureDetector;
		private ScaleGestureDetector scaleGestureDetector;
		Bitmap rotateBitmap;

		class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				if (!isLocked) {
					CollageArtActivity.this.canvasView.selectCellAt(event.getX(), event.getY(), false);
				}
				CollageViewBkp view = CollageArtActivity.this.canvasView;
				// Rotation needs a non-negative layout index; otherwise the double tap is left
				// unhandled.
				if (view.currentIndex < 0) {
					return false;
				}
				view.rotatePiece(1);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				if (!isLocked) {
					CollageArtActivity.this.canvasView.selectCellAt(event.getX(), event.getY(), true);
				}
				return true;
			}
		}

		/**
		 * Mode 1 saves the stroke width, current layout index and spacing progress before zeroing
		 * spacing; mode 0 restores them. Mode 0 restores spacing only if the bar still reads 0.
		 * BorderStyle.strokeWidth is static, so every user sees the change.
		 */
		public void applyLayout() {
			int mode = lastMode;
			if (mode == 0) {
				BorderStyle.strokeWidth = borderWidth;
				CollageArtActivity.this.aspectX = 1.0F;
				CollageArtActivity.this.aspectY = 1.0F;
				relayoutPieces(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.canvasHeight);
				setCurrentIndex(savedCellIndex);
				if (CollageArtActivity.this.seekBarSpace.getProgress() == 0) {
					scaleMatrix(0, animoMatrix, lastSpace, true);
					CollageArtActivity.this.seekBarSpace.setProgress(lastSpace);
				}
			} else if (mode == 1) {
				// Needs a non-empty bitmaps array. A zero height gives an infinite aspect, since
				// this is float division.
				CollageArtActivity.this.aspectX = (float) CollageArtActivity.this.bitmaps[0].getWidth()
						/ CollageArtActivity.this.bitmaps[0].getHeight();
				CollageArtActivity.this.aspectY = 1.0F;
				borderWidth = BorderStyle.strokeWidth;
				savedCellIndex = currentIndex;
				relayoutPieces(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.canvasHeight);
				lastSpace = CollageArtActivity.this.seekBarSpace.getProgress();
				scaleMatrix(0, animoMatrix,
						getResources().getInteger(sweet.face.camera.live.filter.selfie.R.integer.default_ssize_value), true);
				CollageArtActivity.this.seekBarSpace.setProgress(0);
			} else if (mode == 2) {
				BorderStyle.strokeWidth = 0.0F;
				refreshBackground(CollageArtActivity.this.borderColor, false);
				CollageArtActivity.this.aspectX = 1.0F;
				CollageArtActivity.this.aspectY = 1.0F;
				relayoutPieces(CollageArtActivity.this.canvasWidth, CollageArtActivity.this.canvasHeight);
				scaleMatrix(0, animoMatrix,
						getResources().getInteger(sweet.face.camera.live.filter.selfie.R.integer.default_ssize_value), true);
				CollageArtActivity.this.seekBarSpace.setProgress(0);
				setCurrentIndex(0);
			}
			invalidate();
		}

		/**
		 * The array must be non-empty; index 0 seeds the minimum.
		 */
		public float getMinSize(CollageLayout[] collageLayouts) {
			float min = collageLayouts[0].getSize();
			for (CollageLayout frame : collageLayouts) {
				float size = frame.getSize();
				if (size < min) {
					min = size;
				}
			}
			return min;
		}

		/**
		 * Copies animoMatrix so the animation start is kept separately from the live matrix.
		 * Removing the pending run first stops two runs being queued.
		 */
		public void beginAnimation() {
			SeekBar seekBar = CollageArtActivity.this.seekBarSpace;
			if (seekBar != null) {
				animocell = seekBar.getProgress();
			} else {
				animocell = 0;
			}
			animatedMatrix2 = new Matrix(animoMatrix);
			currentAnimoItem = 0;
			isAnimocein = true;
			removeCallbacks(runTask);
			postDelayed(runTask, 150L);
		}

		void clearActive() {
			CollageArtActivity.this.contextMenu.setVisibility(View.INVISIBLE);
			activeCell = -1;
			// postInvalidate also works off the UI thread.
			postInvalidate();
		}

		// Progress value for the given animation frame; the second half of the frames runs backwards.
		int optimizeIndex(int frame) {
			// Frames at or past frameCount count back from canvasSize, so the value rises and then
			// returns. For example, with frameCount 5, canvasSize 10 and animocell 20, frame 3 and
			// frame 7 both give 26.
			int step = frame >= frameCount ? canvasSize - frame : frame;
			return animocell + Math.round(step * 2);
		}

		float getSpaceScale(int index, float amount, boolean proportional) {
			if (!proportional) {
				// Without proportional spacing the scale falls linearly: amount 50 gives 0.75 and
				// amount 200 gives 0.
				return 1.0F - amount / 200.0F;
			}
			float space = amount * 2.0F * (cellSizes.get(index).floatValue() / 500.0F);
			int size = CollageArtActivity.this.canvasWidth;
			// This equals size / (size + space). For example, amount 10 with a cellSizes entry of
			// 250 gives space 10 · 2 · 0.5 = 10. With a canvas width of 1000 the result is 1000 /
			// 1010 ≈ 0.990. cellSizes must hold an entry for index.
			return (size - size * space / (size + space)) / size;
		}

		/**
		 * Cycles through modes 0, 1, 2 and back to 0; the selection is cleared on entering mode 2.
		 */
		public void onActionListener() {
			int mode = lastMode;
			if (mode == 0) {
				setMode(1);
			} else if (mode == 1) {
				setMode(2);
				clearSelection();
			} else {
				setMode(0);
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			// Nothing is drawn unless angleThreshold still holds its initial value 5.
			if (angleThreshold == 5) {
				int width = getWidth();
				int height = getHeight();
				float widthF = width;
				patternWidth = widthRatio * widthF / 4.0F;
				patternHeight = heightRatio * widthF / 4.0F;
				canvas.save();
				if (backgroundMode == 2) {
					// Nested inset rectangles: patternWidth 100 and cellCount 4 give a step of 20
					// and insets of 20, 40, 60 and 80. rectArray2 needs at least cellCount
					// entries.
					float stepX = patternWidth / (cellCount + 1);
					float stepY = patternHeight / (cellCount + 1);
					for (int i = 0; i < cellCount; i++) {
						float step = i + 1;
						float insetX = step * stepX;
						float insetY = step * stepY;
						rectArray2[i].set(canvasOffsetX + insetX, canvasOffsetY + insetY,
								canvasOffsetX + widthRatio * widthF - insetX, canvasOffsetY + heightRatio * widthF - insetY);
					}
				}
				// Both sides of the collage area scale the view width, not the height.
				highlightRect.set(canvasOffsetX, canvasOffsetY, canvasOffsetX + widthRatio * widthF,
						canvasOffsetY + heightRatio * widthF);
				canvas.drawPaint(fillPaint);
				if (backgroundMode == 0) {
					canvas.drawRect(highlightRect, backgroundPaint);
				}
				if (backgroundBmp != null && !backgroundBmp.isRecycled()) {
					if (backgroundMode == 1 || backgroundMode == 2) {
						tmpRec.set(highlightRect);
						canvas.drawBitmap(backgroundBmp, cellRec2, tmpRec, bitmapPaint);
						if (backgroundMode == 2) {
							for (int i = 0; i < cellCount; i++) {
								canvas.drawBitmap(backgroundBmp, cellRec2, rectArray2[i], bitmapPaint);
							}
						}
					}
				}
				if (!CollageArtActivity.this.borderDisabled) {
					canvas.setMatrix(animoMatrix);
				}
				int saveCount;
				if (!CollageArtActivity.this.borderDisabled) {
					float strokeWidth = BorderStyle.strokeWidth;
					// Flag 31 is Canvas.ALL_SAVE_FLAG. The layer is widened by the stroke width on
					// both sides, so borders on the left and right edges stay inside it. With
					// borders disabled, 0 is passed to the cells instead of a layer count.
					saveCount = canvas.saveLayer(-strokeWidth, 0.0F, strokeWidth + widthF, height, null, 31);
				} else {
					saveCount = 0;
				}
				for (int i = 0; i < cellsList.get(currentIndex).cells.length; i++) {
					boolean isSelected = i == cellsList.get(currentIndex).getActiveIndex();
					if (CollageArtActivity.this.borderDisabled) {
						cellsList.get(currentIndex).cells[i].drawSelected(canvas, width, height, i == activeCell, isDirty);
					} else {
						cellsList.get(currentIndex).cells[i].draw(canvas, width, height, saveCount, isSelected, false,
								cellsList.get(currentIndex).cells.length == 1);
					}
				}
				if (!CollageArtActivity.this.borderDisabled && activeCell >= 0 && cellsList.get(0).cells.length > 1) {
					canvas.drawRect(cellsList.get(currentIndex).cells[activeCell].bounds, borderPaint);
				}
				if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
					canvas.drawBitmap(cachedBitmap, null, clipRect, bitmapPaint);
				}
				if (CollageArtActivity.this.borderDisabled) {
					// Cover everything outside the collage area.
					canvas.restore();
					cellRec.set(0.0F, 0.0F, canvas.getWidth(), highlightRect.top);
					rectF3.set(0.0F, highlightRect.top, highlightRect.left, highlightRect.bottom);
					rect2.set(highlightRect.right, highlightRect.top, canvas.getWidth(), highlightRect.bottom);
					rect3.set(0.0F, highlightRect.bottom, canvas.getWidth(), canvas.getHeight());
					canvas.drawRect(cellRec, fillPaint);
					canvas.drawRect(rectF3, fillPaint);
					canvas.drawRect(rect2, fillPaint);
					canvas.drawRect(rect3, fillPaint);
				} else {
					// When the collage spans the full width, the uncovered strips are above and
					// below it. When it is offset horizontally with no vertical offset, they are
					// at left and right. drawMatrix replaces animoMatrix, so these strips are not
					// scaled.
					if (canvasOffsetX == 0) {
						canvas.restore();
						canvas.setMatrix(drawMatrix);
						canvas.drawRect(0.0F, 0.0F, viewWidth, canvasOffsetY, fillPaint);
						canvas.drawRect(canvasOffsetX, canvasOffsetY + widthF * heightRatio, viewWidth, viewHeight, fillPaint);
					} else {
						canvas.restore();
						if (canvasOffsetY == 0) {
							canvas.setMatrix(drawMatrix);
							canvas.drawRect(0.0F, 0.0F, canvasOffsetX, viewHeight, fillPaint);
							canvas.drawRect(canvasOffsetX + widthF * widthRatio, canvasOffsetY, viewWidth, viewHeight, fillPaint);
						}
					}
				}
				if (!CollageArtActivity.this.borderDisabled) {
					ArrayList<LayoutOption> options = handlesLists;
					// Handles are drawn in the same offset collage coordinates that ACTION_DOWN
					// converts touches into.
					if (options != null && options.get(currentIndex).active) {
						canvas.setMatrix(animoMatrix);
						canvas.translate(canvasOffsetX, canvasOffsetY);
						ArrayList<CollagePoint> handles = handlesLists.get(currentIndex).handles;
						if (handles != null && !handles.isEmpty()) {
							for (int i = 0; i < handles.size(); i++) {
								if (!handles.get(i).locked) {
									// -1 is opaque white; the selected handle overrides it.
									maskPaint.setColor(-1);
									if (handlesLists.get(currentIndex).selected == i) {
										maskPaint.setColor(ContextCompat.getColor(CollageArtActivity.this.context,
												sweet.face.camera.live.filter.selfie.R.color.collage_double_arrow_selected));
									}
									canvas.drawCircle(handles.get(i).center.x, handles.get(i).center.y, handleRadius, maskPaint);
									canvas.drawCircle(handles.get(i).center.x, handles.get(i).center.y, handleRadius, gridPaint);
									edgePaint.reset();
									edgePaint.postTranslate(handles.get(i).center.x - rotateBitmap.getWidth() / 2,
											handles.get(i).center.y - rotateBitmap.getHeight() / 2);
									// Turn the arrow icon along the handle's slope.
									edgePaint.postRotate(-(float) (Math.atan(1.0F / handles.get(i).slope) * 57.29577951308232),
											handles.get(i).center.x, handles.get(i).center.y);
									canvas.drawBitmap(rotateBitmap, edgePaint, maskPaint);
								}
							}
						}
					}
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Both detectors see every event before the switch, so tap selection and double-tap
			// rotation run alongside the manual handling below.
			scaleGestureDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			if (CollageArtActivity.this.borderDisabled) {
				CollageArtActivity.this.canvasTool.process(event);
			}
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					lastSelectedCellIndex = activeCell;
					float x = event.getX();
					float y = event.getY();
					startTouchX = x;
					startTouchY = y;
					isDirty = false;
					activePointerId = event.getPointerId(0);
					// With borders disabled and a piece active, the press records its angle to the
					// piece's first corner. A press inside the piece starts rotate and scale; an
					// edge hit instead opens the delete dialog on release.
					if (CollageArtActivity.this.borderDisabled && activeCell >= 0) {
						centerPoint.set(x, y);
						float[] corners = cellsList.get(currentIndex).cells[activeCell].getCorners();
						rotations = corners;
						if (corners != null) {
							angle = -GeometryUtils.angleBetween(x, y, corners[0], corners[1]);
						}
						isMoving = cellsList.get(currentIndex).cells[activeCell].containsPoint(x, y);
						isLocked = cellsList.get(currentIndex).cells[activeCell].isEdgeHit(x, y);
					} else {
						selectCellAt(x, y, false);
					}
					if (!CollageArtActivity.this.borderDisabled) {
						ArrayList<LayoutOption> options = handlesLists;
						if (options != null && !options.isEmpty() && handlesLists.get(currentIndex).active) {
							animoMatrix.getValues(valuesA);
							float scale = valuesA[0];
							float transX = valuesA[2];
							float transY = valuesA[5];
							handleTouchX = x - canvasOffsetX;
							handleTouchY = y - canvasOffsetY;
							// Touch point in the collage's own coordinates.
							float localX = (x - transX) / scale - canvasOffsetX;
							float localY = (y - transY) / scale - canvasOffsetY;
							handlesLists.get(currentIndex).selected = -1;
							for (int i = 0; i < handlesLists.get(currentIndex).handles.size(); i++) {
								CollagePoint point = handlesLists.get(currentIndex).handles.get(i);
								// Overlapping handles resolve to the last match. Locked handles
								// are never picked.
								if (point.hit(localX, localY, handleRadius * 2.0F / scale) && !point.locked) {
									handlesLists.get(currentIndex).selected = i;
								}
							}
							// Picking a handle drops the cell selection. Returning here skips the
							// sticker matrix update at the end.
							if (handlesLists.get(currentIndex).selected >= 0) {
								clearActive();
							}
							return true;
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (!CollageArtActivity.this.borderDisabled) {
						ArrayList<LayoutOption> options = handlesLists;
						if (options != null && !options.isEmpty() && handlesLists.get(currentIndex).active
								&& handlesLists.get(currentIndex).selected >= 0) {
							handlesLists.get(currentIndex).commit();
							for (int i = 0; i < cellsList.get(currentIndex).cells.length; i++) {
								CollageLayout frame = cellsList.get(currentIndex).cells[i];
								frame.applyPoints(frame.points, isGridLocked);
								applySpacing(currentIndex, spacingAmount, true);
							}
							handlesLists.get(currentIndex).selected = -1;
						}
					}
					isDirty = false;
					activePointerId = -1;
					if (isLocked) {
						CollageArtActivity.this.showDeleteDialog();
					}
					isMoving = false;
					isLocked = false;
					invalidate();
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// A press that hit an edge ignores moves until release.
					if (isLocked) {
						break;
					}
					// activePointerId must have been set by ACTION_DOWN or handed over in
					// ACTION_POINTER_UP. With -1, findPointerIndex returns -1 and getX(-1) throws.
					int pointerIndex = event.findPointerIndex(activePointerId);
					float x = event.getX(pointerIndex);
					float y = event.getY(pointerIndex);
					if (!CollageArtActivity.this.borderDisabled) {
						ArrayList<LayoutOption> options = handlesLists;
						if (options != null && !options.isEmpty() && handlesLists.get(currentIndex).active
								&& handlesLists.get(currentIndex).selected >= 0) {
							// Drag the selected layout handle.
							animoMatrix.getValues(valuesA);
							// The offsets cancel, so moveBy receives the raw screen delta since
							// the previous move event, not divided by the matrix scale.
							handlesLists.get(currentIndex).moveBy(x - handleTouchX - canvasOffsetX, y - handleTouchY - canvasOffsetY);
							handleTouchX = x - canvasOffsetX;
							handleTouchY = y - canvasOffsetY;
							handlesLists.get(currentIndex).commit();
							for (int i = 0; i < cellsList.get(currentIndex).cells.length; i++) {
								CollageLayout frame = cellsList.get(currentIndex).cells[i];
								frame.applyPoints(frame.points, isGridLocked);
								applySpacing(currentIndex, spacingAmount, true);
							}
							invalidate();
							return true;
						}
					}
					// A move that starts with nothing active tries to select the piece under the
					// finger.
					if (activeCell < 0) {
						selectCellAt(x, y, false);
					}
					if (activeCell >= 0) {
						if (CollageArtActivity.this.borderDisabled && isMoving) {
							// Rotate and scale the piece around its center, snapping to right angles.
							CollageLayout cell = cellsList.get(currentIndex).cells[activeCell];
							float[] corners = cell.getCorners();
							rotations = corners;
							float currAngle = -GeometryUtils.angleBetween(x, y, corners[0], corners[1]);
							float rotation = getRotation(cell.rotation);
							// Tolerance is 4°. If the piece already sits at 0, ±90 or ±180 and the
							// finger has turned less than 4°, no rotation is applied and the piece
							// stays put. isDirty records a snap and is passed to drawSelected.
							if ((rotation == 0.0F || rotation == 90.0F || rotation == 180.0F || rotation == -180.0F
									|| rotation == -90.0F) && Math.abs(angle - currAngle) < 4.0F) {
								isDirty = true;
							} else {
								// diff combines the current rotation with the finger's turn since
								// the last event. Near a right angle, currAngle is replaced by a
								// value built from that angle and the current rotation.
								float diff = rotation - angle + currAngle;
								if (Math.abs(diff) < 4.0F) {
									currAngle = angle - rotation;
									isDirty = true;
								} else if (Math.abs(90.0F - diff) < 4.0F) {
									currAngle = (angle + 90.0F) - rotation;
									isDirty = true;
								} else if (Math.abs(180.0F - diff) < 4.0F) {
									currAngle = (angle + 180.0F) - rotation;
									isDirty = true;
								} else if (Math.abs(-180.0F - diff) < 4.0F) {
									currAngle = (angle + -180.0F) - rotation;
									isDirty = true;
								} else if (Math.abs(-90.0F - diff) < 4.0F) {
									currAngle = (angle + -90.0F) - rotation;
									isDirty = true;
								} else {
									isDirty = false;
								}
								cell.rotate(angle - currAngle);
								angle = currAngle;
							}
							float newDist = (float) Math.sqrt((x - rotations[0]) * (x - rotations[0])
									+ (y - rotations[1]) * (y - rotations[1]));
							float startX = centerPoint.x;
							float startY = centerPoint.y;
							float ratio = newDist / (float) Math.sqrt((startX - rotations[0]) * (startX - rotations[0])
									+ (startY - rotations[1]) * (startY - rotations[1]));
							float scale = cell.getScale();
							// Below minScaleFactor (0.1) only growth is allowed. centerPoint moves
							// only when scaling is applied, so a rejected shrink is measured again
							// from the same start point.
							if (scale >= minScaleFactor || scale < minScaleFactor && ratio > 1.0F) {
								cell.scale(ratio, ratio);
								centerPoint.set(x, y);
							}
						} else {
							cellsList.get(currentIndex).cells[activeCell].drag(x - startTouchX, y - startTouchY, isGridLocked);
							startTouchX = x;
							startTouchY = y;
						}
						invalidate();
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					activePointerId = -1;
					isMoving = false;
					isLocked = false;
					break;
				case MotionEvent.ACTION_POINTER_UP: {
					pointerSpacing = 0.0F;
					// The lifted pointer's index sits in the masked high bits of the action. If it
					// was the tracked pointer, tracking passes to the other one and the start
					// point resets, so the drag does not jump.
					int liftedIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					if (event.getPointerId(liftedIndex) == activePointerId) {
						int newIndex = liftedIndex == 0 ? 1 : 0;
						startTouchX = event.getX(newIndex);
						startTouchY = event.getY(newIndex);
						activePointerId = event.getPointerId(newIndex);
					}
					break;
				}
			}
			// Runs for every event except those that return early above.
			CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.buildCollageMatrix());
			return true;
		}

		void buildHandles(int width, int height) {
			if (handlesLists == null) {
				handlesLists = new ArrayList<>();
			}
			handlesLists.clear();
			for (int i = 0; i < cellsList.size(); i++) {
				CollageLayoutGroup group = cellsList.get(i);
				ArrayList<ArrayList<PointF>> pointLists = new ArrayList<>();
				for (int j = 0; j < group.cells.length; j++) {
					pointLists.add(new ArrayList<>());
					// The lists hold the cells' own PointF objects, not copies.
					for (PointF point : group.cells[j].points) {
						pointLists.get(j).add(point);
					}
				}
				LayoutOption option = new LayoutOption(CollageArtActivity.this, pointLists, width, height,
						cellsList.get(i).layoutType);
				option.build();
				// cellsList and handlesLists stay index-aligned, so handlesLists.get(currentIndex)
				// refers to the current group. cellSizes needs an entry for each group.
				option.handleOffset = cellSizes.get(i).floatValue() / 2.0F;
				handlesLists.add(option);
			}
		}
	}
}
