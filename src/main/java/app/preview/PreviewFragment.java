/*
 * Hosts a paged preview of sticker items with previous and next arrows, and decides what a tap on
 * a page does. Kind 1 items are unlocked through premium status or rewarded ads and then fetched
 * by FileDownloader. When the files arrive, the shared AppData entry and this item are marked kind
 * 2, the page label changes and the host is notified. Any other kind is passed straight to the
 * host's OnItemActionListener. Items must come through setItems and arguments through newInstance
 * before the view is created, and pendingItem carries the tapped item from the rewarded-ad request
 * to the ad-load callback registered in onCreateView.
 */
package app.preview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.sticker.preview.StickerPreviewAdapter;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.FileDownloader;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.PreviewViewPager;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import dialog.DialogFragmentUtils;
import premium.AppNameHolder;
import ads.AdCallback;
import ads.AdHelper;
import data.AppData;
import dialog.DialogUtils;

import java.util.List;

import sweet.face.camera.live.filter.selfie.R;

public class PreviewFragment extends Fragment {

    private PreviewViewPager viewPager;
    private StickerPreviewAdapter adapter;
    private List<StickerItem> items;
    private FragmentActivity activity;
    private FileDownloader downloader;
    private Handler handler;
    /**
     * Host activity when it implements OnItemActionListener, otherwise null; every use is behind a
     * null check.
     */
    private OnItemActionListener listener;
    private boolean frameMode;
    /**
     * Number of completed rewarded ads for non-premium items, shared by all items of this
     * fragment; onAdFinished uses it to decide when to download.
     */
    private int adClickCount = 0;
    /**
     * Fetches the item's files; fromAdLoad makes the loaded callback also show an ad through
     * AdHelper.showThen.
     */
    private void startDownload(StickerItem item, int position, boolean fromAdLoad) {
        FileDownloader.DownloadCallback callback = new FileDownloader.DownloadCallback() {
            @Override
            public void onFilesLoaded(List<String> localFiles) {
                String label = item.getLabel();
                // Marks the first shared edit-state entry whose label matches, ignoring case, as
                // kind 2, so code reading AppData sees the item as loaded even though it is a
                // different object.
                for (StickerItem data : AppData.editState.getItems()) {
                    if (data.getLabel().equalsIgnoreCase(label)) {
                        data.setKind(2);
                        break;
                    }
                }
                if (listener != null) {
                    listener.onItemLongClick(item, position);
                }
                item.setKind(2);
                // Pages are tagged "preview" plus their index; a page outside the range the
                // ViewPager keeps alive is not found, and the label update is then skipped.
                View previewView = viewPager.findViewWithTag("preview" + position);
                if (previewView != null) {
                    TextView downloadText = previewView.findViewById(R.id.txt_preview_download);
                    if (downloadText != null) {
                        downloadText.setText("USE");
                    }
                }
                if (fromAdLoad) {
                    AdHelper.showThen(activity, null);
                }
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }
        };
        downloader.download(
                activity,
                item.getName(),
                item.getIconName(),
                item.getLabel(),
                item.getLabel(),
                callback,
                item.getTypeFolder());
    }

