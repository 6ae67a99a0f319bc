package shop.theme;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import app.sticker.list2.StickerAdapter;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import data.AppData;

import java.util.List;

public class ThemedListAdapter extends StickerAdapter {
    public ThemedListAdapter(List<StickerItem> items, Context context, int layoutResId) {
        super(items, context, layoutResId);

        // Only a non-empty demo colour replaces the inherited placeholderColor. It must be a string
        // Color.parseColor accepts, such as "#FF8800", or it throws.
        if (AppData.editorSettings != null && !TextUtils.isEmpty(AppData.editorSettings.getDemoColor())){
            placeholderColor = Color.parseColor(AppData.editorSettings.getDemoColor());
        }
    }
}
