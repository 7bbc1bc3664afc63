// Stands in for the expandable-recycler group holder: a click on the row expands or collapses its group.
package com.expandable.recycler.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.expandable.recycler.adapter.ExpandingAdapter;

public class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ExpandingAdapter expandingAdapter;

    public GroupHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    /** Shows the group as expanded or collapsed, without animation. */
    public void setExpandedState(boolean expanded) {
    }

    /** Animates the change to the new state. */
    public void animateToggle(boolean expanding) {
    }

    @Override
    public void onClick(View view) {
        if (expandingAdapter != null) expandingAdapter.toggleGroup(this);
    }
}
