package com.welmenex.irib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welmenex.irib.player.PlayerActivity;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.utils.DeviceUtils;
import com.welmenex.utils.StoreInfo;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import ir.privavik.BetterActivity;
import ir.privavik.BuildFlags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A class full of Static functions and variables! ;)
 */
final public class AppUtils
{
    /**
     * Kept in the same order and length as SectionConfig.mediaTypes.
     */
    public static final String[] sectionPaths = new String[]
            {"tv/", "rd/", "web/", "provider/"};

    // Glide image request options
    public static RequestOptions defaultImageOptions = new RequestOptions()
            .placeholder(R.drawable.image_placeholder);
    public static RequestOptions noPlaceholderOptions;
    public static RequestOptions profileImageOptions;

    static
    {
        // Clone until an options instance that is not auto-cloned is obtained
        RequestOptions options;
        for (options = new RequestOptions(); options.isAutoCloneEnabled; options = options.clone())
        {
        }
        options.errorId = R.drawable.image_placeholder;
        options.fields |= 0x20;
        options.errorPlaceholder = null;
        options.fields &= ~0x10;
        noPlaceholderOptions = options.selfOrThrowIfLocked();
        profileImageOptions = new RequestOptions()
                .placeholder(R.drawable.profile)
                .transform(DownsampleStrategy.CENTER_OUTSIDE, new CircleCrop());
    }

    // Private variables and constants
    private static final String[] rtlLanguages = new String[]{"fa", "ar"};
    private static final char[] persianDigits = new char[]{'۰','۱','۲','۳','۴','۵','۶','۷','۸','۹'};
    private static final char[] arabicDigits = new char[]{'٠','١','٢','٣','٤','٥','٦','٧','٨','٩'};

    public static StoreInfo.StoreType getStore()
    {
        // Precedence when several flags are set: Bazaar, Myket, IranApps, Jhub. Google Play is the
        // fallback when none of them is set.
        return  BuildFlags.isBazaar ?
                StoreInfo.StoreType.BAZAAR :
                BuildFlags.isMyket ?
                        StoreInfo.StoreType.MYKET :
                        BuildFlags.isIranApps ?
                                StoreInfo.StoreType.IRANAPPS :
                                BuildFlags.isJhub ?
                                        StoreInfo.StoreType.JHUB :
                                        StoreInfo.StoreType.GOOGLEPLAY;
    }

    /**
     * @return Download link of the app, based on build flavour and store
     */
    public static String getStoreUrl(Context context)
    {
        // Direct, Mci and Tci builds return fixed links before any store flag is checked.
        if (BuildFlags.isDirect)
        {
            return "http://dl.mediaapp.example";
        }
        if (BuildFlags.isMci)
        {
            return "http://streamtv.example/mci";
        }
        if (BuildFlags.isTci)
        {
            return "http://streamtv.example/tci";
        }

        int storeIndex;
        if (BuildFlags.isBazaar)
        {
            storeIndex = StoreInfo.StoreType.BAZAAR.ordinal();
        }
        else if (BuildFlags.isMyket)
        {
            storeIndex = StoreInfo.StoreType.MYKET.ordinal();
        }
        else if (BuildFlags.isJhub)
        {
            storeIndex = StoreInfo.StoreType.JHUB.ordinal();
        }
        else if (BuildFlags.isGooglePlay)
        {
            storeIndex = StoreInfo.StoreType.GOOGLEPLAY.ordinal();
        }
        else if (!BuildFlags.isIranApps)
        {
            // With no store flag set, index 0 of StoreInfo.urlFormats is used.
            storeIndex = 0;
        }
        else
        {
            storeIndex = StoreInfo.StoreType.IRANAPPS.ordinal();
        }

        String packageName = context.getPackageName();
        // The package name fills the first placeholder of the chosen store format.
        return String.format(StoreInfo.urlFormats[storeIndex], packageName);
    }

    /**
     * @return FAQ page address for this app
     */
    public static String getFaqUrl(Context context)
    {
        // "%1s" inserts the app label as a string with a minimum width of 1. The lang parameter is
        // left empty.
        return String.format("http://mediaapp.example/faq.php?provider=%1s&lang=", App.getAppLabel(context));
    }

