// Stand-in for the billing SDK's SMS code receiver: passes a code from an incoming SMS to the purchase screen.
package net.melsafen.jhub.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts only while the purchase screen waits for a code (it stores PREFS_WAITING_FOR_SMS_TIMESTAMP
 * when it asks for one), for ten minutes after that.
 */
public class SmsCodeReceiver extends BroadcastReceiver {

    private static final long WAIT_MILLIS = 10 * 60 * 1000;
    private static final Pattern CODE = Pattern.compile("\\b(\\d{4,6})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        long since = context.getSharedPreferences("charkhone_inapp_sdk", Context.MODE_PRIVATE)
                .getLong("PREFS_WAITING_FOR_SMS_TIMESTAMP", 0);
        if (since == 0 || System.currentTimeMillis() - since > WAIT_MILLIS)
            return;
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher m = CODE.matcher(String.valueOf(sms.getMessageBody()));
            if (m.find()) {
                Intent code = new Intent(context.getPackageName() + ".set_mtn_verify_code");
                code.setPackage(context.getPackageName());
                code.putExtra("verifyCode", m.group(1));
                context.sendBroadcast(code);
                return;
            }
        }
    }
}
