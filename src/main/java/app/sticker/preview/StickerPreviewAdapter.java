/*
 * Shows one sticker pack per ViewPager page, each with a title, an action button, a close control
 * and a three-column thumbnail grid. instantiateItem inflates a page and gives its grid an adapter
 * with an empty list. It then starts a ThumbLoadTask on the thread pool, which builds the
 * thumbnail list with buildItems off the main thread and passes it to the grid adapter on the main
 * thread. Cell size is fixed in the constructor from the static AppData.previewWidth, which the
 * first grid laid out while it is 0 overwrites with its measured width. Clicks on the close and
 * action areas go to the PreviewActionListener, if one is set.
 */
package app.sticker.preview;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.GridSpacingDecoration2;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import app.sticker.list2.StickerAdapter;
import config.AppConfig2;
import data.AppData;
import utils.AppUtils;
import shop.theme.ThemedListAdapter;

import java.util.ArrayList;
import java.util.List;

import sweet.face.camera.live.filter.selfie.R;

/**
 * destroyItem and isViewFromObject cast the page object to RelativeLayout, so the root of
 * rlayout_thumb_preview has to be one.
 */
public class StickerPreviewAdapter extends PagerAdapter {

    private final Context context;

    private PreviewActionListener listener;
    private List<StickerItem> items;
    /**
     * Square cell size in pixels, applied only to grids whose items do not use the frame layout.
     */
    private float itemWidth, itemHeight;
    private String downloadLabel;
    /**
     * When false, premium kind-1 items show downloadLabel on the button; when true, they show the
     * localized download string.
     */
    private boolean localizedLabel = false;
    /**
     * Read once at construction, so later config changes reach only adapters created afterwards.
     */
    private boolean videoAdEnabled;

    public StickerPreviewAdapter(Context context, List<StickerItem> items, String downloadLabel,
                                 boolean localizedLabel) {
        this.context = context;
        this.items = items;
        this.downloadLabel = downloadLabel;
        this.localizedLabel = localizedLabel;
        // Cell width for the three-column grid: the usable width minus four dividers, split by
        // three. AppData.previewWidth stays 0 until a grid's measured width is stored, so until then an
        // estimate from the screen and thumbnail dimensions is used. For example, with a width of
        // 1080, padding 8, thumbnail width 400 and divider 4: min(1080 - 32, 400 - 16) = 384, and
        // (384 - 16) / 3 ≈ 122.7.
        itemWidth = ((AppData.previewWidth == 0 ?
                Math.min(context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 4,
                        context.getResources().getDimension(R.dimen.preview_thumbnail_width) - context.getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2) :
                AppData.previewWidth - context.getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2) -
                context.getResources().getDimension(R.dimen.preview_thumbnail_divider_item) * 4) / 3;
        itemHeight = itemWidth;
        videoAdEnabled = AppConfig2.getInstance().isRewardedVideoEnabled(context);
    }

