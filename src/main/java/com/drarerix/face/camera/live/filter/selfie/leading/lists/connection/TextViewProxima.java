/*
 * Text view whose only constructor replaces the typeface with a bold font file read from the app's
 * assets each time an instance is created.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the bold shop font (assets/fonts/ProximaNova-Bold.ttf).
 */
public class TextViewProxima extends AppCompatTextView {

    public TextViewProxima(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Bold.ttf"));
    }
}
