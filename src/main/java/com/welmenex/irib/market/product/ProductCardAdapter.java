/*
 * Binds a list of products into card rows for a RecyclerView, picking the card layout and what the
 * price line shows from an integer card type given at construction. The adapter and every holder
 * it creates share one product list and one click listener. A click looks up the product at the
 * holder's current position and passes its icon, id, name and thumbnail to the listener.
 * Thumbnails load through Glide, with the product's color resource shown as a placeholder. The
 * shared-element transition name is read once and put on an icon only when it is clicked.
 */
package com.welmenex.irib.market.product;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Product;

import java.util.List;

/**
 * Adapter for the products list
 */
public final class ProductCardAdapter extends RecyclerView.Adapter {

    private List<Product> products;
    private Context context;
    private OnItemClickListener listener;
    private int cardType;
    private String transitionName;

    public ProductCardAdapter(Context context, List<Product> products, OnItemClickListener listener, int cardType) {
        this.context = context;
        this.products = products;
        this.listener = listener;
        this.cardType = cardType;
        // Read once here so each holder gets the same string without needing a Context of its own.
        this.transitionName = context.getString(R.string.transition_product_thumb_image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
        return products != null ? products.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The first row gets type 0 and all others type 1, but onCreateViewHolder chooses its
        // layout from cardType alone, so both types inflate the same layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // TYPE_PRICELESS gets the priceless layout; TYPE_COINS, TYPE_TEXT_PRICE and any other
        // value get the regular card.
        int layout = cardType == CardType.TYPE_PRICELESS ? R.layout.products_card_item_priceless : R.layout.products_card_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ProductCardViewHolder(view, listener, products, transitionName);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductCardViewHolder item = (ProductCardViewHolder) holder;
        final Product info = products.get(position);
        item.nameText.setText(info.name);
        // For TYPE_PRICELESS the price view is left untouched.
        if (cardType == CardType.TYPE_COINS) {
            // A price of 5 shows the product's formatted price text with the coin icon; 0 or below
            // shows the free label. The icon is cleared in that branch because a recycled view may
            // still carry it from an earlier row.
            if (info.price > 0) {
                item.priceText.setText(info.priceText);
                item.priceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coins, 0,0,0);
            } else {
                item.priceText.setText(context.getString(R.string.product_price_free));
                item.priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);
            }
        } else if (cardType == CardType.TYPE_TEXT_PRICE) {
            // The product's occupation text takes the price slot.
            item.priceText.setText(info.occupation);
        }


        // Exceptions while setting up the request are printed, not thrown, so one bad thumbnail
        // does not abort binding the row.
        try {
            Glide.with(context)
                    .load(info.thumb)
                    .apply(new RequestOptions().placeholder(info.colorRes))
                    .into(item.icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class ProductCardViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView icon;
        TextView nameText;
        TextView priceText;
        public OnItemClickListener listener;
        String transitionName;
        private List<Product> products;

        public ProductCardViewHolder(View itemView, OnItemClickListener listener, List<Product> products, String transitionName) {
            super(itemView);
            this.products = products;
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            nameText = (TextView) itemView.findViewById(R.id.item_name);
            priceText = (TextView) itemView.findViewById(R.id.item_price);
            this.listener = listener;
            // The holder handles clicks on the whole card, not just the icon.
            itemView.setOnClickListener(this);
            this.transitionName = transitionName;
        }

        @Override
        public void onClick(View view) {
            // setTransitionName exists only from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                icon.setTransitionName(transitionName);

            final int selectedPosition = getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to a row, for example after its item
            // was removed, and the click is then dropped.
            if (selectedPosition != RecyclerView.NO_POSITION) {
                Product info = products.get(selectedPosition);
                listener.onItemClick(icon, info.id, info.name, info.thumb);
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * Triggered when a product is clicked
         * @param imageView ImageView of that product in its card
         * @param productID Product ID
         * @param productName Product name
         * @param productThumbURL Product thumbnail URL
         */
        void onItemClick(View imageView, int productID, String productName, String productThumbURL);
    }

    public static final class CardType {
        public static final int TYPE_PRICELESS = 1;
        public static final int TYPE_COINS = 2;
        public static final int TYPE_TEXT_PRICE = 3;

        protected CardType() {
        }

        private static final int[] values = new int[]{TYPE_PRICELESS, TYPE_COINS, TYPE_TEXT_PRICE};
    }
}
