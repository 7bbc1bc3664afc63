/*
 * Shows one image full screen. Glide loads the URL from the "url" extra into the image view, a
 * progress view is hidden once the drawable arrives, and the "caption" extra fills a text view.
 * Tapping the image closes the activity through ActivityCompat.finishAfterTransition, which plays
 * a return transition when one was set up.
 */
package com.welmenex.irib.market;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welmenex.irib.R;

import ir.privavik.BetterActivity;

public class FullImageActivity
    extends BetterActivity
{
  ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullimage);
        imageView = ((ImageView)findViewById(R.id.full_image));
        String url = getIntent().getExtras().getString("url");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                androidx.core.app.ActivityCompat.finishAfterTransition(FullImageActivity.this);
            }
        });
        // A DrawableImageViewTarget subclass is used so the drawable still reaches the view
        // through super.onResourceReady while the activity also learns when loading has finished.
        Glide.with(this).load(url).into(new DrawableImageViewTarget(imageView) {
            @Override
            public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                // hide the loading indicator once the image is shown
                findViewById(R.id.full_image_progress).setVisibility(View.GONE);
            }
        });
        TextView textView = (TextView)findViewById(R.id.full_image_text);
        // Any exception while reading or setting the caption is printed and swallowed, so the text
        // view keeps whatever the layout gave it; the return only ends the method early.
        try
        {
            textView.setText(getIntent().getExtras().getString("caption"));
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
