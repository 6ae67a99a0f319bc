/*
 * Holds one filter entry's preview bitmap together with its effect settings.
 */
package filter.model;

import android.graphics.Bitmap;

import effect.EffectItem;

public class FilterItem {
    public Bitmap thumbnail = null;
    public EffectItem filterInfo = new EffectItem();
}
