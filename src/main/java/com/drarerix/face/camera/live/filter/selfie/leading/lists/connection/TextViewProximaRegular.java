/*
 * Text view whose only constructor sets a regular-weight font file from the app's assets, loading
 * it again for every instance created.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the regular shop font (assets/fonts/ProximaNova-Regular.ttf).
 */
public class TextViewProximaRegular extends AppCompatTextView {

    public TextViewProximaRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Regular.ttf"));
    }
}
