/*
 * One picked image or video: its path, media id, type, thumbnail kind and rotation. It produces a
 * thumbnail through the stored Activity and a sized bitmap through the stored uri. Only type,
 * path, media id, the video flag, thumbnail kind and rotation travel through a Parcel. An item
 * recreated from a parcel therefore has a null activity and a null uri.
 */
package app.sticker.item;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import bitmap.BitmapLoader;
import utils.AppUtils;

public class ImageItem implements Parcelable {
    /**
     * Rotation starts at 0 and changes only through setRotation. It survives parceling.
     */
    int type, thumbKind, rotation = 0;
    private boolean video;
    Activity activity;
    long mediaId;
    private String path, uri;

    public ImageItem(Activity activity, String path, int type, boolean video, long mediaId, int thumbKind) {
        this.path = path;
        this.video = video;
        this.type = type;
        this.activity = activity;
        this.mediaId = mediaId;
        this.thumbKind = thumbKind;
    }

    /**
     * The only way to set uri, which loadBitmap needs.
     */
    public ImageItem(Activity activity, String path, int type, boolean video, long mediaId, int thumbKind, String uri) {
        this(activity, path, type, video, mediaId, thumbKind);
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    /**
     * Reads must follow writeToParcel's order exactly: int, string, long, byte, int, int. Any
     * mismatch misreads every later field.
     */
    protected ImageItem(Parcel in) {
        type = in.readInt();
        path = in.readString();
        mediaId = in.readLong();
        video = in.readByte() != 0;
        thumbKind = in.readInt();
        rotation = in.readInt();
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeLong(mediaId);
        // The boolean is stored as byte 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeInt(thumbKind);
        dest.writeInt(rotation);
    }

    public Bitmap createThumbnail() {
        return AppUtils.getThumbnail(activity, mediaId, thumbKind, 200, false);
    }

    public long getMediaId() {
        return mediaId;
    }

    public String getUri() {
        return uri;
    }

    public Bitmap loadBitmap(int pixels) {
        // Parses the uri string on every call, using the stored activity and thumbnail kind
        // together with the requested pixel size.
        return BitmapLoader.loadBitmap(activity, Uri.parse(uri), thumbKind, pixels);
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
