/*
 * Builds price text with a struck-out old price and user-facing error messages for SonSuccess
 * codes, and adds a tablet check and keyboard hiding. getPriceText feeds a SonContent's prices to
 * buildPriceText, which uses hasDiscount and formatPrice, then DeviceUtil.toPersianDigits.
 */
package net.melsafen.jhub.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.melsafen.jhub.inappsdk.R;
import net.melsafen.jhub.json.SonContent;
import net.melsafen.jhub.json.SonSuccess;

public final class UiHelper {

    private static boolean hasDiscount(Long preCost, Long cost) {
        // True only when both prices are set, preCost is positive and it exceeds cost; a cost of 0
        // under a positive preCost counts as a discount.
        return (preCost != null) && (preCost > 0) && (cost != null) && preCost > cost;
    }

    private static String formatPrice(Long price) {
        // US symbols keep the output ASCII with comma grouping, for example 1234567 gives
        // 1,234,567, ready for the digit conversion afterwards.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        return new DecimalFormat("###,###", symbols).format(price);
    }

    private static SpannableString buildPriceText(Context appContext, Long preCost, Long cost) {
        String t = appContext.getString(R.string.CH_SDK_t);

        String sb = "";

        boolean hasDiscount = hasDiscount(preCost, cost);

        if (hasDiscount) {
            // Prices are divided by 10 with integer division before display, so 150000 shows as
            // 15,000.
            sb = formatPrice(preCost / 10) + "  ";
        }

        // end covers the old price without its two trailing spaces. With no discount sb is empty
        // and end is -2, so no span is set. For preCost 150000 and cost 120000, sb is "15,000  "
        // and end is 6.
        int end = sb.length() - 2;

        // A missing or non-positive cost leaves out the current price and its label, so the text
        // may be only the old price, or empty.
        if (cost != null && cost > 0) {
            sb = sb + formatPrice(cost / 10) + " " + t;
        }

        // toPersianDigits keeps the length, so end still marks the old price in the converted
        // text.
        SpannableString ss1 = new SpannableString(DeviceUtil.toPersianDigits(sb));

        if (end > 0) {
            ss1.setSpan(new StrikethroughSpan(), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.CH_SDK_discount_color)), 0, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss1;
    }

    public static SpannableString getPriceText(Context appContext, SonContent content) {
        Long preCost = content.getPreCost();
        Long cost = content.getCost();
        content.getTrial();
        content.getDeric();

        return buildPriceText(appContext, preCost, cost);
    }


    public static String getErrorMessage(Context appContext, SonSuccess ok) {
        String message = ok.getErrorDetail();

        // Listed codes replace the server's detail with a local string; any other code keeps the
        // detail.
        switch (ok.getErrorCode()) {
            case 120:
                message = appContext.getString(R.string.CH_SDK_invalid_uuid);
                break;
            case 99:
                message = appContext.getString(R.string.CH_SDK_failed_empty_result);
                break;
            case 98:
                message = appContext.getString(R.string.CH_SDK_failed_connect);
                break;
            case 401:
                message = appContext.getString(R.string.CH_SDK_failed_download_401);
                break;
            case 460:
                message = appContext.getString(R.string.CH_SDK_failed_ssl_handshake);
                break;
            case 461:
                message = appContext.getString(R.string.CH_SDK_failed_ssl_handshake_time);
                break;
            case 500:
                message = appContext.getString(R.string.CH_SDK_failed_service);
                break;
            case 503:
                message = appContext.getString(R.string.CH_SDK_failed_temp_down);
                break;
        }

        // An unlisted code with no detail, such as 404, yields the error-number label, a space,
        // then 404.
        if (message == null) {
            message = appContext.getString(R.string.CH_SDK_error_number) + " " + ok.getErrorCode();
        }

        return message;
    }

    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        if (xlarge || large) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Large or xlarge screens count only at these densities (DENSITY_DEFAULT equals mdpi),
            // so a large screen at ldpi, or at xxhdpi or above, returns false.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(View view) {
        try {
            InputMethodManager imn = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open. Any error,
            // such as from a null view, is swallowed.
            imn.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable r) {
        }
    }

}
