/*
 * Shows one sticker set as a five-column grid, listed either from an asset folder or from a
 * storage directory, depending on which factory method built the fragment. bindViews reads the
 * arguments, builds the StickerItem list, and hands it to a StickerAdapter along with the host's
 * listener. Taps reach the host only when the context it attaches to implements
 * OnItemActionListener.
 */
package sticker.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.BaseFragment;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import screen.ScreenSize;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import utils.AppUtils;
import sticker.adapter.StickerAdapter;
import sweet.face.camera.live.filter.selfie.R;

public class StickerListFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private StickerAdapter adapter;
    private OnItemActionListener listener;

    /**
     * Stores only the "assets" argument, so bindViews takes the asset branch.
     */
    public static StickerListFragment newAssetInstance(String assetPath) {
        Bundle args = new Bundle();
        args.putString("assets", assetPath);
        StickerListFragment fragment = new StickerListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores only the "sdcard" argument; a non-empty path selects the directory listing.
     */
    public static StickerListFragment newSdcardInstance(String sdcardPath) {
        Bundle args = new Bundle();
        args.putString("sdcard", sdcardPath);
        StickerListFragment fragment = new StickerListFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    protected void initValues() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rlayout_list_frame;
    }

    @Override
    protected void bindViews(View rootView) {
        String assetPath = getArguments().getString("assets");
        String sdcardPath = getArguments().getString("sdcard");
        List<StickerItem> stickers = new ArrayList<>();
        // An absent or empty sdcard path falls back to the assets, which is how instances from
        // newAssetInstance are handled.
        if (sdcardPath == null || sdcardPath.equals("")) {
            try {
                // Every entry of the asset folder becomes a sticker, with no filter on file type;
                // an IOException from list leaves the list empty.
                final String[] list = getActivity().getAssets().list(assetPath);
                for (String f : list) {
                    stickers.add(new StickerItem(-1, assetPath + "/" + f));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File imageFile = new File(sdcardPath);

            // A path that is not a directory, or an empty directory, gives an empty grid.
            if (imageFile.isDirectory()) {
                File[] imageList = imageFile.listFiles();
                if (imageList != null && imageList.length > 0) {
                    // Files are sorted by pathname, File's natural order, and only names accepted
                    // by AppUtils.isImageFile are kept.
                    Arrays.sort(imageList);
                    for (int i = 0; i < imageList.length; i++) {
                        if (AppUtils.isImageFile(imageList[i].getName())) {
                            stickers.add(new StickerItem(imageList[i].getAbsolutePath(), "", "", ""));
                        }
                    }
                }
            }
        }

        adapter = new StickerAdapter(stickers, context, listener);
        recyclerView = rootView.findViewById(R.id.rcv_data);
        // Fixes the grid's height at ScreenSize.getSize() pixels, which matches setHasFixedSize
        // below.
        recyclerView.getLayoutParams().height = ScreenSize.getSize();
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface leaves listener null, and the adapter
            // then ignores taps.
            listener = (OnItemActionListener) context;
        } catch (ClassCastException e) {

        }
    }

}
