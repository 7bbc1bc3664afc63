/*
 * Opens store pages for this app. openRatePage tries the chosen store's own app with its rate URI;
 * when that app is missing or refuses the intent, openRateFallback tries any market-link handler
 * and then the Play web page. The arrays are parallel and indexed by StoreType.ordinal(), so a new
 * store needs an entry in every array at its enum position. isInstalled and the private start
 * helper underlie every path, and start reports failure instead of throwing.
 */
package com.welmenex.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.welmenex.services.R;

/**
 * The app stores the app is published in: their apps, web links and intents. Every array is indexed
 * by StoreType's ordinal; index 0 (Google Play) is the default store.
 */
public final class StoreInfo {

    /**
     * Each constant's ordinal indexes every array below, so the enum order must match the arrays'
     * entry order.
     */
    public enum StoreType {
        GOOGLEPLAY, BAZAAR, MYKET, IRANAPPS, JHUB
    }

    /** Web page of an app in each store; %s is the package name. */
    public static String[] urlFormats = {
            "https://play.google.com/store/apps/details?id=%s",
            "https://cafebazaar.ir/app/%s",
            "https://myket.ir/app/%s",
            "https://iranapps.ir/app/%s",
            "https://jhub.example/app/%s"};

    /**
     * String resource ids naming each store, in enum order.
     */
    public static int[] storeNameIds = {
            R.string.store_name_googleplay, R.string.store_name_bazaar, R.string.store_name_myket,
            R.string.store_name_iranapps, R.string.store_name_jhub};

    /**
     * Package names of the store apps, used both for the install check and to pin intents to that
     * app.
     */
    public static String[] storePackages = {
            "com.android.vending", "com.farsitel.bazaar", "ir.mservices.market", "ir.tgbs.android.iranapp",
            "net.melsafen.jhub"};

    /** The store app's rate page of an app; %s is the package name. */
    private static final String[] rateFormats = {
            "market://details?id=%s", "bazaar://details?id=%s", "myket://comment?id=%s",
            "market://details?id=%s", "market://details?id=%s"};

    private StoreInfo() {
    }

    /**
     * A NameNotFoundException from the package lookup means the store app is absent; flags 0 asks
     * for no extra package data.
     */
    public static boolean isInstalled(Context context, StoreType store) {
        try {
            context.getPackageManager().getPackageInfo(storePackages[store.ordinal()], 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a view or edit intent for the URI, pinned to storePackage when one is given, and
     * returns false instead of throwing when no activity handles it; callers use that result to
     * choose a fallback.
     */
    private static boolean start(Context context, String action, String uri, String storePackage) {
        Intent intent = new Intent(action, Uri.parse(uri));
        if (storePackage != null) {
            intent.setPackage(storePackage);
        }
        // NEW_TASK allows starting from a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store app's rate page of this app; without that store app, the fallback.
     */
    public static void openRatePage(Context context, StoreType store) {
        String uri = String.format(rateFormats[store.ordinal()], context.getPackageName());
        // Bazaar opens its rating form for ACTION_EDIT.
        String action = store == StoreType.BAZAAR ? Intent.ACTION_EDIT : Intent.ACTION_VIEW;
        // The install check short-circuits, so start runs only when the store app is present;
        // either failure leads to the fallback.
        if (!isInstalled(context, store) || !start(context, action, uri, storePackages[store.ordinal()])) {
            openRateFallback(context);
        }
    }

    /**
     * Any app that handles market links, else the default store's web page.
     */
    public static void openRateFallback(Context context) {
        String packageName = context.getPackageName();
        // With no package set, any installed app that claims market links may answer; only if none
        // does is the Play web URL tried, and that second result is ignored.
        if (!start(context, Intent.ACTION_VIEW, "market://details?id=" + packageName, null)) {
            start(context, Intent.ACTION_VIEW, String.format(urlFormats[0], packageName), null);
        }
    }

    /**
     * Opens the store app's list of apps by this app's maker (named by the package's prefix).
     *
     * @return false when the store app is missing, so the caller opens a web page instead
     */
    public static boolean showOtherApps(Context context, StoreType store, String packageName) {
        if (!isInstalled(context, store)) {
            return false;
        }
        // Everything before the last dot is kept, so com.example.app gives com.example; a name
        // without dots gives an empty string, since max(0, -1) is 0.
        String maker = packageName.substring(0, Math.max(0, packageName.lastIndexOf('.')));
        // Uri.encode escapes the prefix for the query, and the pinned package keeps another market
        // app from answering.
        return start(context, Intent.ACTION_VIEW, "market://search?q=" + Uri.encode(maker), storePackages[store.ordinal()]);
    }
}
