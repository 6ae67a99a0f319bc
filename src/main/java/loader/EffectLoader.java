package loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import effect.EffectItem;
import effect.IndexedEffect;

/**
 * Lists the effect presets (without "None"). Every call returns a new list, so callers may add
 * to it and index it by loader position.
 */
public class EffectLoader {

    private static final String[] NAMES = {"Mono", "Sepia", "Warm", "Cool", "Vivid", "Fade", "Invert"};

    public static List<EffectItem> loadEffects(Context context) {
        List<EffectItem> effects = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            EffectItem item = new EffectItem();
            item.setName(NAMES[i]);
            item.setEffect(new IndexedEffect(i + 1));
            effects.add(item);
        }
        return effects;
    }
}
