// Stands in for Glide's entry point under its obfuscated name c_2: with(Activity) and with(Context).
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class c_2 {
    public static RequestManager a(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager b(Context context) {
        return Glide.with(context);
    }
}
