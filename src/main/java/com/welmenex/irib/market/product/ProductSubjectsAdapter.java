/*
 * Feeds a list widget with one text row per subject, showing each subject's title. Rows are
 * recycled: a row is inflated only when no old view is offered, and its title view is cached in a
 * holder stored as the view's tag, so later binds skip the lookup.
 */
package com.welmenex.irib.market.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Subject;

import java.util.List;

/**
 * Adapter to bind product subjects in a list
 */
public final class ProductSubjectsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Subject> subjects;

    public ProductSubjectsAdapter(Context context, List<Subject> subjects) {
        this.subjects = subjects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list throws here; an empty list gives zero rows.
        return subjects.size();
    }

    @Override
    public Object getItem(int pos) {
        return subjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position serves as the id, so ids change whenever the list order changes.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final Subject subject = subjects.get(pos);

        SubjectViewHolder holder;
        if (convertView == null) {
            holder = new SubjectViewHolder();
            convertView = inflater.inflate(R.layout.product_subjects_row, null);

            holder.title = (TextView) convertView.findViewById(R.id.product_subject_title);

            convertView.setTag(holder);
        } else {
            // A reused view always carries a holder, because only views inflated above are handed
            // back.
            holder = (SubjectViewHolder) convertView.getTag();
        }

        holder.title.setText(subject.title);

        return convertView;
    }

    static final class SubjectViewHolder {
        TextView title;
    }
}
