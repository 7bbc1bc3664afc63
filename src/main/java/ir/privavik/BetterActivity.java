/*
 * Base activity that gives subclasses shared UI helpers and startup behaviour. These are toasts
 * with a custom layout and a type icon, alert dialogs built from resource ids, one-time tap-target
 * hints recorded in the "showcase" preferences, and Up navigation. onCreate forces the Persian
 * locale on the base context's resources. When the application reports a forced update, it shows a
 * non-cancelable dialog whose two buttons both end the process. attachBaseContext wraps the
 * context with ViewPump. setContentView installs a toolbar with id toolbar as the action bar. The
 * static activityName and TAG are overwritten by each activity created, so they hold the most
 * recently created activity's class name.
 */
package ir.privavik;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.welmenex.irib.App;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.update.VersionInfo;

import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

public abstract class BetterActivity extends AppCompatActivity {

    /**
     * Set only by setContentView(int); stays null before that call or when the layout has no view
     * with id toolbar.
     */
    protected Toolbar toolbar;
    /**
     * Static, so it is shared by every subclass instance and reflects whichever activity ran
     * onCreate last.
     */
    protected static String activityName;
    /** The same name as activityName, used as the tag of requests and fragments. */
    public static String TAG;

    // Toast

    public static void showToastById(Context context, int text, int length, int type) {
        // getText keeps any styling in the string resource, unlike getString.
        makeToast(context, context.getText(text), length, type);
    }

