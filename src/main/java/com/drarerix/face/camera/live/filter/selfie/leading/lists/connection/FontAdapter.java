/*
 * A list adapter that previews fonts. The constructor loads one Typeface per name from paths under
 * font_text/, and getView applies the typeface at a position to each row's text view. The row
 * count comes from the loaded typefaces, not from ArrayAdapter's own item list.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ui.font.FontLoader;
import sweet.face.camera.live.filter.selfie.R;

public class FontAdapter extends ArrayAdapter<ClipData.Item> {
    public ArrayList<Typeface> typefaces = new ArrayList<Typeface>();
    public int resourceId;
    public Context context;

    public FontAdapter(Context context, int textViewResourceId, String[] fontsName) {
        super(context, textViewResourceId);
        this.resourceId = textViewResourceId;
        this.context = context;
        for (String fontName : fontsName) {
            Typeface tf = FontLoader.loadTypeface(
                    context,
                    "font_text/" + fontName);
            // Names that fail to load are dropped. Position 2 is therefore the third loaded font,
            // which is fontsName[2] only if nothing before it failed.
            if (tf != null) {
                this.typefaces.add(tf);
            }
        }
    }

    @Override
    public int getCount() {
        return this.typefaces.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is offered; recycled rows just receive a
        // new typeface.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ritem_row_text_sticker, parent, false);
        }

        TextView tv = convertView.findViewById(R.id.item_text);

        tv.setTypeface(this.typefaces.get(position));

        return convertView;
    }

}
