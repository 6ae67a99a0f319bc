/*
 * Builds a sticker picker: a horizontal strip of set icons above a ViewPager with one
 * StickerListFragment page per sticker set. setupViews reads the bundled asset folders and the
 * arguments, creates both adapters, then calls loadStickers. loadStickers rebuilds pages and icons
 * from downloaded folders in app storage first, then the bundled "stickers" sets unless
 * loadDefault is set, then the "stickerDefault" sets. Selection is kept by index: the page
 * listener, onColorPicked and selectPosition apply the same number to both the pager and the icon
 * strip.
 */
package sticker.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.sticker.list.StickerListAdapter;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import screen.ScreenSize;

import utils.AppUtils;

import listener.ColorPickListener;

import sticker.lists.StickerListFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sweet.face.camera.live.filter.selfie.R;

import pager.StickerPagerAdapter;

public class StickerFragment extends Fragment implements ColorPickListener {
   private StickerListAdapter stickerAdapter;
   private List<StickerItem> stickerItems;
   private RecyclerView stickerList;
   private ViewPager framePager;
   private StickerPagerAdapter pagerAdapter;
   private String[] stickerNames;
   /**
    * When true, loadStickers skips the bundled "stickers" folders and shows only downloaded and
    * "stickerDefault" sets.
    */
   private boolean loadDefault;

