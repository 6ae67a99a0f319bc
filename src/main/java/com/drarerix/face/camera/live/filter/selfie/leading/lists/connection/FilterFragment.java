/*
 * Previews a bitmap while a child FilterEffectFragment offers filter choices, and reports apply or
 * cancel to an OnFilterActionListener. The host supplies the bitmap and listener. onCreateView
 * inflates the layout and posts showFilters, which creates or reuses the child and wires its
 * callbacks. The child pushes preview and final bitmaps into imageView and filteredBitmap, and its
 * current index into selectedIndex. myClickHandler then commits or rolls back using those values.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.photo.frame.collageFunction.helper.Parameter;
import com.squareup.picasso.Picasso;

import java.io.File;

import sweet.face.camera.live.filter.selfie.R;

public class FilterFragment extends Fragment {

    ImageView imageView;
    /**
     * Null until showFilters runs. myClickHandler uses it without a null check, so clicks must
     * come after that.
     */
    FilterEffectFragment filterListFragment;
    View applyHeader;
    Activity activity;
    Context appContext;
    /**
     * originalBitmap is the unfiltered source. filteredBitmap is the latest result from the child
     * and stays null until the child delivers one.
     */
    Bitmap originalBitmap;
    Bitmap filteredBitmap;

    private boolean hasChanged;
    private String imagePath = "";
    /**
     * selectedIndex follows the child's current choice, while appliedIndex is the last choice
     * confirmed with apply; both start at -1.
     */
    private int selectedIndex = -1;
    private int appliedIndex = -1;
    private TextView titleText;
    /**
     * Must be set through setFilterListener before any button is handled, because it is called
     * without a null check.
     */
    OnFilterActionListener filterListener;

    private void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    void showFilters(boolean forMask) {
        // Does nothing once the child exists. Looking the child up by tag first reuses one the
        // fragment manager already holds, so a second copy is not added.
        if (filterListFragment == null) {
            filterListFragment = (FilterEffectFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (filterListFragment == null) {
                filterListFragment = FilterEffectFragment.newInstance();
                filterListFragment.setSourceBitmap(originalBitmap);
                filterListFragment.setNavigationVisible(false);
                filterListFragment.setReadyFlag(forMask);
                filterListFragment.setArguments(getArguments());

                // Add change listener
                filterListFragment.setPageListener(new OnValueChangeListener() {
                    @Override
                    public void onValueChanged(int newValue) {
                        hasChanged = true;
                        titleText.setText(filterListFragment.getLabel(newValue));
                    }
                });

                getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, filterListFragment, "MY_FRAGMENT")
                        .commit();
            } else {
                filterListFragment.setReadyFlag(forMask);
            }
            getChildFragmentManager()
                    .beginTransaction()
                    .show(filterListFragment)
                    .commit();
            // set callback
            filterListFragment.setImageListener(new FilterEffectFragment.BitmapListener() {
                @Override
                public void onPreviewReady(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    filteredBitmap = bitmap;
                }

                @Override
                public void onFinalReady(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    filteredBitmap = bitmap;
                }
            });

            filterListFragment.setIndexListener(this::setSelectedIndex);
            filterListFragment.setPreviewListener(new OnCloseListener() {

            });
        }
    }

    public void myClickHandler(View view) {
        if (view.getId() == R.id.button_apply_filter) {
            // Pressing apply before any filtered result exists acts as a cancel.
            if (filteredBitmap == null) {
                filterListener.onCancel();
                return;
            }
            appliedIndex = selectedIndex;
            // The listener receives a new Parameter built from the child's parameter, not the
            // child's own object.
            Parameter parameter = new Parameter(filterListFragment.parameter);
            filterListener.onApply(filteredBitmap, parameter);
            filterListener.onIndexChanged(appliedIndex);
        } else if (view.getId() == R.id.button_lib_cancel) {
            // Cancel reports the last applied index. For example, if 3 was applied earlier and 5
            // is now selected, the listener hears 3, not the abandoned 5.
            filterListener.onIndexChanged(appliedIndex);
            filterListFragment.cancel();
            filterListener.onCancel();
        } else {
            // Any other button is forwarded to the child by its id. The reset button also reveals
            // the apply header, which is looked up here if it is not yet bound.
            if (applyHeader == null) {
                applyHeader = getView().findViewById(R.id.full_fragment_apply_filter_header);
            }

            int sid = view.getId();
            if (sid == R.id.button_filter_reset) {
                applyHeader.setVisibility(View.VISIBLE);
            }
            filterListFragment.onButtonSelected(sid);
        }
    }

    public void dismiss() {
        // Acts only while the child is visible; otherwise nothing is cancelled or reported.
        if (filterListFragment != null && filterListFragment.isVisible()) {
            filterListFragment.cancel();
            filterListener.onCancel();
        }
    }

    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no image path, the original bitmap is set in a runnable posted to the view, so it
        // runs after the view's pending work.
        if (imagePath != null && !imagePath.isEmpty()) {
            Picasso.get().load(new File(imagePath)).into(imageView);
        } else {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(originalBitmap);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rfragment_full_filter, container, false);
        imageView = view.findViewById(R.id.imageView1);
        applyHeader = view.findViewById(R.id.full_fragment_apply_filter_header);
        titleText = view.findViewById(R.id.txt_fragment_effect_title);
        // Posting defers showFilters until after onCreateView returns, because its child
        // transaction targets fragment_container inside this view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showFilters(false);
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * When both parameters exist and their ids match, the child gets setSourceBitmap; otherwise it
     * gets replaceSourceBitmap (ids 4 and 4 take the first path, 4 and 7 the second). Thumbnails
     * and the beauty list are then rebuilt from the new bitmap.
     */
    public void updateBitmap(Bitmap bitmap, Parameter parameter) {
        originalBitmap = bitmap;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }

        if (filterListFragment != null) {
            if (parameter != null && filterListFragment.parameter != null) {
                int id = parameter.getId();
                if (id == filterListFragment.parameter.id) {
                    filterListFragment.setSourceBitmap(originalBitmap);
                } else {
                    filterListFragment.replaceSourceBitmap(originalBitmap);
                }
            } else {
                filterListFragment.replaceSourceBitmap(originalBitmap);
            }

            filterListFragment.updateAdapterBitmaps(originalBitmap);
            if (parameter != null) {
                filterListFragment.setParameter(parameter);
            }
        }
        if (originalBitmap != null && filterListFragment != null) {
            filterListFragment.loadBeautyList(originalBitmap);
        }
    }

    public void setFilterListener(OnFilterActionListener listener) {
        filterListener = listener;
    }

    /**
     * Must be called before showFilters runs, since a newly created child takes originalBitmap as
     * its source only when it is created.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    public interface OnFilterActionListener {
        void onCancel();

        void onApply(Bitmap bitmap, Parameter parameter);

        void onIndexChanged(int index);
    }

    public interface OnCloseListener {

    }

    public interface OnValueChangeListener {
        void onValueChanged(int newValue);
    }
}
