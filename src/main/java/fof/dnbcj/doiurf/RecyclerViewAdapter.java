package fof.dnbcj.doiurf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows each entity's image and a star for its favorite state, and passes clicks on either one out
 * by position.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    interface Listener{
        void itemClicked(int position);
        void starClicked(int position);
    }
    private List<Entity> entityList;
    private Listener listener;

    public RecyclerViewAdapter(List<Entity> entityList) {
        this.entityList = entityList;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged afterwards.
     */
    public void setEntityList(List<Entity> entityList) {
        this.entityList = entityList;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView star;
        ImageView image;

        public ViewHolder(View view) {
            super(view);
            star = view.findViewById(R.id.star);
            image = view.findViewById(R.id.image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Click handlers are set once per holder and read the position at click time, so they stay
        // right after rebinding. The listener stays null until setListener is called. A click
        // before the next layout after a data change has no position and is dropped.
        holder.star.setOnClickListener(v -> {
            if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.starClicked(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.itemClicked(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Entity entity = entityList.get(position);
        //favorites show the star as active
        holder.image.setImageDrawable(entity.getImage());
        holder.star.setImageResource(entity.isFavorite() ? R.drawable.star : R.drawable.unstar);
    }

    @Override
    public int getItemCount() {
        return entityList.size();
    }
}
