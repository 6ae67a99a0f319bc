/*
 * Screen listing downloaded materials, the StickerItems of kind 2 in AppData.editState, with a
 * topic strip, a search box and an optional promoted-app card. onCreateView builds these in order:
 * noDataView first, since the list setup and the ad layout both size or toggle it, then the topic
 * strip, the search box and the downloaded list. The topic and search callbacks filter the list's
 * adapter. loadAds fetches ads asynchronously and stores the chosen one in the ad field; showAd
 * then fills the card, and its click handlers read that field. activity is captured in onCreate
 * and used by all these steps.
 */
package app.material.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.AdsApi;

import app.material.downloaded.MaterialListAdapter;

import com.squareup.picasso.Picasso;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.Ads;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.AdsResponse;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EditorSettings;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.GridSpacingDecoration;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import data.AppData;

import dialog.DialogUtils;

import display.DisplayUtils;

import helper.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import materials.shop.MaterialShopFragment;

import sweet.face.camera.live.filter.selfie.R;

import topics.TopicAdapter;

import utils.AppUtils;

public class MaterialDownloadedFragment extends Fragment {
    private RecyclerView topicList;
    private RecyclerView downloadedList;
    private LinearLayout noDataView;
    /**
     * Created in setupDownloadedList; the topic callbacks check it for null, and the search
     * listener uses it when the text changes.
     */
    private MaterialListAdapter materialAdapter;
    private FragmentActivity activity;
    private ActivityHelper helper;
    /**
     * Set by loadAds before showAd attaches the click handlers that read it.
     */
    private Ads ad;
    RelativeLayout adContainer;
    private float thumbWidth,thumbHeight,thumbSide;

    /**
     * Opens the advertised app's store page unless that app is already installed; the next two
     * handlers do the same for the action text and the whole card.
     */
    private void onAdIconClick(View view) {
        if (!AppUtils.isAppInstalled(ad.getPackageName())) {
            AppUtils.openAppInStore(ad.getPackageName(), activity);
        }
    }

    private void onAdActionClick(View view) {
        if (!AppUtils.isAppInstalled(ad.getPackageName())) {
            AppUtils.openAppInStore(ad.getPackageName(), activity);
        }
    }

