/*
 * Shows topic strings as chips in a RecyclerView and keeps their multi-selection in the adapter
 * itself. A tap toggles that row's topic, redraws only that row, then reports to the listener. A
 * non-empty selection goes out with the tapped position, and onReset is called once nothing is
 * selected. The selection is keyed by the string, so equal topics share one selected state.
 */
package topics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sweet.face.camera.live.filter.selfie.R;

/**
 * The topic chips of the shop and of "my materials": a tap toggles a topic; the listener gets the
 * selected topics, or onReset when none is left.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
    private final FragmentActivity activity;
    private final ArrayList<String> topics;
    private final ArrayList<String> selected = new ArrayList<>();
    private final TopicListener listener;

    public TopicAdapter(FragmentActivity activity, ArrayList<String> topics, TopicListener listener) {
        this.activity = activity;
        this.topics = topics;
        this.listener = listener;
    }

    /**
     * Case-insensitive linear search: the first match wins, and -1 when none matches.
     */
    public int indexOfTopic(String topicId) {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).equalsIgnoreCase(topicId)) return i;
        }
        return -1;
    }

    private void toggle(int position) {
        String topic = topics.get(position);
        // remove returns false when the topic was not selected, so this one call both deselects
        // and decides whether to add.
        if (!selected.remove(topic)) selected.add(topic);
        notifyItemChanged(position);
        if (selected.isEmpty()) {
            listener.onReset();
        } else {
            // Passes a copy, so the listener can keep it while later taps change the selection.
            listener.onTopicSelected(new ArrayList<>(selected), position);
        }
    }

    @NonNull
    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(activity).inflate(R.layout.ritem_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
        String topic = topics.get(position);
        holder.title.setText("#" + topic);
        holder.container.setBackgroundColor(ContextCompat.getColor(activity,
                selected.contains(topic) ? R.color.red_main : R.color.bg_main4));
        // The position is read at tap time, because the one given to onBindViewHolder can be stale
        // after rows move.
        holder.itemView.setOnClickListener(v -> toggle(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public interface TopicListener {
        void onReset();

        void onTopicSelected(ArrayList<String> selectedTags, int position);
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public View container;
        final TextView title;

        TopicViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.topic_container);
            title = itemView.findViewById(R.id.tv_topic);
        }
    }
}
