/*
 * Feeds a list view one row per media file, showing its title, a quality label with a matching
 * bitrate icon, and its size in local digits. Rows are recycled through a holder kept in each row
 * view's tag, so the four child lookups happen only when a row is first inflated.
 */
package com.welmenex.irib.market.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.MediaFile;

import java.util.List;

/**
 * Adapter to list a product's media files (to play or download): title, quality and size.
 */
public final class MediaListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<MediaFile> files;

    public MediaListAdapter(Context context, List<MediaFile> files) {
        this.context = context;
        this.files = files;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int pos) {
        return files.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position itself serves as the id; the adapter keeps no other key per file.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        MediaFile file = files.get(pos);

        MediaViewHolder holder;
        // A null convertView means no recycled row is on offer, so one is inflated and its
        // children are cached in a holder. Otherwise the holder stored by setTag below is reused.
        if (convertView == null) {
            holder = new MediaViewHolder();
            convertView = inflater.inflate(R.layout.media_list_row, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.media_bitrate_icon);
            holder.title = (TextView) convertView.findViewById(R.id.media_title);
            holder.quality = (TextView) convertView.findViewById(R.id.media_quality);
            holder.size = (TextView) convertView.findViewById(R.id.media_size);
            convertView.setTag(holder);
        } else {
            holder = (MediaViewHolder) convertView.getTag();
        }

        AppUtils.setOrHide(holder.title, file.title);
        // Qualities beyond the known labels show no label or icon.
        boolean known = file.quality >= 0 && file.quality < MediaFile.qualityLabels.length;
        AppUtils.setOrHide(holder.quality, known ? context.getString(MediaFile.qualityLabels[file.quality]) : null);
        // Both arrays are indexed by the same quality, so bitrateIcons must be at least as long as
        // qualityLabels. For an unknown quality, resource 0 clears any icon left over from a
        // recycled row.
        holder.icon.setImageResource(known ? MediaFile.bitrateIcons[file.quality] : 0);
        // Every field is set on each call, including the null cases, because a recycled row still
        // holds the previous file's values.
        AppUtils.setOrHide(holder.size, file.size == null ? null : AppUtils.toLocalDigits(file.size));

        return convertView;
    }

    static final class MediaViewHolder {
        ImageView icon;
        TextView title, quality, size;
    }
}
