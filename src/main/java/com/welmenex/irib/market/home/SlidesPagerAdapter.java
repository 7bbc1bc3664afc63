/*
 * Pager adapter for the slide banner. Each page inflates an image view, gives it the slide's
 * background color and image, and passes the slide's link to SlideClickListener on a tap. Each
 * page object is the inflated view itself, so isViewFromObject compares identity and destroyItem
 * removes the object as a View.
 */
package com.welmenex.irib.market.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Slide;

import java.util.List;

public final class SlidesPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    SlideClickListener listener;
    private List<Slide> slides;

    public SlidesPagerAdapter(Context context, List<Slide> slides, SlideClickListener listener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.slides = slides;
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        // slides must be non-null, since there is no null check here.
        return slides.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.slide_pager_item, container, false);
        Slide slide = slides.get(position);

        final ImageView img = (ImageView) itemView.findViewById(R.id.slide_image);
        img.setBackgroundColor(slide.color);

        Glide.with(context).load(slide.image).into(img);

        // The link is copied into a final local so the click callback captures this slide's link.
        final String url = slide.link;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSlideClick(url);
            }
        });
        // The page must be added to the container here, because the pager only receives the
        // returned view.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface SlideClickListener {
        void onSlideClick(String url);
    }
}