    /**
     * Only pages built after this call see the new value; because getItemPosition returns
     * POSITION_NONE, notifyDataSetChanged() rebuilds all pages and applies it.
     */
    public void setLocalizedLabel(boolean localized) {
        localizedLabel = localized;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    public void setListener(PreviewActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager recreate its pages on every notifyDataSetChanged()
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.rlayout_thumb_preview, container, false);
        // The position-based tag lets a caller find a given page with findViewWithTag.
        viewLayout.setTag("preview" + position);

        // If the position is out of range, the bare inflated layout is returned without being
        // added to the container.
        if (items != null && position < items.size()) {
            final StickerItem item = items.get(position);
            // The grid starts empty and ThumbLoadTask fills it.
            List<StickerItem> thumbs = new ArrayList<>();
            // Type 2 items use the frame cell layout and keep that layout's own size; all other
            // types get the computed square size.
            boolean frameLayout = item.getType() == 2;
            int layoutRes = frameLayout ? R.layout.ritem_thumb_frame_preview : R.layout.ritem_thumb_preview;
            StickerAdapter adapter = new ThemedListAdapter(thumbs, context, layoutRes);
            adapter.setRoundedCorners(false);
            adapter.setCenterCrop(false);
            adapter.setFadeIn(true);
            // The placeholder background is hidden only when AppData.editorSettings exists and its demo
            // colour is empty.
            if (AppData.editorSettings != null && TextUtils.isEmpty(AppData.editorSettings.getDemoColor())) {
                adapter.setShowPlaceholderBg(false);
            } else {
                adapter.setShowPlaceholderBg(true);
            }
            if (!frameLayout) {
                adapter.setItemWidth(itemWidth);
                adapter.setItemHeight(itemHeight);
            }
            // Every call starts a new task, so a rebuilt page loads its thumbnails again.
            ThumbLoadTask thumbLoadTask = new ThumbLoadTask(item, frameLayout, context, adapter);
            thumbLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            final RecyclerView recyclerView = viewLayout.findViewById(R.id.rcv_preview_sticker_thumb);
            recyclerView.setHasFixedSize(true);
            // The column count of 3 matches the GridLayoutManager span set below.
            GridSpacingDecoration2 gridSpacingDecoration2 = new GridSpacingDecoration2(3,
                    AppUtils.dpToPx(context, 10), true);
            recyclerView.addItemDecoration(gridSpacingDecoration2);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.setAdapter(adapter);
            // Only a value starting with "#" is handed to Color.parseColor; one that is still no
            // colour leaves the background as it is.
            if (item.getDetail() != null && !item.getDetail().equals("") && !item.getDetail().equals("0") &&
                    item.getDetail().startsWith("#")) {
                try {
                    recyclerView.setBackgroundColor(Color.parseColor(item.getDetail()));
                } catch (IllegalArgumentException ignored) {
                }
            }

            // While no width has been stored, this grid registers a one-shot listener to record
            // its own width. This page's itemWidth is already computed, so only adapters
            // constructed later use the measured value.
            if (AppData.previewWidth == 0) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener is removed before the width is read so it runs once;
                            // the older method name is needed below API 16.
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        AppData.previewWidth = recyclerView.getWidth();
                    }
                });
            }

            TextView txtTitle = viewLayout.findViewById(R.id.txt_preview_sticker_title);
            txtTitle.setText(item.getLabel());
            TextView buttonDownload = viewLayout.findViewById(R.id.txt_preview_download);
            String btnText;
            // Kind-1 premium items show downloadLabel or the localized download text. Other kind-1
            // items show the watch-video text when rewarded video is enabled. Any other kind shows
            // the "use" text.
            if (item.getKind() == 1) {
                if (item.isPremium()) {
                    btnText = !localizedLabel ? downloadLabel : context.getString(R.string.download);
                } else {
                    btnText = videoAdEnabled ? context.getString(R.string.download_watch_video) :
                            context.getString(R.string.download);
                }
            } else {
                btnText = context.getString(R.string.use);
            }
            buttonDownload.setText(btnText);
            viewLayout.findViewById(R.id.rtl_preview_sticker_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener field is read at click time, so a listener set after
                            // pages exist still gets clicks.
                            if (listener != null) {
                                listener.onCloseClick(v);
                            }
                        }
                    });
            viewLayout.findViewById(R.id.ll_full_screen_navigation_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the item and position captured when this page was created.
                        listener.onItemClick(v, item, position);
                    }
                }
            });

            // Only pages with a valid item are attached to the container.
            container.addView(viewLayout);
        }

        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity; the page object is the same view returned by instantiateItem.
        return view == ((RelativeLayout) object);
    }

    /**
     * A non-static inner class, so each running task keeps the outer adapter alive until it
     * finishes.
     */
    private class ThumbLoadTask extends AsyncTask<String, Void, List<StickerItem>> {

        StickerItem item;
        Context context;
        StickerAdapter adapter;
        boolean frameLayout;

        public ThumbLoadTask(StickerItem item, boolean frameLayout, Context context, StickerAdapter adapter) {
            this.item = item;
            this.frameLayout = frameLayout;
            this.context = context;
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<StickerItem> doInBackground(String... params) {
            // The item's priority is used as the thumbnail count, its icon path as the path prefix
            // and its file path as the extension.
            List<StickerItem> items = StickerPreviewAdapter.this.buildItems(item.getPriority(), item.getLabel(),
                            item.getIconPath(), item.getFilePath(), item.getType(),
                            item.getTags());
            return items;
        }

        @Override
        protected void onPostExecute(List<StickerItem> result) {
            // Runs on the main thread and replaces the grid's empty list with the built one.
            adapter.setItems(result);
            adapter.notifyDataSetChanged();
        }
    }

    private List<StickerItem> buildItems(int count, String label, String itemPrefix, String fileExtension,
                                         int type, List<String> tags) {
        List<StickerItem> items = new ArrayList<>();
        // A count of zero or less gives an empty list, leaving the grid blank.
        for (int i = 0; i < count; i++) {
            int index = i + 1;
            // Numbering starts at 1: with count 3, prefix "p/" and extension "png", the paths are
            // p/1.png, p/2.png and p/3.png.
            String path = itemPrefix + index + "." + fileExtension;
            StickerItem stickerItem = new StickerItem(path, "", label,
                    "", 0);
            // Each thumbnail takes the pack's type and tags, so the grid adapter can treat it like
            // its pack.
            stickerItem.setType(type);
            stickerItem.setTags(tags);
            items.add(stickerItem);
        }
        return items;
    }

    /**
     * Callbacks from a page, invoked on the main thread by the click handlers.
     */
    public interface PreviewActionListener {
        void onCloseClick(View v);

        void onItemClick(View v, StickerItem item, int position);
    }

}