    private void onAdContainerClick(View view) {
        if (!AppUtils.isAppInstalled(ad.getPackageName())) {
            AppUtils.openAppInStore(ad.getPackageName(), activity);
        }
    }
    /**
     * Shrinks the empty-state view to the space left beside the ad: screen height minus 310dp
     * minus the ad's height. For example, a 2000px screen at density 3 (310dp = 930px) with a
     * 300px ad leaves 770px.
     */
    private void adjustContainerHeight(View adContainer){
        float reservedHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, getResources().getDisplayMetrics());
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        noDataView.getLayoutParams().height = (int) (screenHeight - reservedHeight - adContainer.getHeight());
        noDataView.requestLayout();
    }
    /**
     * Fills the ad card from the chosen ad and wires its three click targets to the store
     * handlers.
     */
    private void showAd(View adContainer) {
        adContainer.setVisibility(View.VISIBLE);
        ViewGroup linnerAd = adContainer.findViewById(R.id.tnaRoot);
        TextView txtName = linnerAd.findViewById(R.id.ad_headline);
        TextView txtDec = linnerAd.findViewById(R.id.ad_body);
        ImageView imvCover = linnerAd.findViewById(R.id.imvCover);
        TextView txtAction = linnerAd.findViewById(R.id.titleAction);

        // Picasso loads the icon at 200px high, with width 0 keeping the aspect ratio;
        // onlyScaleDown leaves smaller images at their own size.
        Picasso.get().load(this.ad.getIconLink()).resize(0, 200).onlyScaleDown().into(imvCover);
        txtName.setText(this.ad.getAppName());
        txtDec.setText(this.ad.getDescription());
        txtAction.setText(this.ad.getActionText());

        imvCover.setOnClickListener(this::onAdIconClick);
        txtAction.setOnClickListener(this::onAdActionClick);
        linnerAd.setOnClickListener(this::onAdContainerClick);
        // Delayed so the now-visible container has been laid out. Before layout, getHeight()
        // returns 0. A fragment closed meanwhile has nothing left to adjust.
        new Handler().postDelayed(()->{
            if (isAdded()) adjustContainerHeight(adContainer);
        },100);

    }

    /**
     * Keeps only items whose kind is 2, in their original order; an empty item list gives an empty
     * result.
     */
    private List<StickerItem> getDownloadedMaterials() {
        List<StickerItem> downloaded = new ArrayList<>();
        for (StickerItem item : AppData.editState.getItems()) {
            if (item.getKind() == 2)
                downloaded.add(item);
        }
        return downloaded;
    }

    /**
     * Each keystroke passes the full text to the adapter's filter. materialAdapter is created
     * later in onCreateView, before the user can type.
     */
    private void setupSearch(View view) {
        EditText edtSearch = view.findViewById(R.id.edt_sticker_shop_search);
        edtSearch.clearFocus();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                materialAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only closes the keyboard and is consumed; other actions return
                // false so their default handling runs.
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideKeyboard(activity);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The empty state is set up front from the initial count, and afterwards the adapter drives it
     * through onEmptyStateChanged.
     */
    private void setupDownloadedList(View view) {
        downloadedList = view.findViewById(R.id.rcvMaterialDownloaded);
        List<StickerItem> downloadedMaterials = getDownloadedMaterials();
        if(downloadedMaterials.size()>0){
            noDataView.setVisibility(View.GONE);
        }
        else{
            noDataView.setVisibility(View.VISIBLE);
        }
        materialAdapter = new MaterialListAdapter(activity, downloadedMaterials, helper, new MaterialListAdapter.ItemActionListener() {
            @Override
            public void onEmptyStateChanged(boolean isEmpty) {
                noDataView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
            @Override
            public void onItemClicked(StickerItem r,String category, int position) {
                // Clicks are forwarded to the shop screen, found by its fragment tag, with -1 as
                // the index; nothing happens if that screen is absent.
                MaterialShopFragment store =  (MaterialShopFragment) activity.getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if(store != null) {
                    store.shopListener.onItemClick(r,-1);

                }
            }
        });
        downloadedList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        downloadedList.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(activity, 12), 2));
        downloadedList.setAdapter(materialAdapter);
    }

    private void setupTopicList(View view) {
        topicList = view.findViewById(R.id.rcvTopicMaterial);
        // The adapter gets its own copy of the selected tags rather than AppData's list.
        ArrayList<String> topics = new ArrayList<>(AppData.editState.getSelectedTags());
        TopicAdapter topicAdapter = new TopicAdapter(activity, topics, new TopicAdapter.TopicListener() {
            @Override
            public void onTopicSelected(ArrayList<String> activeTags, int kind) {
                // The null checks cover callbacks that arrive while materialAdapter has not been
                // created yet.
                if (materialAdapter != null) {
                    materialAdapter.filterByTags(activeTags);
                }
            }

            @Override
            public void onReset() {
                if (materialAdapter != null) {
                    materialAdapter.resetFilter();
                }
            }
        });
        topicList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        topicList.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(activity, 8), 1));
        topicList.setAdapter(topicAdapter);
        // With one topic or none there is nothing to choose between, so the strip is hidden.
        if(topics.size() <= 1){
            topicList.setVisibility(View.GONE);
        }
    }



    /**
     * thumbWidth is the preview width minus two paddings. With no preview width yet (0), it is the
     * smaller of screen width minus four paddings and the thumbnail width dimension minus two
     * paddings. Three thumbnails share that width after four dividers: previewWidth 1000, padding
     * 10 and divider 5 give (980 - 20) / 3 = 320.
     */
    private void computeThumbSize(){
        if (AppData.previewWidth == 0) {
            this.thumbWidth = Math.min(getContext().getResources().getDisplayMetrics().widthPixels - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 4.0f, getContext().getResources().getDimension(R.dimen.preview_thumbnail_width) - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2.0f);
        } else {
            this.thumbWidth = ((float) AppData.previewWidth) - (getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2.0f);
        }
        this.thumbSide = this.thumbHeight = (this.thumbWidth - (getContext().getResources().getDimension(R.dimen.preview_thumbnail_divider_item) * 4.0f)) / 3.0f;
    }


    /**
     * Removes the downloaded-materials fragment found by DialogUtils and hides the keyboard.
     * commitAllowingStateLoss lets the removal go through even after the activity state has been
     * saved.
     */
    private void closeFragment(View view) {

        MaterialDownloadedFragment bonusFragment = DialogUtils.findDownloadedFragment(activity);
        if (bonusFragment != null) {
            AppUtils.hideKeyboard(activity);
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(bonusFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once here; every later step uses this activity.
        this.activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rfragment_material_downloaded, container, false);
        helper = new ActivityHelper(activity);
        noDataView = view.findViewById(R.id.viewNoneData);
        // Initial empty-state size is the full screen width and the screen height minus 230dp; for
        // example, 2000px at density 2 gives 1540px. adjustContainerHeight replaces the height
        // once an ad is shown.
        noDataView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        noDataView.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getResources().getDisplayMetrics()));
        noDataView.requestLayout();
        AppUtils.hideKeyboard(activity);
        adContainer = view.findViewById(R.id.llMyAds);
        view.findViewById(R.id.btn_back).setOnClickListener(this::closeFragment);
        // The topic and search setups only register callbacks, so they can run before the
        // downloaded list's adapter exists.
        setupTopicList(view);
        setupSearch(view);
        setupDownloadedList(view);
        computeThumbSize();
        loadAds();
        return view;
    }

    /**
     * Returns false when it closed a visible downloaded-materials fragment found by DialogUtils.
     * Returns true when it removed this fragment instead, which also happens if the found fragment
     * is not visible.
     */
    public boolean handleBack() {
        AppUtils.hideKeyboard(activity);
        Fragment infoFragment = DialogUtils.findDownloadedFragment(activity);
        if (infoFragment != null && infoFragment.isVisible()) {
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(infoFragment)
                    .commitAllowingStateLoss();
            return false;
        } else {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return true;
        }
    }

    public void loadAds() {
        EditorSettings settings = AppData.editorSettings;
        // Ads are fetched only when the editor settings name an ads file; a failed call or an
        // empty body leaves the card untouched.
        if (settings != null && !TextUtils.isEmpty(settings.getAdsFileName())) {
            AdsApi.fetchAds(new Callback<AdsResponse>() {
                @Override
                public void onResponse(Call<AdsResponse> call, Response<AdsResponse> response) {
                    // The answer may come after the user has closed this screen.
                    if (!isAdded()) return;
                    AdsResponse ads = response.body();
                    if (ads != null) {
                        ArrayList<Ads> arrayAds = ads.getArrayAds();
                        if (arrayAds == null) {
                            return;
                        }
                        String packageName = getActivity().getApplicationContext().getPackageName();
                        // With exactly one ad, it is used as is. With exactly two, the first is
                        // skipped if its package matches this app's package, ignoring case; for
                        // example, entries for this app and another app show the other app's ad.
                        // Any other count shows nothing.
                        switch (arrayAds.size()) {
                            case 1:
                                ad = arrayAds.get(0);
                                break;
                            case 2:
                                if (arrayAds.get(0).getPackageName().equalsIgnoreCase(packageName)) {
                                    ad = arrayAds.get(1);
                                } else {
                                    ad = arrayAds.get(0);
                                }

                                break;
                            default:
                                return;
                        }
                        // The ad field is set before showAd, which reads it.
                        showAd(adContainer);
                    }
                }

                @Override
                public void onFailure(Call<AdsResponse> call, Throwable t) {
                }
            }, AppData.editorSettings.getAdsFileName());
        }
    }

}
