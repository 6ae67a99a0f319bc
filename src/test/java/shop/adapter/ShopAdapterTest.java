/*
 * Binds one ShopViewHolder to rows of different kinds in turn, as RecyclerView reuses a holder,
 * and checks that each bind clears what the previous row left visible. The list holds a promo item
 * (kind 32), a sticker and two banner ads, the banners being NativeAdMaterial wrappers around
 * AdView.
 */
package shop.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.NativeAdMaterial;

/** The home list's rows as RecyclerView hands one holder on from row to row. */
@RunWith(RobolectricTestRunner.class)
public class ShopAdapterTest {

    @Test
    public void aHolderHandedOnToAnotherRowShowsOnlyThatRow() {
        // Picasso gets its context from this provider, so it is set up before any bind that loads
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerItem promo = new StickerItem();
        promo.setKind(32);
        List<StickerItem> items = new ArrayList<>(Arrays.asList(promo, new StickerItem("cat.png", "cover.png", "cat", "Sticker", 3),
                new NativeAdMaterial(new AdView(activity)), new NativeAdMaterial(new AdView(activity))));
        // The same list is passed for both list arguments, and the click listener does nothing.
        ShopAdapter adapter = new ShopAdapter(new LinearLayoutManager(activity), activity, items, items, activity,
                (item, data, position) -> { });
        // A single holder, created once with view type 0, is used for every row below.
        ShopAdapter.ShopViewHolder holder = (ShopAdapter.ShopViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 0);

        // from the promo card to a sticker
        adapter.onBindViewHolder(holder, 0);
        // Binding the sticker after the promo card must show the header and hide the ads layout.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.headerLayout.getVisibility());
        assertEquals(View.GONE, holder.myAdsLayout.getVisibility());

        // from one banner to another, then to a sticker
        adapter.onBindViewHolder(holder, 2);
        adapter.onBindViewHolder(holder, 3);
        // The second banner replaces the first in the container instead of being added beside it,
        // so the container holds one child.
        assertEquals(1, holder.bannerContainer.getChildCount());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.headerLayout.getVisibility());
        // Going back to a sticker after banners hides the banner container again.
        assertEquals(View.GONE, holder.bannerContainer.getVisibility());
    }
}
