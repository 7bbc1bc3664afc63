/*
 * Shows themed message dialogs on the main thread, whichever thread calls in: each public call
 * captures the application context, posts a Runnable to its main looper and builds the dialog
 * there. showAlert makes a fresh one-button dialog each time and keeps no reference to it. showAsk
 * keeps its dialog in a static field and closes the previous one first, so only one ask dialog is
 * open at a time. Both apply optional theme colours from CharkhoneSdkApp, convert ASCII digits in
 * the message with DeviceUtil.toPersianDigits, and call the caller's listeners only from button
 * taps.
 */
package net.melsafen.jhub.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.inappsdk.R;

public final class AlertDialogHelper {

    /**
     * Not final, so code in this package or a subclass can swap the theme; each dialog reads it
     * when it is built.
     */
    protected static int dialogTheme = R.style.CH_SDK_dialog_theme;
    /**
     * Package-visible so the alert layout can be replaced; it must contain dialogpal_message and
     * android.R.id.button1, which showAlert uses without null checks.
     */
    static int alertLayout = R.layout.ch_sdk_dialog_alert;
    /**
     * Must also provide android.R.id.button2 for the negative choice.
     */
    private static int askLayout = R.layout.ch_sdk_dialog_ask;
    private static Context dialogContext;
    /**
     * The current ask dialog; showAsk's click handlers read this field when tapped, so they act on
     * whichever ask dialog is current.
     */
    private static Dialog dialog;

    /**
     * Also stores the context's application context in dialogContext as a side effect of each
     * call, so that no screen is held after it goes.
     */
    private static Handler getMainHandler(Context context) {
        dialogContext = context.getApplicationContext();
        return new Handler(dialogContext.getMainLooper());
    }

    /**
     * One-button alert with the layout's own button text. It cannot be closed with back or an
     * outside touch, and the listener runs when the button is tapped.
     */
    public static void showAlert(final Context context, final String message, final DialogInterface.OnDismissListener listener) {
        showAlert(context, message, null, null, listener);
    }

    private static void showAlert(final Context context, final String message, final String positiveText, final Boolean cancelable,
                                 final DialogInterface.OnDismissListener listener) {
        getMainHandler(context).post(new Runnable() {

            @Override
            public void run() {
                // This local dialog shadows the static field, so alerts never replace or close
                // each other.
                final Dialog dialog = new Dialog(new ContextThemeWrapper(context, dialogTheme));
                // The no-title feature must be requested before content is set, and Android throws
                // otherwise.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // show() can fail, for example once the context's window is gone; the alert is
                // then dropped with only a logged trace.
                try {
                    dialog.show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }
                dialog.setContentView(alertLayout);

                try {
                    if (CharkhoneSdkApp.getThemeValue("bg.color") != null) {
                        dialog.findViewById(R.id.root).setBackgroundColor(Color.parseColor(CharkhoneSdkApp.getThemeValue("bg.color")));
                    }
                    if (CharkhoneSdkApp.getThemeValue("gray.text.color") != null) {
                        ((TextView) dialog.findViewById(R.id.dialogpal_message)).setTextColor(Color.parseColor(CharkhoneSdkApp.getThemeValue("gray.text.color")));
                    }
                } catch (Exception e) {
                    // an unparsable colour leaves the default look
                }

                // A null cancelable means not cancelable, so the button is the only way to close
                // the alert.
                if (cancelable != null) {
                    dialog.setCancelable(cancelable);
                } else {
                    dialog.setCancelable(false);
                }

                final TextView msg = (TextView) dialog.findViewById(R.id.dialogpal_message);
                msg.setText(DeviceUtil.toPersianDigits(message));

                final Button button1 = (Button) dialog.findViewById(android.R.id.button1);

                if (positiveText != null) {
                    button1.setText(positiveText);
                }

                button1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener is called directly rather than registered with
                        // setOnDismissListener, so it runs only on this tap and before the dialog
                        // closes.
                        if (listener != null) {
                            listener.onDismiss(dialog);
                        }
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Two-button question dialog in which a null positive or negative text hides that button.
     * dismissListener runs after the positive tap closes the dialog, and cancelListener runs
     * before the negative tap cancels it; neither runs on back or an outside touch.
     */
    public static void showAsk(final Context context, final String message, final String positiveText, final String negativeText,
                               final Boolean cancelable, final DialogInterface.OnDismissListener dismissListener,
                               final DialogInterface.OnCancelListener cancelListener) {
        getMainHandler(context).post(new Runnable() {

            @Override
            public void run() {

                try {
                    // Closes the previous ask dialog so two never stack; a failure here, such as
                    // an already detached window, is only logged.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                dialog = new Dialog(context, dialogTheme);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                try {
                    dialog.show();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                    return;
                }
                dialog.setContentView(askLayout);

                try {
                    if (CharkhoneSdkApp.getThemeValue("bg.color") != null) {
                        dialog.findViewById(R.id.root).setBackgroundColor(Color.parseColor(CharkhoneSdkApp.getThemeValue("bg.color")));
                    }
                    if (CharkhoneSdkApp.getThemeValue("gray.text.color") != null) {
                        ((TextView) dialog.findViewById(R.id.dialogpal_message)).setTextColor(Color.parseColor(CharkhoneSdkApp.getThemeValue("gray.text.color")));
                    }
                } catch (Exception e) {
                    // an unparsable colour leaves the default look
                }

                dialog.setCancelable(cancelable);
                final TextView msg = (TextView) dialog.findViewById(R.id.dialogpal_message);
                msg.setText(DeviceUtil.toPersianDigits(message));

                final Button button1 = (Button) dialog.findViewById(android.R.id.button1);
                if (positiveText != null) {
                    button1.setText(positiveText);
                    button1.setVisibility(View.VISIBLE);
                } else {
                    button1.setVisibility(View.GONE);
                }
                button1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog != null)
                            dialog.dismiss();
                        if (dismissListener != null)
                            dismissListener.onDismiss(dialog);
                    }
                });

                final Button button2 = (Button) dialog.findViewById(android.R.id.button2);
                if (negativeText != null) {
                    button2.setText(negativeText);
                    button2.setVisibility(View.VISIBLE);
                } else {
                    button2.setVisibility(View.GONE);
                }
                button2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (cancelListener != null)
                            cancelListener.onCancel(dialog);
                        if (dialog != null)
                            dialog.cancel();
                    }
                });

            }
        });
    }

}
