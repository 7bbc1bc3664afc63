// Stands in for ViewPump's ViewPumpContextWrapper: its layout inflater creates views through ViewPump.
package io.github.inflationx.viewpump;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class ViewPumpContextWrapper extends ContextWrapper {
    private LayoutInflater inflater;

    private ViewPumpContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return new ViewPumpContextWrapper(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
            return super.getSystemService(name);
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            // The factory is set once on the cloned inflater. ViewPump's own inflater wraps any
            // factory set on it later, and this one does not.
            inflater.setFactory2(new LayoutInflater.Factory2() {
                @Override
                public View onCreateView(View parent, String tag, Context context, AttributeSet attrs) {
                    return ViewPump.get().inflate(parent, tag, context, attrs);
                }

                @Override
                public View onCreateView(String tag, Context context, AttributeSet attrs) {
                    return onCreateView(null, tag, context, attrs);
                }
            });
        }
        return inflater;
    }
}
