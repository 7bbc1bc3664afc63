/*
 * Binds a list of genre Options to grid cells that show the genre label and an icon Glide loads
 * from an address built from the genre id. Each view holder forwards taps to a GenreClickListener
 * with its adapter position, and the listener maps that position back to a genre in its own list.
 */
package com.welmenex.irib.market.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Option;

import java.util.List;

public final class GenresAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Option> genres;
    private LayoutInflater inflater;
    private GenreClickListener listener;

    public GenresAdapter(Context context, List<Option> genres, GenreClickListener listener) {
        this.context = context;
        this.genres = genres;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        // A null list shows as empty rather than failing.
        return (genres != null) ? genres.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GenreViewHolder(inflater.inflate(R.layout.genres_row, viewGroup, false), listener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        GenreViewHolder holder = (GenreViewHolder) viewHolder;
        Option genre = genres.get(i);

        holder.captionText.setText(genre.label);
        // The icon address depends only on genre.id, so two entries with the same id show the same
        // icon.
        Glide.with(context).load("http://dl.demoshop.example/app/genres/" + genre.id + ".png").into(holder.iconView);
    }

    public static final class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView countText;
        TextView captionText;
        ImageView iconView;
        public GenreClickListener listener;

        public GenreViewHolder(View itemView, GenreClickListener listener) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.genre_count);
            captionText = (TextView) itemView.findViewById(R.id.genre_caption);
            iconView = (ImageView) itemView.findViewById(R.id.genre_icon);
            this.listener = listener;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while the adapter is updating, and the
            // listener receives that value unchanged.
            listener.onGenreClick(getAdapterPosition());
        }
    }

    public interface GenreClickListener {
        void onGenreClick(int position);
    }
}