   /**
    * For each asset folder under path, adds a strip icon and a page that browses that folder; null
    * or empty input adds nothing, and an IOException skips only the failing folder.
    */
   private void addStickerDirs(String[] stickerDirs, String path) {
      if (stickerDirs != null && stickerDirs.length > 0) {
         for(int i = 0; i < stickerDirs.length; ++i) {
            try {
               String[] stickerPaths = this.getActivity().getAssets().list(path + stickerDirs[i]);
               // The first name returned by the asset listing becomes the set's icon.
               StickerItem sticker = new StickerItem(-1, path + stickerDirs[i] + "/" + stickerPaths[0]);
               stickerItems.add(sticker);
               pagerAdapter.addPage(StickerListFragment.newAssetInstance(path + stickerDirs[i]));
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   private void setupViews(View view) {
      try {
         // Read here because loadStickers later uses stickerNames for the bundled pages; sorting
         // puts their tabs in name order.
         stickerNames = this.getActivity().getAssets().list("stickers");
      } catch (IOException e) {
         e.printStackTrace();
      }
      if (stickerNames != null && stickerNames.length > 0) {
         Arrays.sort(stickerNames);
      }
      String lastSelection = null;
      if (getArguments() != null) {
         // lastSelection names the set to open; loadStickers turns it into a page index.
         lastSelection = this.getArguments().getString("selectedSticker", null);
         loadDefault = this.getArguments().getBoolean("loadDefault", false);
      }
      this.framePager = view.findViewById(R.id.vpg_fragment_sticker_frame);
      this.framePager.getLayoutParams().height = ScreenSize.getFrameHeight();
      this.stickerAdapter = new StickerListAdapter(this.stickerItems, this.getActivity(), this);
      // The pages are this fragment's own children, so they come and go with it.
      this.pagerAdapter = new StickerPagerAdapter(this.getChildFragmentManager());
      // Must come after both adapters exist, since loadStickers detaches, refills and reattaches
      // them.
      int lastSelectIndex = this.loadStickers(lastSelection);
      this.framePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrollStateChanged(int page) {
         }

         @Override
         public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageSelected(int page) {
            // Swiping the pager moves the strip highlight to the same index.
            StickerFragment.this.stickerAdapter.setSelectedPosition(page);
         }
      });
      view.findViewById(R.id.ll_sticker_header).getLayoutParams().height = ScreenSize.getHeaderHeight();
      this.stickerList = view.findViewById(R.id.rcv_data);
      LinearLayoutManager llm = new LinearLayoutManager(this.getContext());
      llm.setOrientation(LinearLayoutManager.HORIZONTAL);
      this.stickerList.setLayoutManager(llm);
      this.stickerList.setHasFixedSize(true);
      this.stickerList.setAdapter(this.stickerAdapter);
      // Applied last, once the list has its adapter, so the pager page, the highlight and the
      // scroll position all reach the saved set.
      selectPosition(lastSelectIndex);
   }

   /**
    * Decodes %20 before comparing, so the folder "Cute%20Cats" matches the selection "Cute Cats";
    * a null selection never matches.
    */
   private boolean matchesSelected(String selectedItem, String foldername) {
      foldername = foldername.replaceAll("%20", " ");
      return selectedItem != null && selectedItem.equals(foldername);
   }

   public static StickerFragment newInstance(Bundle args, boolean isLoadDefault) {
      // A caller's bundle is reused and gets loadDefault written into it; a null bundle is
      // replaced by a fresh one.
      args = args == null ? new Bundle(): args;
      args.putBoolean("loadDefault", isLoadDefault);
      StickerFragment fragment = new StickerFragment();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onColorPicked(int position) {
      // The tapped icon's index also selects the pager page, keeping both views on the same set.
      this.stickerAdapter.setSelectedPosition(position);
      this.framePager.setCurrentItem(position);
   }

   public void clearState() {
   }

   /**
    * Rebuilds both data sets from scratch and returns the page index of selectedItem among
    * downloaded sets, or 0 when nothing matches. The pager adapter is detached during the rebuild
    * and reattached at the end, so the ViewPager reads the finished page list.
    */
   public int loadStickers(String selectedItem) {
      stickerItems = new ArrayList();
      pagerAdapter.clearPages();
      framePager.setAdapter(null);
      File fstickers = AppUtils.getStorageDir(getActivity(), "/s/", "");
      File[] sDirs = fstickers.listFiles();
      int currentPosition = 0;
      String[] defaultStickers = null;

      for(int i = 0; i < sDirs.length; ++i) {
         if (sDirs[i].isDirectory() && AppUtils.isValidName(sDirs[i].getName())) {
            // Folders holding one entry or none are neither shown nor deleted.
            if (sDirs[i].listFiles().length > 1) {
               if (AppUtils.isComplete(sDirs[i])) {
                  pagerAdapter.addTitledPage(StickerListFragment.newSdcardInstance(sDirs[i].getAbsolutePath()), sDirs[i].getName());

                  if (matchesSelected(selectedItem, sDirs[i].getName()))
                  {
                     // The matching page was just appended, so its index is the page count minus
                     // one.
                     currentPosition = pagerAdapter.getCount() - 1;
                  }

                  if (sDirs[i].getAbsolutePath() != null && !sDirs[i].getAbsolutePath().equals("")) {
                     File stickerDir = sDirs[i];
                     if (stickerDir.isDirectory()) {
                        File[] img = sDirs[i].listFiles();
                        // A folder with no image file gets a page but no icon.
                        if (img != null && img.length > 0) {
                           // The first image found in the folder becomes its tab icon
                           for(int j = 0; j < img.length; ++j) {
                              if (AppUtils.isImageFile(img[j].getName())) {
                                 StickerItem sticker = new StickerItem(img[j].getAbsolutePath(), "", "", "");
                                 stickerItems.add(sticker);
                                 break;
                              }
                           }
                        }
                     }
                  }
               }
               else {
                  // An incomplete download is removed together with its sibling flag file, for
                  // example folder s/foo and file s/foo.dat.
                  AppUtils.deleteDir(sDirs[i].getAbsolutePath());
                  File flags = new File(sDirs[i].getAbsolutePath() + ".dat");
                  if (flags.exists()) {
                     flags.delete();
                  }
               }
            }
         }
      }

      try {
         defaultStickers = this.getActivity().getAssets().list("stickerDefault");
      } catch (IOException e) {
         e.printStackTrace();
      }

      if (defaultStickers != null && defaultStickers.length > 0) {
         Arrays.sort(defaultStickers);
      }
      if (!loadDefault) {
         addStickerDirs(stickerNames, "stickers/");
      }

      // Default sets always come last, after downloaded and, unless loadDefault is set, bundled
      // sets.
      addStickerDirs(defaultStickers, "stickerDefault/");

      // Both adapters receive the new data only after every source has been read.
      this.stickerAdapter.setItems(stickerItems);
      framePager.setAdapter(pagerAdapter);
      return currentPosition;
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.rfragment_sticker_frame, container, false);
      setupViews(v);
      return v;
   }

   /**
    * The null checks let callers use this before onCreateView has built the adapters.
    */
   public void refreshAdapters() {
      if (pagerAdapter != null) {
         pagerAdapter.notifyDataSetChanged();
      }
      if (stickerAdapter != null) {
         stickerAdapter.notifyDataSetChanged();
      }
   }

   public void selectPosition(int position) {
      if (framePager != null) {
         framePager.setCurrentItem(position);
      }
      if (stickerAdapter != null) {
         stickerAdapter.setSelectedPosition(position);
      }
      if (stickerList != null) {
         stickerList.scrollToPosition(position);
      }
   }

   public void selectSticker(String selectedSticker) {
      // A name the pager adapter cannot find (negative position) leaves the current selection
      // unchanged.
      if (pagerAdapter != null) {
         int position = pagerAdapter.getPosition(selectedSticker);
         if (position >= 0) {
            selectPosition(position);
         }
      }
   }
}
