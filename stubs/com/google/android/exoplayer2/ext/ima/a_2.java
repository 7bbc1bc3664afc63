// Stands in for ExoPlayer's ImaAdsLoader (obfuscated ext.ima.a_2) and its Builder (a_3): keeps its settings and reports no ad.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.Player;

import java.util.Set;

public class a_2 {
    public final Context context;
    public final Uri adTagUri;
    public final ImaSdkSettings imaSdkSettings;
    public final int vastLoadTimeoutMs;
    public final AdEvent.AdEventListener adEventListener;
    public Player player;

    /** The last argument is a marker and is not used. */
    public a_2(Context context, Uri adTagUri, ImaSdkSettings imaSdkSettings, int vastLoadTimeoutMs,
            int mediaLoadTimeoutMs, int mediaBitrate, boolean focusSkipButtonWhenAvailable,
            Set<?> adUiElements, AdEvent.AdEventListener adEventListener, ImaFactory imaFactory, int marker) {
        this.context = context;
        this.adTagUri = adTagUri;
        this.imaSdkSettings = imaSdkSettings;
        this.vastLoadTimeoutMs = vastLoadTimeoutMs;
        this.adEventListener = adEventListener;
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

    /** ImaAdsLoader.Builder */
    public static class a_3 {
        public Context a;
        public ImaSdkSettings b;
        public AdEvent.AdEventListener c;
        public Set<?> d;
        public int e;
        public int f;
        public int g;
        public boolean h;
        public ImaFactory i;

        public a_3(Context context) {
            a = context;
            e = -1;
            f = -1;
            g = -1;
            h = true;
            i = new ImaFactory();
        }
    }
}
