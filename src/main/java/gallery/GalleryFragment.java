/*
 * Builds an album map from the media store once per view, then switches one grid between two
 * modes: with albumPhotos null it shows one cell per album, otherwise one cell per photo of the
 * opened album. Taps, the back arrow and the done button change that mode or the shared selected
 * list, then rebuild cells and call refresh, which binds a fresh adapter. Settings given through
 * the setters take effect when the view is created or on commitFragment. Picks are matched by
 * array identity, so selected must hold the same long arrays that albums holds.
 */
package gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarerix.face.camera.live.filter.selfie.leading.task.gallery.CollageArtActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.gallery.adapter.GalleryAdapter;
import app.sticker.item.ImageItem;
import sweet.face.camera.live.filter.selfie.R;

/**
 * Photo picker for the collage: the albums of the media store, then the photos of one album. The
 * chosen photos (up to the maximum, numbered in the order picked) go to CollageArtActivity as
 * "photo_id_list" and "photo_orientation_list". Arguments may set "KEY_MAX_COUNT" and
 * "IMAGE_PATH" (a photo chosen before the gallery opens).
 */
public class GalleryFragment extends Fragment {
    /**
     * For callers to pass to setTransition; the fragment's own default stays TRANSIT_NONE.
     */
    public static final int DEFAULT_TRANSITION = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
    /**
     * The collage has layouts for 1 to 15 photos.
     */
    private static final int MAX_COLLAGE_PHOTOS = 15;

    private Runnable onCloseListener;
    private boolean allowCancel;
    private boolean fullScreen;
    private boolean animated;
    private int transition = FragmentTransaction.TRANSIT_NONE;
    /**
     * Replaced by the KEY_MAX_COUNT argument whenever arguments exist.
     */
    private int maxCount = MAX_COLLAGE_PHOTOS;

    private GridView gridView;
    private TextView titleView;
    private TextView countView;
    private View backView;
    /**
     * Insertion order is kept, and rows arrive newest first, so albums follow the order of their
     * newest photo and each list starts with that photo.
     */
    private final Map<String, List<long[]>> albums = new LinkedHashMap<>();
    private final List<ImageItem> cells = new ArrayList<>();
    /**
     * Null while the album list shows; otherwise the opened album's photos, parallel to cells by
     * index.
     */
    private List<long[]> albumPhotos;
    /**
     * Picked photos in order, each {media id, orientation}.
     */
    private final List<long[]> selected = new ArrayList<>();

    public void setOnCloseListener(Runnable listener) {
        onCloseListener = listener;
    }

    public void setAllowCancel(boolean allowCancel) {
        this.allowCancel = allowCancel;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }

    /**
     * Applies the settings and starts again from the album list.
     */
    public void commitFragment() {
        // Before onCreateView there is no view, and the settings are applied there instead.
        if (getView() != null) {
            applySettings(getView());
            showAlbums();
        }
    }