    /**
     * @return Target country ISO name, based on SIM card information or default value
     */
    public static String getSimCountry(Context context, String defaultCountry)
    {
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telephonyManager.getSimCountryIso();
            // Only two-letter codes are accepted. Anything else falls through to the network
            // country or the default.
            if (simCountry != null && simCountry.length() == 2)
            {
                // Locale.US keeps the upper-casing free of locale-specific letter mappings.
                return simCountry.toUpperCase(Locale.US);
            }

            // The network country is consulted only on non-CDMA phones.
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
            {
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2)
                {
                    return networkCountry.toUpperCase(Locale.US);
                }
            }
        } catch (Exception ignored)
        {
        }

        // Also returned when any lookup throws, including when the telephony service is
        // unavailable.
        return defaultCountry;
    }

    /**
     * @return Day of the year
     */
    public static int getDayOfYear()
    {
        Calendar calendar = GregorianCalendar.getInstance();
        // Ranges from 1 to 365, or 366 in leap years, in the default time zone and locale
        // calendar.
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Set text for given TextView in views, or hide TextView if text was empty
     */
    public static TextView setTextById(View view, int textViewId, CharSequence text)
    {
        return setOrHide((TextView) view.findViewById(textViewId), text);
    }

    /**
     * Set text for "Old Price" strikethrough TextView
     */
    public static TextView setOldPriceText(View view, CharSequence text)
    {
        // Unlike setOrHide, an empty text does not hide the view.
        TextView priceView = (TextView) view.findViewById(R.id.product_price_old);
        priceView.setText(text);
        return priceView;
    }

    /**
     * Set text for text view, or hide it if text is empty
     */
    public static TextView setOrHide(TextView textView, CharSequence text)
    {
        // Null and empty text both hide the view with GONE, so it takes no layout space. The
        // previous text is not cleared.
        if (text != null && text.length() > 0)
        {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
        else
        {
            textView.setVisibility(View.GONE);
        }
        return textView;
    }

    /**
     * Scales 120 by the device's horizontal screen density
     */
    public static int getTvDensity(Context context)
    {
        final float referenceDensity = 160f;
        final int targetDensity = 120;
        // Example: an xdpi of 320 gives 320 / 160 * 120 = 240, and an xdpi of 160 gives 120.
        return Math.round((context
                .getResources()
                .getDisplayMetrics().xdpi / referenceDensity) * targetDensity);
    }

    /**
     * Converts ASCII digits to Persian or Arabic digits
     */
    public static String toLocalDigits(String source)
    {
        char[] locals;
        if ("fa".equals(rtlLanguages[0]))
        {
            locals = persianDigits;
        }
        else if ("fa".equals(rtlLanguages[1]))
        {
            locals = arabicDigits;
        }
        else
        {
            return source;
        }

        StringBuilder result = new StringBuilder();
        for (int i=0; i < source.length(); i++)
        {
            char ch = source.charAt(i);
            // Only ASCII '0' to '9' are replaced, by index; for example, '7' becomes locals[7].
            // Every other character is copied unchanged.
            result.append(ch >= '0' && ch <= '9' ?
                    locals[ch-'0'] :
                    ch);
        }

        return result.toString();
    }

    /**
     * Initiate a share intent for given text
     */
    public static void shareText(Activity context, String shareBody)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(
                Intent.createChooser(intent,
                        context.getString(R.string.intent_chooser_share)));
    }

    /**
     * Set range and default value of a birth year picker, in Persian or Gregorian years
     */
    public static void setupYearPicker(Context context, NumberPicker picker)
    {
        int defaultYear;
        // Devices with locale country "IR" get Solar Hijri years.
        if (context.getResources().getConfiguration().locale.getCountry().equals("IR"))
        {
            // Both ranges span 100 years, with the default 20 years below the maximum. Each Solar
            // Hijri bound is 621 less than its Gregorian counterpart.
            picker.setMinValue(1294);
            picker.setMaxValue(1394);
            defaultYear = 1374;
        }
        else
        {
            picker.setMinValue(1915);
            picker.setMaxValue(2015);
            defaultYear = 1995;
        }
        picker.setValue(defaultYear);
    }

    public static Typeface getAppFont(Context context)
    {
        return TypefaceUtils.load(context.getAssets(), "fonts/irsans.ttf");
    }

    /**
     * @return Label of used currency based on flavour
     */
    public static String getCurrencyLabel(Context context)
    {
        // Mci builds also use the standard currency label, even when isStandardCurrency is false.
        int currencyResource = BuildFlags.isStandardCurrency ? R.string.currency_standard : BuildFlags.isMci ? R.string.currency_standard : R.string.currency_coins;
        return context.getString(currencyResource);
    }

    /**
     * Put long value in application preference (permanent storage)
     */
    public static void putPreferenceLong(Context context, String key, long value)
    {
        // apply() writes asynchronously, but a read from the same preferences right after sees the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(key, value)
                .apply();
    }

    /**
     * Get long value from application preference (permanent storage)
     */
    public static long getPreferenceLong(Context context, String key)
    {
        // A missing key returns 0, the same as a stored 0.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(key, 0L);
    }

    /**
     * Check if a string is a valid email format
     */
    public static boolean isValidEmail(CharSequence target)
    {
        // Null is rejected up front because the matcher needs a non-null input.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * @return Unique identifier of this user's device
     */
    public static synchronized String getUserId(Context context)
    {
        // Synchronized, so concurrent callers do not enter DeviceUtils.getUniqueId at the same
        // time.
        return DeviceUtils.getUniqueId(context);
    }

    /**
     * Initiate device default browser with given URL
     */
    public static void openUrl(Context context, String link)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        try
        {
            // Any failure, including no app able to open the link, is only logged.
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Open the player activity for given stream
     */
    public static void openPlayer(Context context, String productId, String caption, String streamUrl, String streamImage, long startTime, String subtitle, boolean showAds)
    {
        // Abort if no internet connection is available
        if (!isOnline(context))
        {
            // Stops here without starting the player when there is no active connection.
            BetterActivity.showToastById(context, R.string.toast_no_internet, Toast.LENGTH_SHORT, BetterActivity.ToastType.error);
            return;
        }

        // Prepare player (video) view intent
        Intent videoIntent = new Intent(context, PlayerActivity.class);
        // These extra keys and types are what PlayerActivity receives. Renaming one here breaks
        // the player's lookup.
        videoIntent.putExtra("caption", caption);
        videoIntent.putExtra("streamLink", streamUrl);
        videoIntent.putExtra("streamImage", streamImage);
        videoIntent.putExtra("streamSubtitle", subtitle);
        videoIntent.putExtra("productID", productId);
        videoIntent.putExtra("productStartTime", startTime);
        videoIntent.putExtra("streamShowAds", showAds);
        context.startActivity(videoIntent);
    }

    /**
     * Short method to open media using the player module without required information
     */
    public static void openPlayerSimple(final Context context, final String caption, final String streamUrl)
    {
        // Passes null product, image and subtitle, start time 0, and no ads.
        openPlayer(context, null, caption, streamUrl, null, 0L, null, false);
    }

    /**
     * Open linked URL/URI in suitable way
     */
    public static void openLink(Context context, String link, String caption)
    {
        // Prepare browser (web page) view intent
        Intent intent = new Intent();

        // Check if link is an internal web page
        if (SectionConfig.isWebUrl(link))
        {
            // Show internal web page inside the app
            intent.setClass(context, WebActivity.class);
            // Internal web pages open in WebActivity with the url as an extra, not as intent data.
            intent.putExtra("url", link);
        }
        else
        {
            // Link or content are related to another external website
            intent = new Intent(Intent.ACTION_VIEW);
            if (SectionConfig.isInternalUrl(link))
            {
                // Internal links must be handled by this app
                intent.setPackage(context.getPackageName());
            }
            intent.setData(Uri.parse(link));
        }

        // Attach caption data if needed
        if (caption != null && caption.length() > 0)
        {
            intent.putExtra("caption", caption);
        }
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // Only ActivityNotFoundException is caught. Other failures from startActivity
            // propagate to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Check if phone has active internet connection to receive data
     */
    public static boolean isOnline(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Share current installed APK with other users
     */
    public static void shareApk(Context context)
    {
        try
        {
            // Get directory for zip file extractions
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            File srcFile = new File(applicationInfo.sourceDir);
            // The installed APK is copied into the cache so FileProvider can serve it.
            File targetDir = new File(context.getCacheDir() + "/ExtractedApk");
            if (!targetDir.isDirectory() && !targetDir.mkdirs())
            {
                // Failed to create directory
                return;
            }

            // Create target APK file path in cache
            File targetFile = new File(targetDir.getPath() + "/" + "MediaApp".replace(" ", "").toLowerCase() + ".apk");
            // An existing file is reused, and FileOutputStream truncates it before the copy.
            if (!targetFile.exists() && !targetFile.createNewFile())
            {
                // Failed to create target APK file
                return;
            }

            // Copy APK file in cache
            try (InputStream in = new FileInputStream(srcFile); OutputStream out = new FileOutputStream(targetFile))
            {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the file, which ends the loop. Each write copies only
                // the bytes actually read.
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }

            // Prepare send intent
            Uri apkUri = FileProvider.getUriForFile(context,
                    applicationInfo.packageName + ".provider",
                    targetFile);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("application/zip");
            sendIntent.putExtra(Intent.EXTRA_STREAM, apkUri);
            // Lets the receiving app read the content URI without its own storage permission.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.intent_chooser_share)));
        }
        catch (Exception e)
        {
            // Any I/O or provider failure ends the share silently. The user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * User feedback footer with app and device info
     */
    static String buildFeedbackFooter(Context context)
    {
        String feedback = context.getString(R.string.feedback_email_footer);
        feedback += "\nuid: " + ProfileHelper.getUid(context);
        // Must match the version literal in AboutFragment.
        feedback += "\nAppVer: 8.2.2";
        feedback += "\nOS: " + Build.VERSION.SDK_INT;
        feedback += "\nBrand: " + Build.MANUFACTURER + "-" + Build.BRAND;
        feedback += "\nModel: " + Build.MODEL;
        return feedback;
    }

    /**
     * Change view's text direction to Left-to-Right
     */
    public static void setLtrDirection(View view)
    {
        // setLayoutDirection exists only from API 17, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
