/*
 * Shows a swipeable gallery of the images passed as a string list in the "galleryImages" extra,
 * with a strip of thumbnails, then jumps to the page given by "galleryPosition". onCreate sets up
 * the ScrollGalleryView by writing its fields directly: thumbnail size, zoom, thumbnail
 * visibility, and the pager with its adapter. Each image then becomes a MediaInfo backed by a
 * GlideImageLoader, is appended to the gallery's media list and gets its own thumbnail view. The
 * final page choice is posted to a Handler, so it runs after onCreate returns.
 */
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
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.ScreenSlidePagerAdapter;

import ir.privavik.BetterActivity;

import ogbe.ozioma.com.glideimageloader.GlideImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageGalleryActivity
    extends BetterActivity
{
  protected ScrollGalleryView galleryView;

  /**
   * Jumps straight to the page without a smooth scroll; it is only called from the Runnable posted
   * at the end of onCreate, after every image has been added.
   */
  private void selectPage(int position)
  {
    this.galleryView.viewPager.setCurrentItem(position, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_gallery);
    this.galleryView = ((ScrollGalleryView)findViewById(R.id.scroll_gallery_view));
    ScrollGalleryView gallery = this.galleryView;
    // The value is used below as both the width and the height, in pixels, of each thumbnail view
    // and of the scaled default thumbnail.
    gallery.thumbnailSize = AppUtils.getTvDensity(this);
    gallery.zoomEnabled = true;
    // Thumbnails are made visible and the flag is cleared, so the check that follows always passes
    // and hide-on-click with the default transition is always turned on.
    if (gallery.isThumbnailsHidden) {
      gallery.showThumbnails();
    }
    gallery.isThumbnailsHidden = false;
    if (!gallery.isThumbnailsHidden)
    {
      gallery.hideThumbnailsOnClick = true;
      gallery.useDefaultThumbnailsTransition = true;
    }
    gallery.fragmentManager = getSupportFragmentManager();
    gallery.viewPager =
        ((HackyViewPager) gallery.findViewById(com.veinhorn.scrollgalleryview.R.id.viewPager));
    // The adapter is built around the same mListOfMedia that the loop below appends to, which is
    // why adding to that list and then calling notifyDataSetChanged is enough to create pages.
    gallery.pagerAdapter = new ScreenSlidePagerAdapter(gallery.fragmentManager,
        gallery.mListOfMedia, gallery.zoomEnabled, gallery.innerOnImageClickListener,
        gallery.innerOnImageLongClickListener);
    gallery.viewPager.setAdapter(gallery.pagerAdapter);
    gallery.viewPager.addOnPageChangeListener(gallery.viewPagerChangeListener);
    // hideThumbnailsAfterDelay is a nullable Integer; null means the thumbnails are not hidden on
    // a timer.
    if (gallery.hideThumbnailsAfterDelay != null) {
      gallery.hideThumbnailsAfterDelay(gallery.hideThumbnailsAfterDelay.intValue());
    }
    correctViewDirection(this.galleryView);
    Bundle extras = getIntent().getExtras();
    // With no extras, no image is added and no page is selected.
    if (extras != null)
    {
      ArrayList<String> images = extras.getStringArrayList("galleryImages");
      if (images != null)
      {
        for (String image : images)
        {
          ScrollGalleryView targetGallery = this.galleryView;
          GlideImageLoader loader = new GlideImageLoader(image);
          MediaInfo info = new MediaInfo();
          info.mLoader = loader;
          // Each image is wrapped in a one-element list, so the inner loop runs exactly once per
          // image.
          List<MediaInfo> infos = Collections.singletonList(info);
          if (infos == null) {
            throw new NullPointerException("Infos may not be null!");
          }
          for (MediaInfo item : infos)
          {
            targetGallery.mListOfMedia.add(item);
            Bitmap defaultThumbnail = targetGallery.getDefaultThumbnail();
            // Each thumbnail is a square with side thumbnailSize pixels and a 10-pixel margin on
            // every side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                targetGallery.thumbnailSize, targetGallery.thumbnailSize);
            params.setMargins(10, 10, 10, 10);
            // extractThumbnail scales and center-crops the gallery's default bitmap to a
            // thumbnailSize square; that is what the new view shows when created, before
            // loadThumbnail receives the view and a callback bound to it.
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(defaultThumbnail,
                targetGallery.thumbnailSize, targetGallery.thumbnailSize);
            ImageView imageView = new ImageView(targetGallery.context);
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(thumbnail);
            // The id is the item's index in the media list, which is also its page in the pager:
            // the first image gets 0, the third gets 2.
            imageView.setId(targetGallery.mListOfMedia.size() - 1);
            imageView.setOnClickListener(targetGallery.thumbnailOnClickListener);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            targetGallery.thumbnailsContainer.addView(imageView);
            item.mLoader.loadThumbnail(targetGallery.getContext(), imageView,
                new ScrollGalleryView.ThumbnailLoadedCallback(targetGallery, imageView));
            // Called after every append, so the pager's page count keeps up with the list one item
            // at a time.
            targetGallery.pagerAdapter.notifyDataSetChanged();
          }
          // Runs only for the first image added; initOnce then stays true, so later images don't
          // repeat setCurrentItem(0).
          if ((!targetGallery.initOnce) && (!infos.isEmpty())) {
            targetGallery.setCurrentItem(0);
            targetGallery.initOnce = true;
          }
        }
      }
      // Defaults to page 0 when the extra is absent; the variable is final so the anonymous
      // Runnable can capture it.
      final int i = extras.getInt("galleryPosition", 0);
      Runnable runnable = new Runnable()
      {
        public void run()
        {
          selectPage(i);
        }
      };
      // new Handler() binds to the current thread's looper, so the Runnable runs after onCreate
      // returns and therefore after the setCurrentItem(0) done for the first image; the requested
      // position is the one left selected.
      new Handler().post(runnable);
    }
  }
}
