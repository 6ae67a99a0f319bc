/*
 * Receives a tapped list item as its filter, effect and position.
 */
package listener;

import effect.EffectItem;
import filter.model.FilterItem;

public interface ItemClickListener {
    void onItemClick(FilterItem filter, EffectItem effect, int position);
}
