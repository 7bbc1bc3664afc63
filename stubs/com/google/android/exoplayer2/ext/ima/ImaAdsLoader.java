// Stands in for ExoPlayer's ImaAdsLoader and its Builder: keeps its settings and reports no ad.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.Player;

import java.util.Set;

public class ImaAdsLoader {
    public final Context context;
    public final Uri adTagUri;
    public final ImaSdkSettings imaSdkSettings;
    public final int vastLoadTimeoutMs;
    public final AdEvent.AdEventListener adEventListener;
    public Player player;

    public ImaAdsLoader(Context context, Uri adTagUri, ImaSdkSettings imaSdkSettings, int vastLoadTimeoutMs,
            int mediaLoadTimeoutMs, int mediaBitrate, boolean focusSkipButtonWhenAvailable,
            Set<?> adUiElements, AdEvent.AdEventListener adEventListener, ImaFactory imaFactory) {
        this.context = context;
        this.adTagUri = adTagUri;
        this.imaSdkSettings = imaSdkSettings;
        this.vastLoadTimeoutMs = vastLoadTimeoutMs;
        this.adEventListener = adEventListener;
        // No ad request is made and adEventListener is never called, unlike the IMA loader, which
        // fetches the tag and reports ad events. mediaLoadTimeoutMs, mediaBitrate,
        // focusSkipButtonWhenAvailable, adUiElements and imaFactory are dropped.
        Log.i("IMA", "Ad tag " + adTagUri + ": no ad");
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void release() {
        player = null;
    }

    /** ImaFactory: makes the IMA SDK objects. */
    public static class ImaFactory {
    }

    public static class Builder {
        public Context context;
        public ImaSdkSettings imaSdkSettings;
        public AdEvent.AdEventListener adEventListener;
        public Set<?> adUiElements;
        public int vastLoadTimeoutMs;
        public int mediaLoadTimeoutMs;
        public int mediaBitrate;
        public boolean focusSkipButtonWhenAvailable;
        public ImaFactory imaFactory;

        public Builder(Context context) {
            this.context = context;
            vastLoadTimeoutMs = -1;
            mediaLoadTimeoutMs = -1;
            mediaBitrate = -1;
            focusSkipButtonWhenAvailable = true;
            imaFactory = new ImaFactory();
        }
    }
}
