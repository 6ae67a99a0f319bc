/*
 * Robolectric tests that drive the frame editor's effect tool through its own views. Setup writes
 * a solid-blue 120×80 PNG to the cache directory and launches FrameEditorActivity on it. It then
 * clicks the effect button and takes the FilterFragment from the tool container, along with its
 * filter list panel. The helpers click list rows after forcing a layout, and release seek bars by
 * calling the shadow's listener. The render wait polls the panel's background task and pumps the
 * main looper between checks so its result can be delivered. Assertions compare the preview's
 * centre pixel with the source colour, or read the editor's bitmap after apply or cancel.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.face.camera.live.filter.selfie.view.decoration.FrameEditorActivity;
import com.google.android.material.tabs.TabLayout;
import com.photo.frame.collageFunction.helper.Parameter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import sweet.face.camera.live.filter.selfie.R;

/** The effect tool as the frame editor hosts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFragmentTest {
    private FrameEditorActivity activity;
    /**
     * Every pixel of this picture has the same colour, so photo.getPixel(0, 0) is the unfiltered
     * colour that preview pixels are compared with.
     */
    private Bitmap photo;
    private FilterFragment tool;
    private FilterEffectFragment panel;

    @Before
    public void openEffectTool() throws Exception {
        // The size 120×80 puts the centre at (60, 40), which is the pixel that preview() and the
        // apply test sample.
        photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 90, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The intent carries the absolute path of the PNG just written; the other extras are fixed
        // values the editor is launched with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", file.getAbsolutePath()).putExtra("MAX_SIZE", 400)
                .putExtra("selectedSticker", "sticker").putExtra("selectedFrameType", -2);
        activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        idle();
        // The looper must be idle before this click and again after it; otherwise the tool
        // fragment is not yet in the container and the lookup below returns null.
        activity.findViewById(R.id.btn_tool_effect).performClick();
        idle();
        tool = (FilterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container);
        // The panel is read from the tool's field, so every helper below acts on the list fragment
        // this tool created.
        panel = tool.filterListFragment;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Renders run on a background thread and report through the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This is at most 300 polls of 10 ms, about three seconds, before the final assertion
        // fails with "timed out". Each poll pumps the main looper so that a finished render's
        // callback gets to run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void waitForRender() throws InterruptedException {
        // The wait passes once a task has been assigned and it is no longer in its RUNNING state.
        // With no task started yet, the helper times out.
        waitFor(() -> panel.currentTask != null && panel.currentTask.getStatus() != com.photo.frame.async.MyAsyncTask.Status.RUNNING);
    }

    private void click(int listId, int position, int viewId) {
        RecyclerView list = panel.getView().findViewById(listId);
        // Scrolling alone does not bind the row under Robolectric. The exact 4000×200 measure and
        // layout make the RecyclerView create the holder, because findViewHolderForAdapterPosition
        // would otherwise return null and the click would throw.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
        idle();
    }

    private void slide(int seekBarId, int progress) {
        SeekBar bar = panel.getView().findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress does not fire onStopTrackingTouch, so the release is delivered by hand, as a
        // finger lifting would deliver it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    /** The frame editor's picture (its field is package-private to the editor). */
    private Bitmap edited() throws ReflectiveOperationException {
        // The field is read by reflection, so renaming editedBitmap in the editor breaks this
        // helper at run time rather than at compile time.
        java.lang.reflect.Field field = FrameEditorActivity.class.getDeclaredField("editedBitmap");
        field.setAccessible(true);
        return (Bitmap) field.get(activity);
    }

    private int preview() {
        return tool.filteredBitmap.getPixel(60, 40);
    }

    @Test
    public void overlayAndTextureChangeThePreviewAndTheirSlidersTheStrength() throws Exception {
        // Position 1 is clicked because the assertions below expect index 1 to be selected, and
        // the preview to differ from the photo afterwards.
        click(R.id.overlay_RecyclerView, 1, 0);
        waitForRender();
        assertEquals(1, panel.parameter.selectedOverlayIndex);
        assertNotEquals(photo.getPixel(0, 0), preview());
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.llOverlay).getVisibility());
        // At strength 0 the preview must be exactly the source colour again, which shows the
        // overlay's strength comes from this slider.
        slide(R.id.skb_filter_transparent, 0);
        waitForRender();
        assertEquals(photo.getPixel(0, 0), preview());

        ((TabLayout) panel.getView().findViewById(R.id.tabLayoutFilter)).getTabAt(1).select();
        idle();
        click(R.id.texture_RecyclerView, 1, 0);
        waitForRender();
        assertEquals(1, panel.parameter.selectedTextureIndex);
        int textured = preview();
        assertNotEquals(photo.getPixel(0, 0), textured);
        slide(R.id.texture_filter_transparent, 100);
        waitForRender();
        assertNotEquals(textured, preview());
        assertNotEquals(photo.getPixel(0, 0), preview());
    }

    @Test
    public void aSliderReleasedWhileARenderRunsIsStillDrawn() throws Exception {
        click(R.id.overlay_RecyclerView, 1, 0);
        waitForRender();
        SeekBar bar = panel.getView().findViewById(R.id.skb_filter_transparent);
        bar.setProgress(128);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // the render for 128 is done, but has not reported back yet, when the slider is let go at 0
        Thread.sleep(300);
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitForRender();

        // If the late result for 128 overwrote the render for 0, this pixel would still carry the
        // overlay and differ from the photo.
        assertEquals(photo.getPixel(0, 0), preview());
    }

    @Test
    public void pagesWithoutATabButtonKeepTheLabelAndTitleTheToolEffect() {
        TextView label = panel.getView().findViewById(R.id.lib_current_adjustmen_label);
        CharSequence before = label.getText();
        // Pages 4 and 12 are shown directly rather than through the tab layout, and the adjustment
        // label must keep whatever text it had.
        panel.showPage(4);
        panel.showPage(12);
        assertEquals(before, label.getText());
        assertEquals("Effect", ((TextView) tool.getView().findViewById(R.id.txt_fragment_effect_title)).getText().toString());
    }

    @Test
    public void aBeautyPresetApplies() throws Exception {
        ((TabLayout) panel.getView().findViewById(R.id.tabLayoutFilter)).getTabAt(2).select();
        idle();
        // position 0 is "None", 1 the first preset (Mono)
        click(R.id.beauty_RecyclerView, 1, R.id.thumbnaill);
        int mono = preview();
        // Equal red, green and blue channels mean the preview pixel is a grey.
        assertEquals(Color.red(mono), Color.green(mono));
        assertEquals(Color.green(mono), Color.blue(mono));
    }

    @Test
    public void aLockedOverlayDoesNothingWhileResourcesAreNotReady() throws Exception {
        // This is the first position past freeCount free entries. For example, with freeCount 5
        // the click goes to position 6.
        int locked = panel.overlayAdapter.freeCount + 1;
        Bitmap shown = tool.filteredBitmap;
        click(R.id.overlay_RecyclerView, locked, 0);
        // The sleep and idle give any render that might have started time to report back before
        // the checks below.
        Thread.sleep(100);
        idle();
        assertEquals(0, panel.parameter.selectedOverlayIndex);
        assertEquals(0, panel.overlayAdapter.getSelectedIndex());
        // assertSame checks that the preview bitmap object was not replaced at all, not only that
        // its pixels are unchanged.
        assertSame(shown, tool.filteredBitmap);
    }

    @Test
    public void applyHandsTheBitmapAndTheParameterToTheFrameEditor() throws Exception {
        Parameter[] handed = new Parameter[1];
        // The wrapper records the Parameter handed out and still forwards every call to the
        // activity, so the editor's normal apply path runs.
        tool.setFilterListener(new FilterFragment.OnFilterActionListener() {
            public void onCancel() {
                activity.onCancel();
            }

            public void onApply(Bitmap bitmap, Parameter parameter) {
                handed[0] = parameter;
                activity.onApply(bitmap, parameter);
            }

            public void onIndexChanged(int index) {
                activity.onIndexChanged(index);
            }
        });
        click(R.id.overlay_RecyclerView, 3, 0);
        waitForRender();
        int filtered = preview();
        activity.findViewById(R.id.button_apply_filter).performClick();
        idle();
        assertEquals(3, handed[0].selectedOverlayIndex);
        // The editor's picture at the centre must equal the last preview pixel, showing that apply
        // stores the rendered result.
        assertEquals(filtered, edited().getPixel(60, 40));
        assertEquals(View.GONE, activity.findViewById(R.id.editor_tool_container).getVisibility());
    }

    @Test
    public void cancelLeavesThePhotoAsItWas() throws Exception {
        Bitmap before = edited();
        click(R.id.overlay_RecyclerView, 2, 0);
        waitForRender();
        activity.findViewById(R.id.button_lib_cancel).performClick();
        idle();
        // Cancel must leave the very same bitmap object in the editor, even though a render ran
        // meanwhile.
        assertSame(before, edited());
        assertEquals(View.GONE, activity.findViewById(R.id.editor_tool_container).getVisibility());
    }
}
