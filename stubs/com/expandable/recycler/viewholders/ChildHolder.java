// Stands in for the expandable-recycler child holder.
package com.expandable.recycler.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildHolder extends RecyclerView.ViewHolder {
    public ChildHolder(View itemView) {
        super(itemView);
    }
}
