/*
 * Binds a list of Transaction objects into a RecyclerView, one transaction_row per entry showing
 * amount, date and type. The constructor keeps the caller's list reference. Appending to that list
 * and calling notifyDataSetChanged is enough to show new rows. A null list counts as empty.
 */
package com.welmenex.irib.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Transaction;

import java.util.List;

public final class TransactionAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Transaction> transactions;

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static final class TransactionViewHolder extends RecyclerView.ViewHolder {

        TextView amountView;
        TextView dateView;
        TextView typeView;

        public TransactionViewHolder(View itemView) {
            super(itemView);

            amountView = (TextView) itemView.findViewById(R.id.transaction_amount);
            typeView  = (TextView) itemView.findViewById(R.id.transaction_type);
            dateView = (TextView) itemView.findViewById(R.id.transaction_date);

        }

    }

    public TransactionAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return transactions != null ? transactions.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // applies its layout params.
        View view = inflater.inflate(R.layout.transaction_row, parent, false);

        return new TransactionViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only TransactionViewHolder.
        TransactionViewHolder transactionViewHolder = (TransactionViewHolder)holder;

        Transaction transaction = transactions.get(position);
        // Entry 0 in lists built by TransactionsFragment holds column titles, so the header binds
        // like any other row.
        transactionViewHolder.amountView.setText(transaction.amount);
        transactionViewHolder.dateView.setText(transaction.date);
        transactionViewHolder.typeView.setText(transaction.type);
    }

}
