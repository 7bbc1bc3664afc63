/*
 * Shows photo URLs from a list as image tiles, each loaded by Glide, and reports a tap as the
 * tile's adapter position through OnPhotoClickListener. The list is the caller's own instance, so
 * the reported position indexes straight into it.
 */
package com.welmenex.irib.market.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.R;

import java.util.ArrayList;

/**
 * Adapter responsible for binding person photo URLs into a RecyclerView grid.
 */
public final class PersonGalleryAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<String> photos;
    private OnPhotoClickListener listener;

    public PersonGalleryAdapter(Context context, ArrayList<String> photos, OnPhotoClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        // A null list gives zero items.
        return (photos != null) ? photos.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_gallery_photo, parent, false);
        return new PhotoViewHolder(v, listener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder h = (PhotoViewHolder) holder;

        // Glide exceptions are printed and affect only this tile's binding.
        try {
            Glide.with(context)
                    .load(photos.get(position))
                    .into(h.photo);
        } catch (Exception e) {e.printStackTrace();}
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photo;
        public OnPhotoClickListener listener;

        public PhotoViewHolder(View itemView, OnPhotoClickListener listener) {
            super(itemView);
            this.photo = (ImageView) itemView.findViewById(R.id.person_photo);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // The position is read when the tile is tapped, so it reflects the holder's current
            // place in the list.
            listener.onPhotoClick(getAdapterPosition());
        }
    }

    /**
     * Interface for receiving photo click events.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }
}
