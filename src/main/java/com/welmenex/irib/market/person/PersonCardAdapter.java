/*
 * Binds a list of Person objects to RecyclerView cards in two layouts. The view type from
 * getItemViewType picks both the layout in onCreateViewHolder and whether the likes line shows the
 * like count or the born-today text. Each holder keeps the adapter's list and listener, and turns
 * a tap into an OnPersonClickListener call for the item at its current position.
 */
package com.welmenex.irib.market.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Person;

import java.util.List;

public final class PersonCardAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Person> persons;
    /**
     * When false, every card uses view type 0; when true, the type comes from each person's
     * birthday field.
     */
    private boolean typeByLikes;
    private OnPersonClickListener listener;

    public PersonCardAdapter(Context context, List<Person> persons, boolean typeByLikes,
                             OnPersonClickListener listener) {
        this.context = context;
        this.persons = persons;
        this.typeByLikes = typeByLikes;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (persons != null) ? persons.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // Show card types based on param set in constructor and
        // current birthday date state.
        if (typeByLikes) {
            // The birthday string is parsed as an integer and used directly as the view type, and
            // any parse failure falls back to 0. For example, "1" gives type 1 and the alternate
            // layout, while "0" gives the standard one.
            try {
                return Integer.valueOf(persons.get(position).birthday);
            } catch (Exception e) { return 0; }
        } else {
            return 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any non-zero type, not only 1, picks the alternate layout.
        int layout = viewType == 0 ? R.layout.person_card_item : R.layout.person_card_item_alt;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // The holder gets the same list reference the adapter binds from, so its click lookups
        // index into the same data.
        return new PersonCardViewHolder(v, listener, persons);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PersonCardViewHolder h = (PersonCardViewHolder) holder;
        Person p = persons.get(position);

        h.nameFa.setText(p.nameFa);
        h.nameEn.setText(p.nameEn);

        // A holder of view type 0 shows the like count; otherwise the born-today text shows.
        if (h.getItemViewType() == 0) h.likes.setText(p.likesText);
        else h.likes.setText(context.getString(R.string.person_born_today));

        h.occupation.setText(p.occupation);

        try {
            Glide.with(context)
                    .load(p.photo)
                    .apply(AppUtils.profileImageOptions)
                    .into(h.photo);
        } catch (Exception e) {e.printStackTrace();}
    }

    public static final class PersonCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private List<Person> persons;
        ImageView photo;
        TextView nameFa;
        TextView nameEn;
        TextView likes;
        TextView occupation;
        public OnPersonClickListener listener;

        public PersonCardViewHolder(View itemView, OnPersonClickListener listener,
                                    List<Person> persons) {
            super(itemView);
            this.persons = persons;
            this.photo = (ImageView) itemView.findViewById(R.id.person_photo);
            this.nameFa = (TextView) itemView.findViewById(R.id.person_name_fa);
            this.nameEn = (TextView) itemView.findViewById(R.id.person_name_en);
            this.likes = (TextView) itemView.findViewById(R.id.person_likes);
            this.occupation = (TextView) itemView.findViewById(R.id.person_occupation);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Passes the card's photo view with the item's id, Persian name and photo URL.
            // NO_POSITION means the card is no longer bound, so the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The item is looked up when the card is tapped rather than when it is bound, so it
            // matches the card's current position.
            Person item = persons.get(getAdapterPosition());
            listener.onPersonClick(photo, item.personId, item.nameFa, item.photo);
        }
    }

    /**
     * Interface for receiving person click events.
     */
    public interface OnPersonClickListener {
        void onPersonClick(View photo, int id, String nameFa, String imageUrl);
    }
}
