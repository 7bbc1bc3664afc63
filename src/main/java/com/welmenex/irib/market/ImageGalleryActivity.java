package com.welmenex.irib.market;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.veinhorn.scrollgalleryview.HackyViewPager;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.ScrollGalleryView$5;
import com.veinhorn.scrollgalleryview.c;

import ir.privavik.BetterActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageGalleryActivity
    extends BetterActivity
{
  protected ScrollGalleryView galleryView;

  /**
   * Jumps without animation, so the gallery opens directly on the requested image.
   */
  private void selectPage(int position)
  {
    this.galleryView.k.setCurrentItem(position, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_gallery);
    this.galleryView = ((ScrollGalleryView)findViewById(R.id.scroll_gallery_view));
    ScrollGalleryView gallery = this.galleryView;
    gallery.e = AppUtils.getTvDensity(this);
    gallery.f = true;
    if (gallery.g) {
      gallery.a();
    }
    gallery.g = false;
    if (!gallery.g)
    {
      gallery.h = true;
      gallery.l = true;
    }
    gallery.a = getSupportFragmentManager();
    gallery.k = ((HackyViewPager) gallery.findViewById(com.veinhorn.scrollgalleryview.R.id.viewPager));
    // The adapter is built from fields assigned just above, so those assignments must stay before
    // it.
    gallery.c = new c(gallery.a, gallery.d, gallery.f, gallery.p, gallery.q);
    gallery.k.setAdapter(gallery.c);
    gallery.k.addOnPageChangeListener(gallery.n);
    if (gallery.i != null) {
      gallery.b(gallery.i.intValue());
    }
    correctViewDirection(this.galleryView);
    // Without extras the gallery stays empty and no page is selected.
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      ArrayList<String> images = extras.getStringArrayList("galleryImages");
      if (images != null)
      {
        for (String image : images)
        {
          ScrollGalleryView targetGallery = this.galleryView;
          ogbe.ozioma.com.glideimageloader.a_2 loader = new ogbe.ozioma.com.glideimageloader.a_2(image);
          com.veinhorn.scrollgalleryview.b info = new com.veinhorn.scrollgalleryview.b();
          info.a = loader;
          List<com.veinhorn.scrollgalleryview.b> infos = Collections.singletonList(info);
          if (infos == null) {
            throw new NullPointerException("Infos may not be null!");
          }
          for (com.veinhorn.scrollgalleryview.b item : infos)
          {
            targetGallery.d.add(item);
            Bitmap defaultThumbnail = targetGallery.getDefaultThumbnail();
            // Each thumbnail is a square with side e pixels and a 10-pixel margin on every side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(targetGallery.e, targetGallery.e);
            params.setMargins(10, 10, 10, 10);
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(defaultThumbnail, targetGallery.e, targetGallery.e);
            ImageView imageView = new ImageView(targetGallery.b);
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(thumbnail);
            // The id equals the new item's zero-based index, e.g. 0 for the first image and 2 for
            // the third.
            imageView.setId(targetGallery.d.size() - 1);
            imageView.setOnClickListener(targetGallery.o);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            targetGallery.j.addView(imageView);
            item.a.b(targetGallery.getContext(), imageView, new ScrollGalleryView$5(targetGallery, imageView));
            targetGallery.c.notifyDataSetChanged();
          }
          // Runs only for the first image added; m_2 then stays true, so later images don't repeat
          // a(0).
          if ((!targetGallery.m_2) && (!infos.isEmpty())) {
            targetGallery.a(0);
            targetGallery.m_2 = true;
          }
        }
      }
      // Defaults to 0, the first image.
      final int i = extras.getInt("galleryPosition", 0);
      Runnable runnable = new Runnable()
      {
        public void run()
        {
          selectPage(i);
        }
      };
      // Posted to this thread's looper instead of run now, so the page is selected after onCreate
      // returns and the pages above are added.
      new Handler().post(runnable);
    }
  }
}
