/*
 * Binds subscription items to provider_sub_row rows that show the provider's name, start and end
 * dates and an avatar loaded with Glide. Each view holder keeps the ProviderClickListener given to
 * the adapter and reports its adapter position on click, so the listener looks the item up in its
 * own list.
 */
package com.welmenex.irib.market.subscription;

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
import com.welmenex.irib.market.models.SubscriptionItem;

import java.util.List;

public final class SubscriptionAdapter extends RecyclerView.Adapter {
    /**
     * Used for string formatting and Glide, while rows are inflated from the parent's context.
     */
    private Context context;
    private List<SubscriptionItem> subscriptions;
    private ProviderClickListener listener;

    @Override
    public final int getItemCount() {
        // A null list shows as zero rows instead of failing.
        if (subscriptions != null)
            return subscriptions.size();
        else
            return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.provider_sub_row, viewGroup, false);
        // The listener is handed to each holder when it is created, since the holder class is
        // static and cannot reach the adapter's field.
        return new SubscriptionViewHolder(rowView, listener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubscriptionViewHolder subViewHolder = (SubscriptionViewHolder) holder;

        SubscriptionItem item = subscriptions.get(position);
        subViewHolder.nameText.setText(item.name);
        // The string resources act as format patterns with one argument, the item's date.
        subViewHolder.startDateText.setText(String.format(
                context.getString(R.string.subscription_start_date), item.startDate));
        subViewHolder.endDateText.setText(String.format(
                context.getString(R.string.subscription_end_date), item.endDate));

        // Exceptions from Glide are caught and logged, leaving the text already bound above in
        // place.
        try {
            Glide.with(context).load(item.avatarUrl)
                    .apply(AppUtils.defaultImageOptions)
                    .into(subViewHolder.avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SubscriptionAdapter(Context context, List<SubscriptionItem> subscriptions, ProviderClickListener listener) {
        this.context = context;
        this.subscriptions = subscriptions;
        this.listener = listener;
    }

    public interface ProviderClickListener {
        void onProviderClick(int position);
    }

    public static final class SubscriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ProviderClickListener listener;

        ImageView avatar;
        TextView nameText, startDateText, endDateText;

        public SubscriptionViewHolder(View itemView, ProviderClickListener listener) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.provider_avatar);
            nameText = (TextView) itemView.findViewById(R.id.provider_name);
            startDateText = (TextView) itemView.findViewById(R.id.sub_start_date);
            endDateText = (TextView) itemView.findViewById(R.id.sub_end_date);

            this.listener = listener;

            // The whole row is the click target.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Passes only the position; the listener fetches the item from its own list, which
            // must match the adapter's.
            listener.onProviderClick(getAdapterPosition());
        }
    }
}