    public void closeFragment() {
        if (isAdded()) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            getParentFragmentManager().beginTransaction().setTransition(transition).remove(this)
                    .commitAllowingStateLoss();
        }
        // Runs even when the fragment was not attached.
        if (onCloseListener != null) {
            onCloseListener.run();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rfragment_gallery, container, false);
        gridView = view.findViewById(R.id.grid_gallery);
        titleView = view.findViewById(R.id.tv_gallery_title);
        countView = view.findViewById(R.id.tv_gallery_count);
        backView = view.findViewById(R.id.btn_gallery_back);
        backView.setOnClickListener(v -> onHeaderBack());
        view.findViewById(R.id.btn_gallery_done).setOnClickListener(v -> openCollage());
        gridView.setOnItemClickListener((parent, v, position, id) -> onCellClick(position));
        Bundle args = getArguments();
        if (args != null) {
            maxCount = args.getInt("KEY_MAX_COUNT", MAX_COLLAGE_PHOTOS);
        }
        // Albums must be filled before showAlbums reads them; the preselected path is matched only
        // during this load.
        loadAlbums(args != null ? args.getString("IMAGE_PATH") : null);
        applySettings(view);
        showAlbums();
        return view;
    }

    private void applySettings(View view) {
        // Only adds the flag; setting fullScreen to false later does not clear it from the window.
        if (fullScreen) {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A null layout animation removes one set by an earlier call.
        gridView.setLayoutAnimation(animated
                ? AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.rlayout_animation_fall_down) : null);
    }

    /**
     * Groups the media store's photos by album, newest first. A photo whose path is preselected
     * becomes the first pick.
     */
    private void loadAlbums(String preselectedPath) {
        albums.clear();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA};
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves albums empty, and the grid then has no cells.
            while (cursor != null && cursor.moveToNext()) {
                // Columns follow the projection order: 0 id, 1 album name, 2 orientation, 3 file
                // path; the orientation is widened into the long array.
                long[] photo = {cursor.getLong(0), cursor.getInt(2)};
                // Photos without an album name are grouped under the empty key.
                String album = cursor.getString(1) == null ? "" : cursor.getString(1);
                if (!albums.containsKey(album)) {
                    albums.put(album, new ArrayList<>());
                }
                albums.get(album).add(photo);
                // Only the first matching row is picked, and only when nothing was picked before.
                if (preselectedPath != null && preselectedPath.equals(cursor.getString(3)) && selected.isEmpty()) {
                    selected.add(photo);
                }
            }
        }
    }

    private void showAlbums() {
        albumPhotos = null;
        cells.clear();
        for (Map.Entry<String, List<long[]>> album : albums.entrySet()) {
            // An album key is only created together with a photo, so each list has at least one
            // entry and get(0) does not fail.
            long[] cover = album.getValue().get(0);
            // The album name goes where onCellClick later reads getPath, so it must equal the map
            // key.
            cells.add(new ImageItem(requireActivity(), album.getKey(), album.getValue().size(), false,
                    cover[0], (int) cover[1]));
        }
        titleView.setText(R.string.gallery);
        refresh();
    }

    private void showPhotos(String album) {
        albumPhotos = albums.get(album);
        cells.clear();
        for (long[] photo : albumPhotos) {
            cells.add(new ImageItem(requireActivity(), "", 0, false, photo[0], (int) photo[1]));
        }
        titleView.setText(album);
        refresh();
    }

    /**
     * Numbers the picked photos (badge = order of the pick) and rebinds the grid.
     */
    private void refresh() {
        if (albumPhotos != null) {
            for (int i = 0; i < cells.size(); i++) {
                // Unpicked photos get 0, the first pick 1; with picks [B, A], A shows 2.
                cells.get(i).setRotation(selected.indexOf(albumPhotos.get(i)) + 1);
            }
        }
        countView.setText(getString(R.string.gallery_selected, selected.size(), maxCount));
        // Inside an album the back arrow returns to the albums; on the albums it closes only
        // when cancelling is allowed.
        backView.setVisibility(albumPhotos != null || allowCancel ? View.VISIBLE : View.INVISIBLE);
        // A new adapter rebinds every cell, so the badges set above are drawn.
        gridView.setAdapter(new GalleryAdapter(requireContext(), cells, gridView));
    }

    /**
     * An album opens its photos; a photo is picked (while below the maximum) or, if already
     * picked, put back.
     */
    private void onCellClick(int position) {
        if (albumPhotos == null) {
            showPhotos(cells.get(position).getPath());
            return;
        }
        long[] photo = albumPhotos.get(position);
        // remove returns true for a photo already picked, undoing the pick; otherwise it is added
        // only below the limit, so with maxCount 2 and two picks a third tap changes nothing.
        if (!selected.remove(photo) && selected.size() < maxCount) {
            selected.add(photo);
        }
        refresh();
    }

    private void onHeaderBack() {
        if (albumPhotos != null) {
            showAlbums();
        } else {
            closeFragment();
        }
    }

    private void openCollage() {
        // With no picks the done button does nothing.
        if (selected.isEmpty()) {
            return;
        }
        // Both arrays stay parallel: index i of each describes the i-th pick.
        long[] ids = new long[selected.size()];
        int[] orientations = new int[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i)[0];
            orientations[i] = (int) selected.get(i)[1];
        }
        Intent intent = new Intent(requireContext(), CollageArtActivity.class);
        intent.putExtra("photo_id_list", ids);
        intent.putExtra("photo_orientation_list", orientations);
        // Started from the activity, so the result reaches the activity's onActivityResult, not
        // this fragment.
        requireActivity().startActivityForResult(intent, 404);
    }
}
