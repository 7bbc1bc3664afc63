/*
 * Sends analytics events to the Crashlytics Answers service. Login, sign-up, share and search
 * build the library's predefined event objects by hand, fill their attributes and pass them
 * straight to the Answers analytics manager. Featured clicks and the two OTP steps go through
 * logCustom as named custom events. Every method is static and reads the shared Answers singleton,
 * so Answers must be set up before any call.
 */
package com.welmenex.irib;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;

/**
 * @package com.welmenex.irib
 */
public final class AnswersLogger
{
    /**
     * Log Login request
     */
    public static void logLogin(boolean success)
    {
        // The event is built and routed by hand rather than through a logLogin call, so the
        // Firebase check and the null check below decide whether it is sent.
        Answers answers = Answers.getInstance();
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.predefinedAttributes.put("method", "Studio_Account");
        // Success is stored as the text "true" or "false", since predefined attributes hold
        // strings.
        loginEvent.predefinedAttributes.put("success", Boolean.toString(success));

        // With Firebase mode on, the library only logs a warning and the event is dropped; with no
        // analytics manager yet, it is dropped silently.
        if (answers.firebaseEnabled)
        {
            Answers.logFirebaseModeEnabledWarning("logLogin");
        }
        else if (answers.analyticsManager != null)
        {
            answers.analyticsManager.onPredefined(loginEvent);
        }
    }

    /**
     * Log signup request
     */
    public static void logSignUp(boolean success)
    {
        Answers answers = Answers.getInstance();
        SignUpEvent signUpEvent = new SignUpEvent();
        signUpEvent.predefinedAttributes.put("method", "Studio_Account");
        signUpEvent.predefinedAttributes.put("success", Boolean.toString(success));

        if (answers.firebaseEnabled)
        {
            Answers.logFirebaseModeEnabledWarning("logSignUp");
        }
        else if (answers.analyticsManager != null)
        {
            answers.analyticsManager.onPredefined(signUpEvent);
        }
    }

    /**
     * Log share event
     */
    public static void logShare(String type, String caption, String subject)
    {
        Answers answers = Answers.getInstance();
        ShareEvent shareEvent = new ShareEvent();
        // The arguments map crosswise: caption becomes contentName, type becomes contentType,
        // subject becomes contentId. For example, logShare("APP", "APP_FILE", "0") gives type APP,
        // name APP_FILE and id 0.
        shareEvent.predefinedAttributes.put("contentName", caption);
        shareEvent.predefinedAttributes.put("contentType", type);
        shareEvent.predefinedAttributes.put("contentId", subject);

        if (answers.firebaseEnabled)
        {
            Answers.logFirebaseModeEnabledWarning("logShare");
        }
        else if (answers.analyticsManager != null)
        {
            answers.analyticsManager.onPredefined(shareEvent);
        }
    }

    /**
     * Log Search query
     */
    public static void logSearch(String query)
    {
        Answers answers = Answers.getInstance();
        SearchEvent searchEvent = new SearchEvent();
        // The raw query text is sent as given, so an empty or null query is recorded as it stands.
        searchEvent.predefinedAttributes.put("query", query);

        if (answers.firebaseEnabled)
        {
            Answers.logFirebaseModeEnabledWarning("logSearch");
        }
        else if (answers.analyticsManager != null)
        {
            answers.analyticsManager.onPredefined(searchEvent);
        }
    }

    /**
     * Log featured item click
     */
    public static void logFeaturedClick(String caption, boolean isClip)
    {
        // "Page" is either "Movies" or "Clips"
        String page = isClip ? "Clips" : "Movies";
        // Custom events go through logCustom, which applies the library's own checks instead of
        // the manual branch used above.
        Answers.getInstance().logCustom(new CustomEvent("FeaturedClick")
                .putCustomAttribute("Target", caption)
                .putCustomAttribute("Page", page));
    }

    /**
     * Log using of OTP (One Time Password) authentication
     */
    public static void logRequestOtp(String phoneNumber, boolean success)
    {
        // The "Method" attribute carries whatever phoneNumber the caller passes, and success is
        // sent as "true" or "false".
        Answers.getInstance().logCustom(new CustomEvent("RequestOtp")
                .putCustomAttribute("Method", phoneNumber)
                .putCustomAttribute("Success", String.valueOf(success)));
    }

    /**
     * Log using of OTP (One Time Password) authentication
     */
    public static void logLoginOtp(String phoneNumber, boolean success)
    {
        // Same layout as logRequestOtp, under the LoginOtp event name, so the two steps can be
        // counted apart.
        Answers.getInstance().logCustom(new CustomEvent("LoginOtp")
                .putCustomAttribute("Method", phoneNumber)
                .putCustomAttribute("Success", String.valueOf(success)));
    }
}
