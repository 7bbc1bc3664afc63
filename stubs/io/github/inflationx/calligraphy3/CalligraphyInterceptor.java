// Stands in for Calligraphy's interceptor: sets each inflated TextView's font, from its font attribute or the default.
package io.github.inflationx.calligraphy3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import io.github.inflationx.viewpump.Interceptor;

public class CalligraphyInterceptor implements Interceptor {
    private final CalligraphyConfig config;

    public CalligraphyInterceptor(CalligraphyConfig config) {
        this.config = config;
    }

    @Override
    public View intercept(View view, String name, Context context, AttributeSet attrs) {
        if (view instanceof TextView) {
            String path = config.defaultFontPath;
            // Only the font attribute written on the view's own tag is read here; Calligraphy also
            // looks in the view's style, text appearance and theme.
            if (attrs != null && config.fontAttrId != 0) {
                TypedArray values = context.obtainStyledAttributes(attrs, new int[]{config.fontAttrId});
                if (values.getString(0) != null) {
                    path = values.getString(0);
                }
                values.recycle();
            }
            Typeface font = path == null ? null : TypefaceUtils.load(context.getAssets(), path);
            if (font != null) {
                TextView text = (TextView) view;
                text.setTypeface(font, text.getTypeface() == null ? Typeface.NORMAL : text.getTypeface().getStyle());
            }
        }
        return view;
    }
}