    /**
     * A zero resource id skips that part of the dialog. cancelable sets whether back or an outside
     * touch can cancel it.
     */
    public static void showDialog(
            Context context, int title, int text, int okButton, int positive, int negative,
            DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener,
            boolean cancelable) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.DialogTheme);
        if (title != 0)
            dialog.setTitle(context.getText(title));
        if (text != 0)
            dialog.setMessage(context.getText(text));
        // The neutral OK button has a null listener; AlertDialog buttons dismiss the dialog on
        // click, so it only closes it.
        if (okButton != 0)
            dialog.setNeutralButton(context.getText(okButton), null);
        if (positive != 0)
            dialog.setPositiveButton(context.getText(positive), positiveButtonClickListener);
        if (negative != 0)
            dialog.setNegativeButton(context.getText(negative), negativeButtonClickListener);
        AlertDialog alert = dialog.create();
        // The same flag drives both back-key cancel and outside-touch cancel, so they cannot
        // differ.
        alert.setCancelable(cancelable);
        alert.setCanceledOnTouchOutside(cancelable);
        alert.show();
    }

    /**
     * Instance form for activities: it always uses the short duration, while the static showToast
     * always uses the long one.
     */
    public final void showToastById(int text, int type) {
        makeToast(this, getText(text), Toast.LENGTH_SHORT, type);
    }

    public final void showMessage(int text, int type) { showToastById(text, type); }

    public final void showDialogById(int title, int text, boolean cancelable) {
        // Positive and negative ids are 0, so the dialog has only the OK button.
        showDialog(this, title, text, R.string.dialog_ok, 0, 0, null, null, cancelable);
    }

    public static void showToast(Context context, CharSequence text, int type) {
        makeToast(context, text, Toast.LENGTH_LONG, type);
    }

    public static void makeToast(Context context, CharSequence text, int length, int type) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the toast layout's root layout parameters are not applied
        // against a parent.
        View toastView = layoutInflater.inflate(R.layout.toast, null);
        TextView textView = toastView.findViewById(R.id.toast_text);
        textView.setText(text);

        // With none, the image view keeps whatever the toast layout defines.
        if (type != ToastType.none) {
            ImageView toast_icon = toastView.findViewById(R.id.toast_image);
            switch (type) {
                case ToastType.error:
                    toast_icon.setImageResource(R.drawable.ic_error_red_24dp);
                    break;

                case ToastType.warning:
                    toast_icon.setImageResource(R.drawable.ic_warning_amber_24dp);
                    break;

                // Any value outside the known constants, for example 7, falls through to default
                // and shows the info icon.
                case ToastType.info:
                default:
                    toast_icon.setImageResource(R.drawable.ic_info_white_24dp);
                    break;

            }
        }

        Toast toast = new Toast(context);
        toast.setDuration(length);
        toast.setView(toastView);
        toast.show();
    }

    // 0 forces LTR, 1 forces RTL, any other value toggles the current direction
    public static void applyLayoutDirection(View view, int direction) {
        // setLayoutDirection exists only from API 17, so on older devices the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // && binds tighter than ||, and the ternary applies last. With direction 1, both
            // operands are false, so the result is RTL. With direction 2 on a view currently RTL,
            // the second operand is true, giving LTR. On a view currently LTR it gives RTL.
            view.setLayoutDirection(direction == 0 ||
                    direction != 1 && view.getLayoutDirection() != View.LAYOUT_DIRECTION_LTR ?
                    View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
        }
    }

    /** Message kinds for showMessage; there is no success icon, so success shows as info. */
    public static final class MessageType {
        /**
         * SUCCESS and INFO are both 3, so makeToast cannot tell them apart.
         */
        public static final int SUCCESS = ToastType.info, ERROR = ToastType.error, INFO = ToastType.info;
    }

    public static final class ToastType {

        protected ToastType() {
        }

        /**
         * The constants are 1 to 4, so 0 is not a valid type and gets the info icon.
         */
        public static final int error = 1,
                warning = 2,
                info = 3,
                none = 4;

        private static final int[] values = new int[]{
                error, warning, info, none
        };

        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return values.clone();
        }

    }

    // TapTarget

    public final void showTapTarget(final Activity activity, final View view, int contentId, String preferenceKey) {
        // The preference key set to true marks a hint already shown; a missing key reads as false,
        // so a new key shows its hint.
        SharedPreferences pref = getSharedPreferences("showcase", MODE_PRIVATE);
        if (pref.getBoolean(preferenceKey, false))
            return;

        TapTarget tapTarget = TapTarget.forView(view, getText(contentId));
        tapTarget.outerCircleColorRes = R.color.theme_accent_alt;
        tapTarget.outerCircleAlpha = 0.96f;
        tapTarget.targetCircleColorRes = R.color.theme_white;
        tapTarget.titleTextSize = 24;
        tapTarget.titleTextColorRes = R.color.theme_white;
        // textTypeface returns the target, so the result is reassigned to keep the chain's object.
        tapTarget = tapTarget.textTypeface(getTypeface());
        tapTarget.dimColorRes = R.color.black;
        tapTarget.drawShadow = true;
        tapTarget.cancelable = true;
        tapTarget.tintTarget = false;
        tapTarget.transparentTarget = true;
        tapTarget.targetRadius = 60;

        // The overlay is attached to the given activity, while preferences and strings come from
        // this activity.
        TapTargetView.showFor(activity, tapTarget, new TapTargetView.Listener() {
            @Override
            public final void onTargetClick(TapTargetView view1) {
                // The super call keeps the library's default handling before the click is
                // forwarded to the real view, so tapping the hint also triggers the view's action.
                super.onTargetClick(view1);
                view.callOnClick();
            }
        });

        // The flag is written right after the hint is shown, not when it is dismissed, so a hint
        // interrupted by leaving the screen never appears again.
        pref.edit().putBoolean(preferenceKey, true).apply();
    }

    public final void showTapTargetOnce(Activity activity, View view, int contentId, String preferenceKey, boolean doIt) {
        // doIt only lets the caller skip the hint; the once-only guarantee comes from the
        // preference flag inside showTapTarget.
        if (doIt)
            showTapTarget(activity, view, contentId, preferenceKey);
    }

    public final void showViewDialog(String title, View view, DialogInterface.OnClickListener positiveButtonClickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.DialogTheme);
        dialog.setTitle(title);
        dialog.setView(view);
        // The caller's listener is attached to the neutral OK button; the dialog has no positive
        // or negative button.
        dialog.setNeutralButton(getText(R.string.dialog_ok), positiveButtonClickListener);
        AlertDialog alert = dialog.create();
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    public final void showTextDialog(String title, String text, DialogInterface.OnClickListener positiveButtonClickListener) {
        // The platform layout's root carries the text1 TextView that AppUtils fills, and the
        // dialog shows the inflated view.
        View view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        AppUtils.setTextById(view, android.R.id.text1, text);
        showViewDialog(title, view, positiveButtonClickListener);
    }

    // AppCompatActivity

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping before super.attachBaseContext makes every inflation in this activity pass
        // through ViewPump's interceptors, such as the font handling used here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void correctViewDirection(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forces LTR whatever the Persian locale set in onCreate would otherwise give.
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    public final Typeface getTypeface() {
        return TypefaceUtils.load(getAssets(), "fonts/irsans.ttf");
    }

    /**
     * Suppresses the deprecation warnings from the config.locale field and updateConfiguration,
     * which are still used below.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = activityName = getClass().getName();
        // Always persian
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale("fa");
        // Locale.setDefault changes the JVM-wide default, so formatting in the whole process uses
        // Persian, not just this activity's resources.
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setLocale is available only from API 17; older devices assign the public locale
            // field instead.
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Forced update: the user can only download the new version or exit
        if (App.getApplication().updateAvailable) {
            final VersionInfo versionInfo = App.getApplication().updateInfo;
            // A forced update applies when the forced version is at least the installed one. For
            // example, with installed version 40, a forced version of 42 shows the dialog and 39
            // does not. An update that is available but not forced shows nothing here.
            if (App.getApplication().updateInfo.forceUpdateVersion >= App.getVersionCode()) {
                // No OK button and cancelable false leave only two ways out, download or exit,
                // both ending in exitApp.
                showDialog(BetterActivity.this, R.string.dialog_update_title, R.string.dialog_update_force, 0,
                        R.string.dialog_update_download, R.string.dialog_update_exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The download link is opened before the process is killed, so the
                                // browser or store intent is already sent.
                                AppUtils.openUrl(BetterActivity.this, versionInfo.updateLink);
                                exitApp();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                exitApp();
                            }
                        }, false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            default:
                break;

            case android.R.id.home:
                try {
                    // Any exception in this branch is caught below and turned into a plain back
                    // press.
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        // This activity is not part of the application's task, so
                        // create a new task with the parent activities on its back stack.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        ComponentName component = upIntent.getComponent();
                        if (component == null) {
                            // Intents without an explicit component are resolved through the
                            // package manager so the parent stack can still be built.
                            component = upIntent.resolveActivity(stackBuilder.mSourceContext.getPackageManager());
                        }
                        if (component != null) {
                            stackBuilder.addParentStack(component);
                        }
                        stackBuilder.addNextIntent(upIntent);
                        stackBuilder.startActivities();
                    } else {
                        // This activity is part of the application's task, so simply
                        // navigate up to the hierarchical parent activity.
                        NavUtils.navigateUpTo(this, upIntent);
                    }
                    // Returning true marks the Up click as handled and skips the super call.
                    return true;
                } catch (Exception exception) {
                    // Fallback when Up navigation throws: behave like the back key, then fall
                    // through to the super call.
                    onBackPressed();
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up after super.setContentView, because the toolbar exists only once the layout is
        // inflated.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Only layouts with a toolbar get the support action bar and the Up arrow that
            // onOptionsItemSelected handles.
            setSupportActionBar(toolbar);
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public static String getActivityName() {
        // Returns the class name of the last activity whose onCreate ran, not necessarily the
        // visible one.
        return activityName;
    }

    // Ends the whole process
    private static void exitApp() {
        // Killing the own process ends every activity and service in it at once, without further
        // lifecycle callbacks.
        Process.killProcess(Process.myPid());
    }
}
