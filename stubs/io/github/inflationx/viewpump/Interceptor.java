// Stands in for ViewPump's Interceptor: sees (and may replace) each inflated view.
package io.github.inflationx.viewpump;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface Interceptor {
    /**
     * Unlike ViewPump's Interceptor, which gets a Chain it can proceed on, this one only receives
     * a view that has already been created.
     */
    View intercept(View view, String name, Context context, AttributeSet attrs);
}
