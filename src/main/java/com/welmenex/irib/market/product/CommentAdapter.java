/*
 * Binds a list of ProductComment to a RecyclerView with one extra header row on top, and turns
 * taps into calls on OnCommentActionListener. The header holds a rating bar and a review button.
 * Each comment row shows name, stars, obtained-rate text, text and time, with like, dislike and
 * report buttons. Adapter positions are one ahead of list indexes, and the click handlers undo
 * that shift before calling the listener.
 */
package com.welmenex.irib.market.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.ProductComment;

import java.util.List;

/**
 * Adapter for a product's comments. Position 0 is the header where the user rates the product or
 * opens the review dialog; comment i sits at position i + 1, and the listener gets list indexes.
 */
public final class CommentAdapter extends RecyclerView.Adapter {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_COMMENT = 1;

    /**
     * Held by reference, so rows the fragment appends show after notifyDataSetChanged.
     */
    private List<ProductComment> comments;
    private Context context;
    private OnCommentActionListener listener;

    public CommentAdapter(Context context, List<ProductComment> comments, OnCommentActionListener listener) {
        this.context = context;
        this.comments = comments;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so a null or empty list still shows one row; e.g. three
        // comments give a count of 4.
        return (comments != null ? comments.size() : 0) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both holders get the same listener, so every tap reaches one handler.
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.comment_header, parent, false), listener);
        }
        return new CommentViewHolder(inflater.inflate(R.layout.comment_row, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header binds nothing per position; its views are set up once in its holder.
        if (position == 0) return;
        CommentViewHolder item = (CommentViewHolder) holder;
        // Position 1 is the first comment, so with three comments positions 1 to 3 map to indexes
        // 0 to 2.
        ProductComment comment = comments.get(position - 1);
        item.nameText.setText(comment.name);
        item.rateBar.setRating(comment.rate);
        // A comment without a star rating shows no stars.
        item.rateBar.setVisibility(comment.rate > 0 ? View.VISIBLE : View.GONE);
        AppUtils.setOrHide(item.obtainedRateText, comment.obtainedRateText);
        item.commentText.setText(comment.text);
        // The time is shown with its digits passed through AppUtils.toLocalDigits.
        item.timeText.setText(AppUtils.toLocalDigits(comment.time));
    }

    /**
     * The header: rating with the stars submits the rate; the button opens the review dialog
     * with the stars chosen so far.
     */
    static final class HeaderViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
        final RatingBar rateBar;
        final OnCommentActionListener listener;

        HeaderViewHolder(View itemView, OnCommentActionListener listener) {
            super(itemView);
            this.listener = listener;
            rateBar = (RatingBar) itemView.findViewById(R.id.comment_header_rating);
            // The header listens to its own rating bar, so a change of stars goes to
            // onRatingChanged.
            rateBar.setOnRatingBarChangeListener(this);
            TextView reviewButton = (TextView) itemView.findViewById(R.id.comment_header_review_btn);
            reviewButton.setText(R.string.label_write_review);
            reviewButton.setOnClickListener(this);
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // fromUser skips changes made in code, and rating > 0 skips cleared stars, so only a
            // real user rating is submitted.
            if (fromUser && rating > 0) listener.submitRate(rating);
        }

        @Override
        public void onClick(View v) {
            // Sends whatever the stars show at the moment of the tap.
            listener.openReviewDialog(rateBar.getRating());
        }
    }

    /**
     * A comment row whose three buttons share this holder as click listener and are told apart by
     * view id.
     */
    static final class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameText, obtainedRateText, commentText, timeText;
        final RatingBar rateBar;
        final OnCommentActionListener listener;

        CommentViewHolder(View itemView, OnCommentActionListener listener) {
            super(itemView);
            this.listener = listener;
            nameText = (TextView) itemView.findViewById(R.id.comment_name);
            rateBar = (RatingBar) itemView.findViewById(R.id.comment_rate);
            obtainedRateText = (TextView) itemView.findViewById(R.id.comment_obtained_rate);
            commentText = (TextView) itemView.findViewById(R.id.comment_text);
            timeText = (TextView) itemView.findViewById(R.id.comment_time);
            // Labels are set once per created view here, not on every bind.
            bindButton(itemView, R.id.comment_like_btn, R.string.label_like);
            bindButton(itemView, R.id.comment_dislike_btn, R.string.label_dislike);
            bindButton(itemView, R.id.comment_report_btn, R.string.label_report);
        }

        private void bindButton(View itemView, int id, int label) {
            TextView button = (TextView) itemView.findViewById(id);
            button.setText(label);
            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is no longer bound, so the click is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // Undoes the header shift, e.g. adapter position 3 becomes list index 2.
            int index = position - 1;
            int id = v.getId();
            if (id == R.id.comment_like_btn) {
                listener.likeComment(index);
            } else if (id == R.id.comment_dislike_btn) {
                listener.dislikeComment(index);
            } else if (id == R.id.comment_report_btn) {
                listener.reportComment(index);
            }
        }
    }

    /**
     * Position arguments are list indexes, not adapter positions, and rate is the header's
     * RatingBar value.
     */
    public interface OnCommentActionListener {
        void openReviewDialog(float rate);

        void submitRate(float rate);

        void likeComment(int position);

        void dislikeComment(int position);

        void reportComment(int position);
    }
}
