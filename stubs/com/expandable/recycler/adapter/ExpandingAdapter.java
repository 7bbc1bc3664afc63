// Stands in for the expandable-recycler adapter: lists each group, followed by its children while it is expanded.
package com.expandable.recycler.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.expandable.recycler.models.ExpandingGroup;
import com.expandable.recycler.viewholders.ChildHolder;
import com.expandable.recycler.viewholders.GroupHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int GROUP = 0, CHILD = 1;

    public OnGroupExpandListener groupExpandListener;
    private final List<? extends ExpandingGroup> groups;
    private final Set<ExpandingGroup> expanded = new HashSet<>();
    private final List<Object> rows = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();

    public ExpandingAdapter(List<? extends ExpandingGroup> groups) {
        this.groups = groups;
    }

    public abstract GroupHolder onCreateGroupHolder(ViewGroup parent);

    public abstract ChildHolder onCreateChildHolder(ViewGroup parent);

    public abstract void onBindChildHolder(ChildHolder holder, Object child);

    public abstract void onBindGroupHolder(GroupHolder holder, ExpandingGroup group);

    @Override
    public int getItemCount() {
        rows.clear();
        types.clear();
        for (ExpandingGroup group : groups) {
            rows.add(group);
            types.add(GROUP);
            if (!expanded.contains(group)) continue;
            for (Object child : group.children) {
                rows.add(child);
                types.add(CHILD);
            }
        }
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CHILD) return onCreateChildHolder(parent);
        GroupHolder holder = onCreateGroupHolder(parent);
        holder.expandingAdapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (types.get(position) == CHILD) {
            onBindChildHolder((ChildHolder) holder, row);
            return;
        }
        onBindGroupHolder((GroupHolder) holder, (ExpandingGroup) row);
        ((GroupHolder) holder).setExpandedState(expanded.contains(row));
    }

    /** Expands or collapses the holder's group and tells the listener the adapter position of a group that opened. */
    public void toggleGroup(GroupHolder holder) {
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= rows.size()) return;
        ExpandingGroup group = (ExpandingGroup) rows.get(position);
        boolean expanding = expanded.add(group);
        if (!expanding) expanded.remove(group);
        holder.animateToggle(expanding);
        notifyDataSetChanged();
        if (expanding && groupExpandListener != null) groupExpandListener.onGroupExpanded(position);
    }

    public interface OnGroupExpandListener {
        void onGroupExpanded(int groupIndex);
    }
}
