package ads;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

/**
 * A loaded native ad placed in a material list. Kind 4 is a network native ad, kind 32 the own
 * promo slot.
 */
public class NativeAdMaterial extends StickerItem {
    private final Object ad;

    public NativeAdMaterial(Object ad) {
        this.ad = ad;
        setKind(4);
    }

    public Object getAd() {
        return ad;
    }
}
