package com.welmenex.irib;

import android.os.Bundle;
import android.view.View;

import ir.privavik.BetterActivity;
import ir.privavik.BuildFlags;

/**
 * @package com.welmenex.irib
 * Share app to other users
 */
public class ShareActivity extends BetterActivity
{
    /**
     * Runs the base setup before inflating the layout, so the share buttons exist before any are
     * hidden.
     */
    @Override
    public void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_share);

        // Hide APK file sharing for Bazaar builds
        if (BuildFlags.isBazaar)
        {
            findViewById(R.id.share_file_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Share current installed APK with other users
     */
    public void shareApk(View v)
    {
        // Logs type "APP", name "APP_FILE" and id "0"; these map to contentType, contentName and
        // contentId in AnswersLogger.logShare.
        AnswersLogger.logShare("APP", "APP_FILE", "0");
        AppUtils.shareApk(this);
    }

    /**
     * Share download link to other users
     */
    public void shareLink(View v)
    {
        AnswersLogger.logShare("APP", "APP_LINK", "0");
        // The store URL of the current build is inserted into the share_message format string.
        String message = getString(R.string.share_message, AppUtils.getStoreUrl(this));
        AppUtils.shareText(this, message);
    }
}