    public void setItems(List<StickerItem> items) {
        this.items = items;
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last. With five pages,
     * position 4 hides only the right arrow; with a single page both arrows are hidden.
     */
    private void updateNavArrows(int position, View leftArrow, View rightArrow) {
        if (position == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        if (position == this.adapter.getCount() - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Set when a rewarded ad is requested, so that onAdResult, called later by AdHelper.loadAd,
     * knows which item and page to download.
     */
    private StickerItem pendingItem;
    private int pendingPosition;

    /**
     * Redraws every page; used after the premium dialog confirms an upgrade.
     */
    private void refreshAdapter() {
        if (this.adapter != null) {
            this.adapter.setLocalizedLabel(true);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the ad-load result. A completed ad downloads the pending item without showing a
     * further ad; otherwise the user is asked to watch the whole video.
     */
    private void onAdResult(boolean adCompleted) {
        if (adCompleted) {
            if (this.pendingItem != null) {
                startDownload(this.pendingItem, this.pendingPosition, false);
            }
        } else {
            Toast.makeText(
                    this.activity, getString(R.string.watch_entire_video), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Both step methods stay within 0 to count minus 1, so a tap at either end does nothing.
     */
    private void showPrevious(View v) {
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    private void showNext(View v) {
        if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener leaves it null instead of failing the
            // attachment.
            this.listener = (OnItemActionListener) context;
        } catch (ClassCastException e) {
            // the host does not implement the listener
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.rfragment_preview_thumbnail, container, false);
        this.activity = getActivity();

        int position = 0;
        if (getArguments() != null) {
            // Index of the first page to show; it stays 0 when no arguments are set.
            position = getArguments().getInt("position");
        }
        this.handler = new Handler(Looper.getMainLooper());
        this.downloader = new FileDownloader(getActivity());
        this.frameMode = getArguments().getBoolean("is_frame", false);
        // Premium status is read once, when the adapter is built.
        boolean isPremium = AppNameHolder.isPremium(activity);
        this.adapter = new StickerPreviewAdapter(getActivity(), items, getString(R.string.upgrade_premium), isPremium);
        this.adapter.setListener(new ItemClickHandler());

        // The callback outlives this call and depends on pendingItem having been set by
        // onAdRequested.
        AdHelper.loadAd(getActivity(), adCompleted -> {
            onAdResult(adCompleted);
        });

        View leftArrow = fragmentView.findViewById(R.id.imv_preview_arrow_left);
        leftArrow.setOnClickListener(v -> {
            showPrevious(v);
        });
        View rightArrow = fragmentView.findViewById(R.id.imv_preview_arrow_right);
        rightArrow.setOnClickListener(v -> {
            showNext(v);
        });
        this.viewPager = fragmentView.findViewById(R.id.vpg_preview_img);
        // Keeps three pages on each side alive, so findViewWithTag can still reach neighbouring
        // pages when their labels change.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setCurrentItem(position);
        // Done by hand for the starting page, because it is selected before the page listener is
        // added and onPageSelected does not fire for it.
        updateNavArrows(position, leftArrow, rightArrow);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateNavArrows(position, leftArrow, rightArrow);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the AdHelper.loadAd call in onCreateView.
        AdHelper.destroy();
    }

    /**
     * Closes a visible dialog first. Only when there is none is this fragment removed, using
     * commitAllowingStateLoss so the removal still goes through after the activity has saved its
     * state.
     */
    public void dismissPreview() {
        DialogFragmentUtils dialogFragment = DialogUtils.findDialog(getActivity());
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismiss();
        } else {
            this.activity.getSupportFragmentManager()
                    .beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
    /**
     * These keys must match the ones read in onCreateView; items still have to be passed through
     * setItems.
     */
    public static PreviewFragment newInstance(int position, boolean fromFrameList) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("is_frame", fromFrameList);
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    class ItemClickHandler implements StickerPreviewAdapter.PreviewActionListener {
        @Override
        public void onItemClick(View view, StickerItem item, int position) {
            // Kind 1 items need unlocking and downloading; any other kind is forwarded to the host
            // listener.
            int kind =  item.getKind();
            if (kind == 1) {
                if (item.isPremium()) {
                    if (AppNameHolder.isPremium(activity)) {
                        // Premium users skip the ad and download at once.
                        startDownload(item, position, false);
                    } else {
                        DialogUtils.showDialog(activity,
                                R.id.fml_preview_buy_premium_dialog,
                                false, new DialogFragmentUtils.DialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The dialog can close without an upgrade, so status is
                                        // checked again before the pages are redrawn.
                                        if (AppNameHolder.isPremium(activity)) {
                                            refreshAdapter();
                                        }
                                    }
                                });
                    }
                } else {
                    // Loaded is true while the wait message shows, so taps during that 2 second
                    // window are ignored.
                    if (item.isLoaded()){
                        return;
                    }
                    AdHelper.showRewardedAd(activity, new AdCallback() {
                        // Runs 2 seconds after a completed ad. It restores the watch-video label
                        // unless the page already shows the use text, then clears loaded so the
                        // item can be tapped again.
                        private void updateLabel(int position, StickerItem item) {
                            if (viewPager != null && activity != null) {
                                View previewView = viewPager.findViewWithTag("preview" + position);
                                if (previewView != null) {
                                    TextView downloadText = previewView.findViewById(R.id.txt_preview_download);
                                    if (downloadText != null) {
                                        if (!downloadText.getText().equals(activity.getString(R.string.use))) {
                                            downloadText.setText(activity.getString(R.string.download_watch_video));
                                        }
                                    }
                                }
                            }
                            if (item!= null){
                                item.setLoaded(false);
                            }
                        }
                        @Override
                        public void onAdRequested() {
                            // Remembered so the later ad-load result can download this item.
                            pendingItem = item;
                            pendingPosition = position;
                        }

                        @Override
                        public void onAdFinished(boolean adCompleted) {
                            if (adCompleted) {
                                // Completed ads download only once the count has reached 3. Counts
                                // 0, 1 and 2 show the wait text and raise the count, so the fourth
                                // completed ad and every later one start the download.
                                if (adClickCount >= 3) {
                                    startDownload(item, position, true);
                                } else {
                                    handler.postDelayed(() -> updateLabel(position, item), 2000);
                                    View previewView = viewPager.findViewWithTag("preview" + position);
                                    if (previewView != null) {
                                        TextView downloadText = previewView.findViewById(R.id.txt_preview_download);
                                        if (downloadText != null) {
                                            downloadText.setText("PLEASE WAIT FOR LOADING ADS");
                                        }
                                    }
                                    if (item != null){
                                        item.setLoaded(true);
                                    }
                                }
                                adClickCount++;
                            } else {
                                startDownload(item, position, true);
                            }
                        }

                    });
                }
            } else if (listener != null) {
                listener.onItemClick(item, position);
            }

        }

        @Override
        public void onCloseClick(View view) {
            dismissPreview();
        }
    }
}
