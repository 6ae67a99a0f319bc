/*
 * Lists glitch effects in a RecyclerView, taking the count, each name, each preview bitmap and
 * click handling from a GlitchProvider. A tap only reports its position to the provider. The
 * highlight moves when setSelectedPosition is called, which rebinds the new and previous rows so
 * the chosen name turns red_main and the rest white.
 */
package glitch.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import sweet.face.camera.live.filter.selfie.R;

public class GlitchAdapter extends RecyclerView.Adapter<GlitchAdapter.GlitchViewHolder> {
    //========================================================================
    @Override
    public void onBindViewHolder(@NonNull GlitchViewHolder holder, int position) {
        // The name serves both as the label and as the key for loadPreview, which runs again on
        // every bind.
        String name = provider.getItemName(position);

        Bitmap image = provider.loadPreview(name);

        holder.label.setText(name);
        holder.label.setTextColor(position == selectedPosition ? ContextCompat.getColor(context, R.color.red_main) : Color.WHITE);

        holder.preview.setImageBitmap(image);

    }
    //========================================================================
    @NonNull
    @Override
    public GlitchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Context is captured here and read by onBindViewHolder for the highlight colour, so it is
        // set before any bind.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.ritem_glitch, parent, false);

        return new GlitchViewHolder(view);
    }
    Context context;

//========================================================================
    public interface GlitchProvider {
        Bitmap loadPreview(String filename);

        int getCount();

        String getItemName(int position);

        void onItemSelected(int position);
    }
    GlitchProvider provider;
    public GlitchAdapter(GlitchProvider provider) {
        this.provider = provider;
    }
    @Override
    public int getItemCount() {
        return provider.getCount();
    }
    //========================================================================
    public class GlitchViewHolder extends RecyclerView.ViewHolder {
        ImageView preview;

        TextView label;

        public GlitchViewHolder(View itemView) {
            super(itemView);

            preview = itemView.findViewById(R.id.previewGlitch);
            label = itemView.findViewById(R.id.typeName);
            itemView.setOnClickListener(GlitchViewHolder.this::onItemClick);
        }
        private void onItemClick(View view) {
            // getLayoutPosition gives the row as it is currently laid out.
            provider.onItemSelected(getLayoutPosition());
        }
    }
    //========================================================================
    public void setSelectedPosition(int position) {
        // Example: with row 2 selected, setSelectedPosition(5) rebinds rows 5 and 2; passing -1
        // clears the highlight and rebinds only the old row.
        previousPosition = selectedPosition;
        selectedPosition = position;

        if(selectedPosition>=0) {
            notifyItemChanged(selectedPosition);
        }
        if(previousPosition>=0) {
            notifyItemChanged(previousPosition);
        }
    }
    //========================================================================
    int selectedPosition = -1;
    int previousPosition = -1;
}
